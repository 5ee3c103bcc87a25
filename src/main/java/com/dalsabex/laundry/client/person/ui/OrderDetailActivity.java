/*
 * Two-page order detail screen. It reads the order id from the intent, builds a schedule fragment
 * and a detail fragment for that same order, and keeps the radio tabs and the pager in step. A tab
 * check moves the pager, and a page change checks the matching tab. The page positions are taken
 * to equal OrderDetailFragment's TYPE constants, so the fragments must be added in that order.
 */
package com.dalsabex.laundry.client.person.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.person.adapter.OrderDetailPagerAdapter;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情 of the order in the "id" extra: the progress page and the detail page, switched by
 * radio button or swipe.
 */
public class OrderDetailActivity extends ToolBarActivity {

    @InjectView(R.id.order_detail_tabs)
    private RadioGroup tabGroup;
    @InjectView(R.id.order_detail_pager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_act);

        ViewInjector.inject(this);

        setToolbarTitle("订单详情");
        // getStringExtra gives null when the extra is absent, and that null is passed on unchanged
        // to both fragments.
        String orderId = getIntent().getStringExtra("id");
        List<OrderDetailFragment> fragments = new ArrayList<>();
        // Index 0 must be the schedule page and index 1 the detail page, matching TYPE_SCHEDULE
        // and TYPE_DETAIL.
        fragments.add(OrderDetailFragment.newInstance(orderId, OrderDetailFragment.TYPE_SCHEDULE));
        fragments.add(OrderDetailFragment.newInstance(orderId, OrderDetailFragment.TYPE_DETAIL));
        viewPager.setAdapter(new OrderDetailPagerAdapter(getSupportFragmentManager(), fragments));

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any tab other than the schedule tab selects the detail page.
                viewPager.setCurrentItem(checkedId == R.id.order_detail_tab_schedule ? OrderDetailFragment.TYPE_SCHEDULE : OrderDetailFragment.TYPE_DETAIL);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // check() fires the tab listener above, which asks for the page already shown. The
                // listeners therefore don't keep calling each other.
                tabGroup.check(position == OrderDetailFragment.TYPE_SCHEDULE ? R.id.order_detail_tab_schedule : R.id.order_detail_tab_detail);
            }
        });
    }
}
