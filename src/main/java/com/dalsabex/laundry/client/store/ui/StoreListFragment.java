/*
 * Fragment form of the store list: it inflates store_list_frg, looks its views up by id and
 * reloads the list on every onResume with the remembered sortType. loadStores posts only the token
 * and the sort type to the store list URL. onRequestSuccess and onRequestError then switch the
 * loading layout. Row taps open store details, the location icon opens the map, the search box
 * opens store search, and the three sort tabs reload with a new sort. Unlike StoreListActivity, it
 * sends no city or coordinates and sets no LOADING state when the sort changes.
 */
package com.dalsabex.laundry.client.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.utils.LogUtil;
import com.common.widget.FootLoadingListView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity.LoadingStatus;
import com.dalsabex.laundry.client.base.BaseFragment;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.Notice;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.store.adapter.StoreListAdapter;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * 洗衣店列表
 */
public class StoreListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Matched in both response callbacks to pick out the store list response.
	 */
	private static final int REQUEST_STORES = 1;
	private static final String SORT_RANGE = "range";
	private static final String SORT_HOT = "hot";
	private static final String SORT_INTEGRAL = "integral";
	
	private FootLoadingListView storeListView;// 洗衣店列表
	private TextView closestView;// 最近
	private TextView mostPopularView;// 最旺
	private TextView evaluatingView;// 评价
	
	private List<Notice> stores; //商家列表
	private String sortType = SORT_RANGE; // 当前排序
	
	/**
	 * The inflated layout. initViews and setLoadingClickListener look views up inside it, so it
	 * has to be set before initViews runs.
	 */
	private View rootView;
	/**
	 * The host activity, taken in onCreateView and used for the token, intents and colours.
	 */
	private Context context;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.store_list_frg, null);
		// initViews runs before context is assigned. It only touches views, and context is first
		// needed when loadStores runs from onResume.
		initViews();
		context = getActivity();
		return rootView;
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// The loading layout lives in this fragment's root view, so the root is passed in. Its
		// taps reach onClick as loading_layout.
		setLoadingClickListener(this, rootView);
		setLoadingStatus(LoadingStatus.LOADING);
		
		TextView sendAddressView = (TextView) rootView.findViewById(R.id.send_address);// 送至地址
		closestView = (TextView) rootView.findViewById(R.id.closest);// 最近
		mostPopularView = (TextView) rootView.findViewById(R.id.most_popular);// 最旺
		evaluatingView = (TextView) rootView.findViewById(R.id.evaluating);// 评价
		
		RelativeLayout searchStoreLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_search_store);// 查找商家输入框
		storeListView = (FootLoadingListView) rootView
				.findViewById(R.id.store_list);// 洗衣店列表
		
		storeListView.setOnItemClickListener(this);
		closestView.setOnClickListener(this);
		mostPopularView.setOnClickListener(this);
		evaluatingView.setOnClickListener(this);
		searchStoreLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads the list with the sort of the highlighted tab each time onResume runs.
		loadStores(sortType);
	}

	/**
	 * 请求服务器数据
	 */
	private void loadStores(String type) {
		// Saved first, so a retry tap repeats the sort whose request last failed.
		sortType = type;
		IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
		// Only the token and the sort are sent, with no city code or coordinates.
		params.put("token", AuthPrefs.getToken(context));
		params.put("type", type);
		requestHttpData(ApiConfig.ApiUrls.merchantListUrl,
				REQUEST_STORES, FProtocol.HttpMethod.POST, params);

	}

	@Override
	public void onRequestSuccess(int requestCode, String data) {
		super.onRequestSuccess(requestCode, data);
		switch (requestCode) {
		case REQUEST_STORES:
			// A null body hides the loading layout and keeps any adapter set earlier. A null or
			// empty parse result shows EMPTY instead.
			setLoadingStatus(LoadingStatus.GONE);
			if (data != null) {
				stores = ResponseParser.parseNoticeList(data);
				if (stores != null && stores.size() > 0) {
					// A fresh adapter replaces the old one on every success. It is built from the
					// same stores list that onItemClick indexes.
					StoreListAdapter adapter = new StoreListAdapter(context, stores,
							this);
					storeListView.setAdapter(adapter);
				} else {
					setLoadingStatus(LoadingStatus.EMPTY);
				}
			}

			break;
		}
	}

	@Override
	public void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus,
			String responseString) {
		super.onRequestError(requestCode, responseStatus, responseString);
		switch (requestCode) {
		case REQUEST_STORES:
			// RETRY stays until the user taps the loading layout, which reloads with sortType.
			setLoadingStatus(LoadingStatus.RETRY);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Sends fewer extras than the activity version: no coordinates, name or address.
		Intent intent = new Intent(context, StoreDetailActivity.class);
		intent.putExtra("storeId", stores.get(position).getStoreId());
		intent.putExtra("status", stores.get(position).getStatus());
		intent.putExtra("is_popularize", stores.get(position).getIsPopularize());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the loading layout reloads with the same sort.
		case R.id.loading_layout:
			LogUtil.e("dev", "kdjfkjdskf");
			loadStores(sortType);
			setLoadingStatus(LoadingStatus.LOADING);
			break;
		case R.id.store_location_img:
			LogUtil.e("dev", "地图页");
			// The tapped view's tag has to hold the row's Notice. Its string coordinates, address
			// and name go to the map screen.
			Notice notice = (Notice) v.getTag();
			Intent intent = new Intent(context, StoreLocationActivity.class);
			intent.putExtra("lat", notice.getLatitude());
			intent.putExtra("lng", notice.getLongitude());
			intent.putExtra("address", notice.getAddress()); // 详细地址
			intent.putExtra("storeName", notice.getStoreName());// 商家名称
			startActivity(intent);
			break;
		case R.id.closest:// 距离最近
			LogUtil.e("dev", "距离最近");
			// The tab colours mark the chosen sort. No LOADING state is set, so the old list stays
			// on screen until the answer arrives.
			closestView.setTextColor(context.getResources().getColor(R.color.base_color));
			mostPopularView.setTextColor(context.getResources().getColor(R.color.black_text));
			evaluatingView.setTextColor(context.getResources().getColor(R.color.black_text));
			loadStores(SORT_RANGE);
			break;
		case R.id.most_popular:// 人气最旺
			LogUtil.e("dev", "人气最旺");
			closestView.setTextColor(context.getResources().getColor(R.color.black_text));
			mostPopularView.setTextColor(context.getResources().getColor(R.color.base_color));
			evaluatingView.setTextColor(context.getResources().getColor(R.color.black_text));
			loadStores(SORT_HOT);
			break;
		case R.id.evaluating:// 评价最高
			LogUtil.e("dev", "评价最高");
			evaluatingView.setTextColor(context.getResources().getColor(R.color.base_color));
			closestView.setTextColor(context.getResources().getColor(R.color.black_text));
			mostPopularView.setTextColor(context.getResources().getColor(R.color.black_text));
			loadStores(SORT_INTEGRAL);
			break;
		case R.id.rl_search_store:
			startActivity(new Intent(context, SearchStoreActivity.class));
			break;
		}
	}
}
