/*
 * Shows favourited stores with image, name and rating, plus a status button on each row for
 * multi-select. Selection state lives in each StoreEntities item's selected field. setSelectAll
 * writes that field across all items and redraws, while taps on the button are forwarded through
 * StatusListener so the host decides what happens. Both the bind callback and the tap callback are
 * skipped while no listener has been set.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.StoreEntities;

import java.util.List;

public class CollectionAdapter extends BaseArrayAdapter<StoreEntities> {

    private Context context;
    private StatusListener listener;
    /**
     * This class writes the flag only in setSelectAll, so it reflects the last select-all call and
     * not later changes to single rows.
     */
    public boolean selectAll = false;

    public CollectionAdapter(Context context, List<StoreEntities> items) {
        super(context, items);
        this.context = context;
    }
    /**
     * onBindStatus runs on every bind with the row's button, and onStatusClick runs on every tap
     * of it.
     */
    public interface StatusListener {
        void onBindStatus(ImageView imgView, int i);
        void onStatusClick(ImageView imgView, int i);
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    // 全选
    public void setSelectAll(boolean selectAll){
        this.selectAll = selectAll;
        for (int j = 0; j < getCount(); j++) {
            getItem(j).selected = selectAll;
        }
        // Rebinding the visible rows lets each button pick up the new flag through setViewData.
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId(int i) {
        return R.layout.my_collection_item;
    }

    @Override
    protected void setViewData(View view, final int i) {
        StoreEntities item = getItem(i);

        final ImageView statusBt = ViewHolder.findView(view, R.id.collection_status_bt);

        SimpleDraweeView storeImg = ViewHolder.findView(view, R.id.collect_store_img);
        TextView storeName = ViewHolder.findView(view, R.id.collect_store_name);
        RatingBar storeRatingBar = ViewHolder.findView(view, R.id.rating_bar_collect);
        TextView storeRatingInfo = ViewHolder.findView(view, R.id.collect_star_info);

        // Runs before the item block below. For a non-null item, setSelected there overrides
        // whatever this callback set on the button.
        if (listener != null) {
            listener.onBindStatus(statusBt, i);
        }
        // A new listener is attached on every bind and captures this binding's position, so a
        // reused view reports the row it was last bound to.
        statusBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStatusClick(statusBt, i);
                }
            }
        });

        if (item != null) {
            // The button shows item.selected, which setSelectAll sets on every item and a tap
            // toggles.
            statusBt.setSelected(item.selected);
            // The image path is appended to baseUrl with nothing in between.
            storeImg.setImageURI(Uri.parse(ApiConfig.ApiUrls.baseUrl + item.getImageUrl()));
            storeName.setText(item.getStoreName());
            // score must be numeric text, or parseFloat throws NumberFormatException. A null
            // value falls back to a 5.0 rating.
            if (item.getScore() != null) {
                storeRatingBar.setRating(Float.parseFloat(item.getScore()));
                storeRatingInfo.setText(item.getScore());
            }else {
                storeRatingInfo.setText("5.0");
                storeRatingBar.setRating(5.0f);
            }
        }
    }
}
