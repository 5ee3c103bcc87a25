/*
 * Binds one banner position for the infinite indicator. It reuses convertView when one is given,
 * otherwise makes a new SimpleDraweeView, and then points the view at the URL taken from the page
 * argument.
 */
package com.dalsabex.laundry.client.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import cn.lightsky.infiniteindicator.ViewBinder;
import cn.lightsky.infiniteindicator.e;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Page view of the home banner: a SimpleDraweeView that shows the page's image URL. A page view
 * no longer shown is reused.
 */
public class BannerViewFactory implements ViewBinder {

    @Override
    public View bindView(Context context, int position, e page, View convertView) {
        // The cast expects any convertView handed back to be a view made here; a view of another
        // type throws ClassCastException.
        SimpleDraweeView imageView = (SimpleDraweeView) convertView;
        if (imageView == null) {
            imageView = new SimpleDraweeView(context);
        }
        // The URI is set on every bind, so a reused view switches to the image of its new
        // position.
        imageView.setImageURI(Uri.parse(page.getUrl()));
        return imageView;
    }
}
