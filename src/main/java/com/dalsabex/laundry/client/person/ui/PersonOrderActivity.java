/*
 * Shows the user's orders as two pages in a ViewPager, switched either by a two-button RadioGroup
 * or by swiping, and first shows a toast when opened after a payment. setupViews builds two
 * MyOrderFragment instances, gives each the two radio buttons, and wraps them in
 * MyOrderPagerAdapter, so pager positions 0 and 1 match TYPE_SELLING and TYPE_SOLD_OUT. The
 * RadioGroup listener moves the pager, and the pager listener checks the matching radio button, so
 * each control follows the other.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.common.utils.ToastUtil;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.person.adapter.MyOrderPagerAdapter;
import com.dalsabex.laundry.client.util.ActivityStack;
import com.dalsabex.laundry.client.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单界面
 *
 */

public class PersonOrderActivity extends ToolBarActivity implements View.OnClickListener {

	private RadioGroup categoryGroup;
	/**
	 * These are used both as pager positions and as updateTabColor indexes, so the switch cases
	 * rely on 0 and 1 being the two pages.
	 */
	public static final int TYPE_SELLING = 0;
	public static final int TYPE_SOLD_OUT = 1;
	/**
	 * Value of the "extra_from" extra that marks a launch from the payment flow.
	 */
	public static final int FROM_PAYMENT = 3;
	private RadioButton sellingButton;
	private RadioButton soldOutButton;
	private ViewPager viewPager;

	private List<MyOrderFragment> fragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_order_act);
		ActivityStack.INSTANCE.pushSecond(this);
		Intent intent = getIntent();
		// Only launches marked as coming from payment show a result toast; a missing "extra_from"
		// reads as 0 and skips the block.
		if (intent.getIntExtra("extra_from", 0) == FROM_PAYMENT) {
			// A missing "result_code" defaults to 1 and lands in the failure branch: 0 means
			// success, -2 a cancel, and any other value shows "支付失败".
			int payResult = intent.getIntExtra("result_code", 1);
			if (payResult == 0) {
				ToastHelper.getInstance().show(this);
			} else if (payResult == -2) {
				ToastUtil.show(this, "支付取消");
			} else {
				ToastUtil.show(this, "支付失败");
			}
		}
		setupViews();
	}

	private void setupViews() {
		setToolbarTitle("我的订单");
		ImageView backButton = (ImageView) findViewById(R.id.left_button);
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}

		//获取资源文件
		categoryGroup = (RadioGroup) findViewById(R.id.order_category);
		sellingButton = (RadioButton) findViewById(R.id.order_selling);
		soldOutButton = (RadioButton) findViewById(R.id.order_sold_out);
		viewPager = (ViewPager) findViewById(R.id.order_content);

		//设置ViewPage适配器
		MyOrderFragment sellingFragment = new MyOrderFragment();
		MyOrderFragment soldOutFragment = new MyOrderFragment();
		fragments.add(sellingFragment);
		fragments.add(soldOutFragment);
		// Both fragments get the same two radio buttons, so either page can reach the tab
		// controls.
		sellingFragment.init(this, TYPE_SOLD_OUT, sellingButton, soldOutButton);
		soldOutFragment.init(this, TYPE_SELLING, sellingButton, soldOutButton);
		MyOrderPagerAdapter pagerAdapter = new MyOrderPagerAdapter(getSupportFragmentManager(),fragments);


		// When any view is missing, the pager gets no adapter and no listeners are attached, so
		// the screen stays blank.
		if (viewPager == null || categoryGroup == null
				|| sellingButton == null || soldOutButton == null) {
			return;
		}
		viewPager.setAdapter(pagerAdapter);

		categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The guard compares against the pager's current page, so a check caused by
				// onPageSelected after a swipe, with the pager already there, does not move the
				// pager again.
				int position = viewPager.getCurrentItem();
				switch (checkedId) {
					case R.id.order_selling:
						if (position != TYPE_SELLING) {
							viewPager.setCurrentItem(TYPE_SELLING);
							updateTabColor(TYPE_SELLING);
						}
						break;

					case R.id.order_sold_out:
						if (position != TYPE_SOLD_OUT) {
							viewPager.setCurrentItem(TYPE_SOLD_OUT);
							updateTabColor(TYPE_SOLD_OUT);
						}
						break;
					default:
						break;
				}
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
					case TYPE_SELLING:
						// Checking a button fires the RadioGroup listener above, whose position
						// guard keeps this from calling setCurrentItem a second time.
						categoryGroup.check(R.id.order_selling);
						break;
					case TYPE_SOLD_OUT:
						categoryGroup.check(R.id.order_sold_out);
						break;
					default:
						break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int index) {
			}
		});
	}

	/**
	 * Resets both buttons to black_text, then paints only the one for index in base_color; any
	 * index other than 0 or 1 leaves both black.
	 */
	private void updateTabColor(int index) {
		sellingButton.setTextColor(getResources().getColor(R.color.black_text));
		soldOutButton.setTextColor(getResources().getColor(R.color.black_text));

		switch (index) {
			case TYPE_SELLING:
				sellingButton.setTextColor(getResources().getColor(R.color.base_color));
				break;
			case TYPE_SOLD_OUT:
				soldOutButton.setTextColor(getResources().getColor(R.color.base_color));
				break;
			default:
				break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				finish();
				break;
			default:
				break;
		}
	}

}
