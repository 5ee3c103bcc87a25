/*
 * Supplies order-list tab pages to a ViewPager directly from a list of MyOrderFragment instances,
 * so the page count and page order follow that list.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalsabex.laundry.client.person.ui.MyOrderFragment;

import java.util.List;

/**
 * 订单界面tab viewPager适配器
 */

public class MyOrderPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is kept by reference and read on each getItem and getCount call.
     */
    private List<MyOrderFragment> fragments;

    public MyOrderPagerAdapter(FragmentManager fm, List<MyOrderFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
