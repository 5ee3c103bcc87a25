/*
 * Binds each Notice to a store-list row and switches the layout by shop type. Type "1" shows the
 * free-send note, the quality-service icon and the order count, with a fixed five-star rating.
 * Other types show a clickable location icon, the distance in km, the order count and the store's
 * own score. The resting image follows status. Clicks on the location icon go to the listener
 * passed in, which reads the Notice from the view's tag.
 */
package com.dalsabex.laundry.client.store.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.Notice;

import java.util.List;

public class StoreListAdapter extends BaseArrayAdapter<Notice> {

    private Context context;
    /**
     * Receives clicks on the location icon; the clicked view's tag holds its Notice.
     */
    private View.OnClickListener clickListener;

    public StoreListAdapter(Context mContext, List<Notice> items, View.OnClickListener clickListener) {
        super(mContext, items);
        this.clickListener = clickListener;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.store_list_item;
    }

    @Override
    protected void setViewData(View convertView, int position) {
        final Notice shopListItem = getItem(position);
        SimpleDraweeView iv = ViewHolder.findView(convertView, R.id.store_list_img);
        TextView storeName = ViewHolder.findView(convertView, R.id.store_name);
        ImageView qualityService = ViewHolder.findView(convertView, R.id.iv_quality_service_store);
        TextView freeSend = ViewHolder.findView(convertView, R.id.free_send);
        RatingBar ratingBar = ViewHolder.findView(convertView, R.id.rating_bar_store_list);
        TextView collectedStar = ViewHolder.findView(convertView, R.id.collect_star_info);
        TextView orderNum = ViewHolder.findView(convertView, R.id.store_list_order_num);
        TextView locationNum = ViewHolder.findView(convertView, R.id.store_list_location_num);
        ImageView restingImg = ViewHolder.findView(convertView, R.id.resting_img);
        ImageView locationImg = ViewHolder.findView(convertView, R.id.store_location_img);
        if(shopListItem != null) {
            // The full URL is baseUrl followed by the image path. A null or empty path leaves
            // whatever image the recycled row last showed.
            if(shopListItem.getImageUrl() != null && !TextUtils.isEmpty(shopListItem.getImageUrl())) {
                iv.setImageURI(Uri.parse(ApiConfig.ApiUrls.baseUrl + shopListItem.getImageUrl()));
            }

            // With a null or empty shop type neither branch runs, so the free-send, icon, count
            // and rating views keep whatever a recycled row last showed.
            if(shopListItem.getShopType() != null && !TextUtils.isEmpty(shopListItem.getShopType())) {
                if(shopListItem.getShopType().equals("1")) {
                    freeSend.setVisibility(View.VISIBLE);
                    freeSend.setText("(" + shopListItem.getFreeSendNote() + ")");
                    qualityService.setVisibility(View.VISIBLE);
                    locationImg.setVisibility(View.GONE);
                    // In this branch locationNum carries the order count and orderNum is hidden,
                    // because no distance is shown.
                    locationNum.setText(shopListItem.getOrderCount() + "人下单");
                    orderNum.setVisibility(View.GONE);
                    if(shopListItem.getScore() != null && !TextUtils.isEmpty(shopListItem.getScore())) {
                            // A non-empty score shows a fixed 5.0 rating here; the score's own
                            // value is not read.
                            ratingBar.setRating(Float.parseFloat("5.0"));
                            collectedStar.setText("5.0");
                    }
                } else {
                    freeSend.setVisibility(View.GONE);
                    qualityService.setVisibility(View.GONE);
                    locationImg.setVisibility(View.VISIBLE);
                    // The tag lets clickListener find this row's Notice without knowing the
                    // position.
                    locationImg.setTag(shopListItem);
                    locationImg.setOnClickListener(clickListener);
                    locationNum.setText(shopListItem.getDistance() + "km");
                    orderNum.setVisibility(View.VISIBLE);
                    orderNum.setText(shopListItem.getOrderCount() + "人下单");
                    if(shopListItem.getScore() != null && !TextUtils.isEmpty(shopListItem.getScore())) {
                            // The score must parse as a float, e.g. "4.2" sets 4.2 stars and the
                            // text "4.2".
                            ratingBar.setRating(Float.parseFloat(shopListItem.getScore()));
                            collectedStar.setText(shopListItem.getScore());
                    }
                }
            }
            // status "1" hides the resting image, and any other value shows it. status must
            // not be null.
            if(shopListItem.getStatus().equals("1")) {
                restingImg.setVisibility(View.GONE);
            } else {
                restingImg.setVisibility(View.VISIBLE);
            }
            // A null or empty name leaves the recycled row's earlier name in place.
            if(shopListItem.getStoreName() != null && !TextUtils.isEmpty(shopListItem.getStoreName())) {
                storeName.setText(shopListItem.getStoreName());
            }
        }
    }
}
