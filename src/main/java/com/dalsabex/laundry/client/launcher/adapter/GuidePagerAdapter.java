/*
 * Adapts a fixed list of ready-made views to a ViewPager. instantiateItem adds the view at the
 * position to the container and returns that same view as the page key, isViewFromObject matches
 * keys by identity, and destroyItem removes the view again; the page count is the list size.
 */
package com.dalsabex.laundry.client.launcher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    private List<View> views;
    private Context context;

    public GuidePagerAdapter(Context context, List<View> views) {
        this.views = views;
        this.context = context;

    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }
}
