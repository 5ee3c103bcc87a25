/*
 * Shows cancel-order reasons as text rows with a selection mark, using PagedQuery items in which
 * keyword holds the label and pageNumber flags the chosen row.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.entity.PagedQuery;

import java.util.List;

/**
 * 取消订单adapter
 */

public class CancelOrderAdapter extends BaseArrayAdapter<PagedQuery> {

    public CancelOrderAdapter(Context context, List<PagedQuery> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int i) {
        return R.layout.cancel_order_item;
    }

    @Override
    protected void setViewData(View view, int i) {
        final PagedQuery item = getItem(i);

        TextView cancelInfo = ViewHolder.findView(view, R.id.not_want_wash_info);
        ImageView cancelSelect = ViewHolder.findView(view, R.id.not_want_wash_select);

        if (item != null) {
            cancelInfo.setText(item.getKeyword());
            // A pageNumber of 0 shows the check image, and any other value hides it with GONE.
            // Both branches set visibility, so a reused row never keeps the mark from an earlier
            // binding.
            if (item.getPageNumber() == 0) {
                cancelSelect.setVisibility(View.VISIBLE);
            } else {
                cancelSelect.setVisibility(View.GONE);
            }
        }
    }
}
