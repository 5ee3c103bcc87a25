/*
 * Feeds a view pager from a caller-supplied list of order detail fragments: page index maps to
 * list index and the page count is the list size.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalsabex.laundry.client.person.ui.OrderDetailFragment;

import java.util.List;

public class OrderDetailPagerAdapter extends FragmentPagerAdapter {

    private List<OrderDetailFragment> fragments;

    public OrderDetailPagerAdapter(FragmentManager fm, List<OrderDetailFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie within the list, or get throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
