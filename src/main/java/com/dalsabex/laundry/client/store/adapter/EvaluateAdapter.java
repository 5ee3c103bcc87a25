/*
 * Binds each evaluation to a review row: user name, time, grade as both text and stars, the user's
 * comment, and the shop's reply when one exists.
 */
package com.dalsabex.laundry.client.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.EvaluationEntities;

import java.util.List;

public class EvaluateAdapter extends BaseArrayAdapter<EvaluationEntities> {

    public EvaluateAdapter(Context mContext, List<EvaluationEntities> items) {
        super(mContext, items);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.evaluate_item;
    }

    @Override
    protected void setViewData(View convertView, int position) {
        final EvaluationEntities entities = getItem(position);
        TextView phone = ViewHolder.findView(convertView, R.id.person_phone_num);
        TextView time = ViewHolder.findView(convertView, R.id.person_evaluate_time);
        TextView score = ViewHolder.findView(convertView, R.id.assess_num);
        RatingBar ratingBar = ViewHolder.findView(convertView, R.id.rating_bar_publish_comment);
        TextView content = ViewHolder.findView(convertView, R.id.evaluate_content);
        TextView storeTextTv = ViewHolder.findView(convertView, R.id.store_reply);
        TextView storeTextContent = ViewHolder.findView(convertView, R.id.store_reply_content);
        if(entities != null) {
            phone.setText(entities.getUsername());
            time.setText(entities.getTime());
            score.setText(entities.getGrade() + "分");
            // The grade must be a non-null string that Float.parseFloat accepts, e.g. "4.5" sets
            // four and a half stars and the text "4.5分"; any other value throws.
            ratingBar.setRating(Float.parseFloat(entities.getGrade()));
            content.setText(entities.getUserContent());
            // Both reply views are set in each branch because rows are recycled. An empty but
            // non-null reply still shows the reply label with empty text.
            if(entities.getMerchantContent() != null) {
                storeTextTv.setVisibility(View.VISIBLE);
                storeTextContent.setVisibility(View.VISIBLE);
                storeTextContent.setText(entities.getMerchantContent());
            } else {
                storeTextTv.setVisibility(View.GONE);
                storeTextContent.setVisibility(View.GONE);
            }
        }
    }
}
