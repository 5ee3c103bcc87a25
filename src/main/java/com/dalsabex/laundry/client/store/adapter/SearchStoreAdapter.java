/*
 * Fills a search-result row with the store name of each Banner in the list.
 */
package com.dalsabex.laundry.client.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.Banner;

import java.util.List;

public class SearchStoreAdapter extends BaseArrayAdapter<Banner> {

    public SearchStoreAdapter(Context mContext, List<Banner> items) {
        super(mContext, items);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.search_store_item;
    }

    @Override
    protected void setViewData(View convertView, int position) {
        final Banner banner = getItem(position);
        TextView storeName = ViewHolder.findView(convertView, R.id.store_name_search);
        // A null entry leaves the recycled row's earlier name in place.
        if(banner != null) {
            storeName.setText(banner.getStoreName());
        }
    }
}
