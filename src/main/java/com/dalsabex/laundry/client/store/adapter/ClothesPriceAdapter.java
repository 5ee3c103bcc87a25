/*
 * Binds each service item of a shop's item group to a row showing its name, price and expected
 * number of days.
 */
package com.dalsabex.laundry.client.store.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.ShopDetail;

import java.util.List;

public class ClothesPriceAdapter extends BaseArrayAdapter<ShopDetail.ItemTypeGroup.ServiceItem> {

    public ClothesPriceAdapter(Context mContext, List<ShopDetail.ItemTypeGroup.ServiceItem> items) {
        super(mContext, items);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.store_detail_inner_item;
    }

    @Override
    protected void setViewData(View convertView, int position) {
        // A null item skips binding, so a recycled row keeps the previous item's text.
        final ShopDetail.ItemTypeGroup.ServiceItem item = getItem(position);
        TextView clothesName = ViewHolder.findView(convertView, R.id.clothes_name);
        TextView clothesPrice = ViewHolder.findView(convertView, R.id.clothes_price);
        TextView clothesTime = ViewHolder.findView(convertView, R.id.clothes_time);
        if(item != null) {
            clothesName.setText(item.getName());
            // Price gets the 元 suffix and days become "预计N天", e.g. price 15 and days 3 show "15元"
            // and "预计3天".
            clothesPrice.setText(item.getPrice() + "元");
            clothesTime.setText("预计" + item.getDays() + "天");
        }
    }
}
