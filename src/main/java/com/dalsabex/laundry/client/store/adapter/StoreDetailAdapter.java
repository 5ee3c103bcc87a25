/*
 * Binds the store detail's service groups. Every row uses one layout, shows the group's type name
 * under fixed column headers, and fills an inner WrapHeightListView with a ClothesPriceAdapter
 * over that group's services. The context passed in is kept only to build that inner adapter.
 */
package com.dalsabex.laundry.client.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.ShopDetail;
import com.dalsabex.laundry.client.view.WrapHeightListView;

import java.util.List;

/**
 * Each row is a service group that nests its own list of services.
 */
public class StoreDetailAdapter extends BaseArrayAdapter<ShopDetail.ItemTypeGroup> {

    private Context context;

    public StoreDetailAdapter(Context mContext, List<ShopDetail.ItemTypeGroup> items) {
        super(mContext, items);
        // Kept so setViewData can build the nested adapter.
        this.context = mContext;
    }

    @Override
    protected int getLayoutId(int position) {
        // There is only one row type, so every reused row view comes from this same layout.
        return R.layout.detail_wash_item;
    }

    @Override
    protected void setViewData(View convertView, int position) {
        // When getItem gives null, all binding is skipped.
        final ShopDetail.ItemTypeGroup itemTypeGroup = getItem(position);
        TextView serveName = ViewHolder.findView(convertView, R.id.serve_name);
        TextView price = ViewHolder.findView(convertView, R.id.price_num);
        TextView washTime = ViewHolder.findView(convertView, R.id.wash_time);
        WrapHeightListView listView = ViewHolder.findView(convertView, R.id.store_detail_inner);
        if(itemTypeGroup != null) {
            serveName.setText(itemTypeGroup.getTypeName());
            // These two cells show fixed header labels, not values; the per-service price and days
            // appear in the inner list.
            price.setText("价格");
            washTime.setText("洗护周期");
            // A new ClothesPriceAdapter is built on every bind. WrapHeightListView is used because
            // this list sits inside another list's row.
            listView.setAdapter(new ClothesPriceAdapter(context, itemTypeGroup.getServices()));
        }
    }
}
