/*
 * Lists cash-back records one row per ConsumeRecord, filling the name, time and amount text from
 * the record.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.ConsumeRecordEntities;

import java.util.List;

/**
 * 返现记录adapter
 */

public class CashBackRecordAdapter
        extends BaseArrayAdapter<ConsumeRecordEntities.ConsumeRecord> {

    public CashBackRecordAdapter(Context context, List<ConsumeRecordEntities.ConsumeRecord> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int i) {
        return R.layout.cash_back_record_item;
    }

    @Override
    protected void setViewData(View convertView, int position) {
        ConsumeRecordEntities.ConsumeRecord item = getItem(position);

        TextView cashBackName = ViewHolder.findView(convertView, R.id.cash_back_name);
        TextView cashBackTime = ViewHolder.findView(convertView, R.id.cash_back_time);
        TextView cashBackNum = ViewHolder.findView(convertView, R.id.cash_back_num);

        // Nothing is written for a null item, so the row keeps whatever text it already held.
        if (item != null) {
            cashBackName.setText(item.getUsername());
            cashBackTime.setText(item.getTime());
            // The amount is the yuan sign followed by getCash() as returned, with no rounding or
            // formatting here; for example, a cash value of 12.5 shows "￥12.5".
            cashBackNum.setText("￥" + item.getCash());
        }
    }
}
