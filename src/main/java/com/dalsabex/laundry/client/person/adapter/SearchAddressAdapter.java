/*
 * Binds address search tips from the map services library to list rows, one row per tip. Two of
 * each tip's values are written into a name view and a district view.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.dalsabex.laundry.client.R;

import java.util.List;

public class SearchAddressAdapter extends BaseArrayAdapter<Tip>{

    public SearchAddressAdapter(Context context, List<Tip> items) {
        super(context, items);
    }


    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.search_address_item;
    }

    @Override
    protected void setViewData(View view, int position) {
        Tip item = getItem(position);
        TextView addressName = ViewHolder.findView(view, R.id.address_name);
        TextView districtName = ViewHolder.findView(view, R.id.district_name);
        // A null tip leaves both text views untouched.
        if (item != null) {
            addressName.setText(item.c());
            districtName.setText(item.f());
        }
    }
}
