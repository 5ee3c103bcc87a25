/*
 * Binds a list of relative image paths to image rows that are each loaded from the API base URL
 * with the path appended. The constructor measures one row size from the screen, and every bound
 * row reuses it.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.common.utils.ScreenUtils;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.util.PhoneValidator;

import java.util.List;

public class BigImageAdapter extends BaseArrayAdapter<String> {
    private int imageWidth;
    private int imageHeight;

    public BigImageAdapter(Context context, List<String> items) {
        super(context, items);
        imageWidth = ScreenUtils.getScreenWidth(context);
        // screen height minus the status bar and a 53dp bar
        imageHeight = ScreenUtils.getScreenHeight(context) - PhoneValidator.getStatusBarHeight(context)
                - PhoneValidator.dip2px(context, 53.0F);
    }

    @Override
    protected int getLayoutId(int i) {
        return R.layout.big_image_item;
    }

    @Override
    protected void setViewData(View view, int i) {
        final String url = getItem(i);
        ImageView bigImage = ViewHolder.findView(view, R.id.img_sideslip);
        ViewGroup.LayoutParams params = bigImage.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        // Padding is cleared so the image fills the exact box set above, and CENTER_CROP scales
        // the image to cover that box, cropping the overflow.
        bigImage.setPadding(0, 0, 0, 0);
        bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The item is appended directly to baseUrl, with no separator added here.
        bigImage.setImageURI(Uri.parse(ApiConfig.ApiUrls.baseUrl + url));
    }
}
