/*
 * Shows the laundry stores for the saved city as a list that the user can re-sort by distance,
 * popularity or rating. Every load goes through loadStores, which stores the chosen sort in
 * sortType and posts the token, sort, city code and saved coordinates to the store list URL.
 * onRequestSuccess or onRequestError then switches the loading layout to GONE, EMPTY or RETRY.
 * onResume reloads with the saved sortType, so coming back from the detail, map, search, login or
 * address screens refreshes the list. Taps open store details, the store map or the search screen;
 * for signed-in users they also open the address picker, whose result updates the delivery address
 * label.
 */
package com.dalsabex.laundry.client.store.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.viewinject.annotation.InjectView;
import com.common.widget.FootLoadingListView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity.LoadingStatus;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.main.login.LoginActivity;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.Notice;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.ui.OftenAddressActivity;
import com.dalsabex.laundry.client.store.adapter.StoreListAdapter;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * 洗衣店列表
 */
public class StoreListActivity extends ToolBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request code that onRequestSuccess and onRequestError match to tell the store list
	 * response apart from others.
	 */
	private static final int STORE_LIST_REQUEST = 1;
	/**
	 * Values sent as the type parameter. The highlighted tab decides which one loadStores sends,
	 * and SORT_RANGE is used until another tab is tapped.
	 */
	private static final String SORT_RANGE = "range";
	private static final String SORT_HOT = "hot";
	private static final String SORT_INTEGRAL = "integral";
	
	/**
	 * Sent as the extra_from extra to the address screen. ADDRESS_REQUEST_CODE comes back in
	 * onActivityResult, which only acts on it together with RESULT_OK.
	 */
	public static final int SEND_ADDRESS_SOURCE = 9; // 送至地址
	public static final int ADDRESS_REQUEST_CODE = 3;// 送至地址的请求 requestCode

	@InjectView(R.id.send_address)
	private TextView sendAddressView;// 送至地址
	@InjectView(R.id.closest)
	private TextView closestView;// 最近
	@InjectView(R.id.most_popular)
	private TextView mostPopularView;// 最旺
	@InjectView(R.id.evaluating)
	private TextView evaluatingView;// 评价
	
	@InjectView(R.id.rl_search_store)
	private RelativeLayout searchStoreLayout;// 查找商家输入框
	@InjectView(R.id.store_list)
	private FootLoadingListView storeListView;// 洗衣店列表
	@InjectView(R.id.rl_send_address)
	private RelativeLayout sendAddressLayout;// 送至地址
	@InjectView(R.id.left_button)
	private ImageView leftButton;// 返回
	
	/**
	 * Replaced only by a parsed response, and onItemClick indexes it by list position, so it has
	 * to be the list that backs the current adapter.
	 */
	private List<Notice> stores; //商家列表
	/**
	 * Kept across reloads, so onResume and the retry tap repeat the last chosen sort.
	 */
	private String sortType = SORT_RANGE; // 当前排序

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_list_act);
		// Injection has to run after setContentView: initViews uses the annotated fields, which
		// hold no views until this call fills them.
		ViewInjector.inject(this);
		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		// 设置标题栏
		setToolbarTitle("商家列表");
		// The activity handles taps on the loading layout itself, which is how the RETRY state is
		// left (see the loading_layout case in onClick).
		setLoadingClickListener(this);
		setLoadingStatus(LoadingStatus.LOADING);
		
		storeListView.setOnItemClickListener(this);
		closestView.setOnClickListener(this);
		mostPopularView.setOnClickListener(this);
		evaluatingView.setOnClickListener(this);
		searchStoreLayout.setOnClickListener(this);
		
		// The label starts from the saved city value; onActivityResult later replaces it with the
		// chosen address.
		sendAddressView.setText("送至：" + SpUtil.getString(this, "curCity"));
		sendAddressLayout.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the list each time the screen comes back to the front, with the sort of the
		// highlighted tab.
		setLoadingStatus(LoadingStatus.LOADING);
		loadStores(sortType);
	}

	/**
	 * 请求服务器数据
	 */
	private void loadStores(String type) {
		// Stored before the request is sent, so a retry tap or a later onResume repeats this sort
		// even if this request fails.
		sortType = type;
		// Every value is read from preferences at call time, so a city or coordinate change saved
		// elsewhere takes effect on the next reload.
		IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
		params.put("token", AuthPrefs.getToken(this));
		params.put("type", type);
		params.put("cityCode", SpUtil.getString(this, "curCity"));
		params.put("lng", SpUtil.getString(this, "curLongitude"));
		params.put("lat", SpUtil.getString(this, "curLatitude"));
		// The answer comes back through onRequestSuccess or onRequestError, with
		// STORE_LIST_REQUEST as the requestCode.
		requestHttpData(ApiConfig.ApiUrls.merchantListUrl,
				STORE_LIST_REQUEST, FProtocol.HttpMethod.POST, params);

	}

	@Override
	protected void onRequestSuccess(int requestCode, String data) {
		super.onRequestSuccess(requestCode, data);
		switch (requestCode) {
		case STORE_LIST_REQUEST:
			// The loading layout is hidden first and set back to EMPTY when there is nothing to
			// show: a null body, a null parse result or an empty list.
			setLoadingStatus(LoadingStatus.GONE);
			if (data != null) {
				stores = ResponseParser.parseNoticeList(data);
				if (stores != null && stores.size() > 0) {
					// A new adapter is built on every success from the same stores list that
					// onItemClick indexes. The store_location_img case in onClick reads a Notice
					// from the tapped view's tag.
					StoreListAdapter adapter = new StoreListAdapter(this, stores,
							this);
					storeListView.setAdapter(adapter);
				} else {
					setLoadingStatus(LoadingStatus.EMPTY);
				}
			} else {
				setLoadingStatus(LoadingStatus.EMPTY);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_layout:
			loadStores(sortType);
			setLoadingStatus(LoadingStatus.LOADING);
			break;
		// The map screen receives the store's coordinates as strings, together with its address
		// and name.
		case R.id.store_location_img:
			Notice notice = (Notice) v.getTag();
			Intent intent = new Intent(this, StoreLocationActivity.class);
			intent.putExtra("lat", notice.getLatitude());
			intent.putExtra("lng", notice.getLongitude());
			intent.putExtra("address", notice.getAddress()); // 详细地址
			intent.putExtra("storeName", notice.getStoreName());// 商家名称

			startActivity(intent);
			break;
		case R.id.rl_send_address:
			// Choosing an address needs a saved token. Without one, a dialog offers the login
			// screen instead.
			if (AuthPrefs.hasToken(this)) {
				Intent addressIntent = new Intent(this, OftenAddressActivity.class);
				addressIntent.putExtra("extra_from", SEND_ADDRESS_SOURCE);
				startActivityForResult(addressIntent, ADDRESS_REQUEST_CODE);
			} else {
				showLoginDialog();
			}
			break;
		case R.id.left_button:
			finish();
			break;
		case R.id.closest:// 距离最近
			// Each sort tab colours itself base_color and the other two black_text, so one tab at
			// a time looks selected, matching sortType.
			closestView.setTextColor(getResources().getColor(R.color.base_color));
			mostPopularView.setTextColor(getResources().getColor(R.color.black_text));
			evaluatingView.setTextColor(getResources().getColor(R.color.black_text));
			loadStores(SORT_RANGE);
			setLoadingStatus(LoadingStatus.LOADING);
			break;
		case R.id.most_popular:// 人气最旺
			closestView.setTextColor(getResources().getColor(R.color.black_text));
			mostPopularView.setTextColor(getResources().getColor(R.color.base_color));
			evaluatingView.setTextColor(getResources().getColor(R.color.black_text));
			loadStores(SORT_HOT);
			setLoadingStatus(LoadingStatus.LOADING);
			break;
		case R.id.evaluating:// 评价最高
			evaluatingView.setTextColor(getResources().getColor(R.color.base_color));
			closestView.setTextColor(getResources().getColor(R.color.black_text));
			mostPopularView.setTextColor(getResources().getColor(R.color.black_text));
			loadStores(SORT_INTEGRAL);
			setLoadingStatus(LoadingStatus.LOADING);
			break;
		case R.id.rl_search_store:
			startActivity(new Intent(this, SearchStoreActivity.class));
			break;
		}
	}

	@Override
	public void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus,
			String responseString) {
		super.onRequestError(requestCode, responseStatus, responseString);
		switch (requestCode) {
		case STORE_LIST_REQUEST:
			// A failed load shows the retry state. Tapping the loading layout reloads the list
			// with the same sort.
			setLoadingStatus(LoadingStatus.RETRY);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position maps straight into stores. The detail screen gets the store id, status,
		// is_popularize flag, coordinates, name and address.
		String lng = stores.get(position).getLongitude();
		String lat = stores.get(position).getLatitude();
		Intent intent = new Intent(this, StoreDetailActivity.class);
		
		intent.putExtra("storeId", stores.get(position).getStoreId());
		intent.putExtra("status", stores.get(position).getStatus());
		intent.putExtra("is_popularize", stores.get(position).getIsPopularize());
		intent.putExtra("lng", lng);
		intent.putExtra("lat", lat);
		intent.putExtra("storeName", stores.get(position).getStoreName());
		intent.putExtra("address", stores.get(position).getAddress());
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADDRESS_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Read only on RESULT_OK, when the address screen has set the address_select
				// extra. Only the label changes here; the reload comes from onResume.
				String address = data.getStringExtra("address_select");
				sendAddressView.setText("送至：" + address);
			}
			break;
		}
	}
	
	/**
	 * 登陆对话框
	 */
	private void showLoginDialog(){
		// Cancel only closes the dialog. The login button starts LoginActivity, and the list
		// reloads through onResume once this screen is back in front.
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage("您还尚未登录，请先登录。");
		build.setNegativeButton("取消", null);
		build.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(StoreListActivity.this, LoginActivity.class));
			}
		});
		
		build.create().show();
	}
}
