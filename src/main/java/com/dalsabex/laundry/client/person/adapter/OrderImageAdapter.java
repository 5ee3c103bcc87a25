/*
 * Binds image path strings to grid cells, loading each path into a drawee view.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.ApiConfig;

import java.util.List;

public class OrderImageAdapter  extends BaseArrayAdapter<String> {

    public OrderImageAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.order_detail_grid;
    }

    @Override
    protected void setViewData(View view, int position) {
        String url = getItem(position);
        // A null path leaves the image view untouched.
        if (url!=null){
            final SimpleDraweeView imageView = ViewHolder.findView(view, R.id.order_detail_grid_img);
            // Paths are treated as relative: for a path "img/a.jpg" the URI is baseUrl followed
            // directly by "img/a.jpg", with no separator added.
            imageView.setImageURI(Uri.parse(ApiConfig.ApiUrls.baseUrl+url));
        }
    }
}
