/*
 * Shows a list of stores for the saved city, lets the user search them by name and opens the
 * detail of a tapped store. onCreate sends an unfiltered request and initView shows the loading
 * state and wires the listeners. The search button sends the same POST with a "search" keyword
 * under a different request code. onRequestSuccess parses either response into the shared stores
 * list, which backs the adapter and which onItemClick indexes to build the detail Intent. A
 * failure of either request switches the loading view to RETRY, and a tap on the loading layout
 * reloads the unfiltered list.
 */
package com.dalsabex.laundry.client.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.utils.LogUtil;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.Banner;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.store.adapter.SearchStoreAdapter;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ViewInjector;
import com.dalsabex.laundry.client.view.WrapHeightListView;

import java.util.IdentityHashMap;
import java.util.List;

public class SearchStoreActivity extends ToolBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Both codes go to merchantSearchUrl; they let onRequestSuccess and onRequestError tell an
     * unfiltered load from a keyword search.
     */
    private static final int REQUEST_STORE_LIST = 1;
    private static final int REQUEST_SEARCH_STORE = 2;
    @InjectView(id = R.id.edit_search)
    private EditText searchEdit;
    @InjectView(id = R.id.btn_start_search)
    private TextView searchButton;
    @InjectView(id = R.id.search_store_name)
    private WrapHeightListView storeListView;
    /**
     * Holds the rows of the current adapter in order. onItemClick indexes it by position, so it is
     * replaced together with the adapter. It may be null after a response that parses to nothing.
     */
    private List<Banner> stores;
    /**
     * Last non-empty text from the search box; it is sent only when requestStores is called with
     * true.
     */
    private String searchKeyword;
    @InjectView(id = R.id.hot_search)
    private TextView hotSearch;
    @InjectView(id = R.id.no_data_info)
    private TextView noDataView;
    @InjectView(id = R.id.left_button)
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_store_act);
        ViewInjector.inject(this);
        requestStores(false);
        initView();
    }

    private void requestStores(boolean isSearch) {
        // IdentityHashMap matches keys by reference; every key put here is a distinct literal, so
        // each one becomes its own entry.
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        int requestCode = REQUEST_STORE_LIST;
        if (isSearch) {
            LogUtil.error("jordan", "text= " + searchKeyword);
            params.put("search", searchKeyword);
            requestCode = REQUEST_SEARCH_STORE;
        }
        // Both request kinds carry the token and the city code saved under "adCode"; a search only
        // adds "search".
        params.put("token", AuthPrefs.getToken(this));
        params.put("cityCode", SpUtil.getString(this, "adCode"));
        requestHttpData(ApiConfig.ApiUrls.merchantSearchUrl, requestCode, FProtocol.HttpMethod.POST, params);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String jsonString) {
        super.onRequestSuccess(requestCode, jsonString);
        switch (requestCode) {
            case REQUEST_STORE_LIST:
                if (jsonString != null) {
                    // GONE is set first and is replaced by EMPTY when the parsed list is null or
                    // empty.
                    setLoadingStatus(BaseActivity.LoadingStatus.GONE);
                    hotSearch.setVisibility(View.VISIBLE);
                    stores = ResponseParser.parseBannerList(jsonString);
                    if (stores != null && stores.size() > 0) {
                        SearchStoreAdapter adapter = new SearchStoreAdapter(SearchStoreActivity.this, stores);
                        storeListView.setAdapter(adapter);
                    } else {
                        setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
                    }
                } else {
                    setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
                }

                break;
            case REQUEST_SEARCH_STORE:
                if (jsonString != null) {
                    setLoadingStatus(BaseActivity.LoadingStatus.GONE);
                    // Unlike the unfiltered load, a search that finds nothing keeps the loading
                    // view hidden and shows noDataView instead of EMPTY.
                    hotSearch.setVisibility(View.GONE);
                    stores = ResponseParser.parseBannerList(jsonString);
                    if (stores != null && stores.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                        SearchStoreAdapter ad = new SearchStoreAdapter(SearchStoreActivity.this, stores);
                        storeListView.setAdapter(ad);
                    }else{
                        noDataView.setVisibility(View.VISIBLE);
                        // The adapter is replaced even for an empty result, so the adapter from an
                        // earlier response is no longer attached to the list.
                        SearchStoreAdapter ad = new SearchStoreAdapter(SearchStoreActivity.this, stores);
                        storeListView.setAdapter(ad);
                    }
                } else {
                    setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
                }

                break;
            default:
                break;
        }
    }

    private void initView() {
        // Taps on the loading layout arrive in onClick as R.id.loading_layout and reload the
        // unfiltered list.
        setLoadingClickListener(this);
        setLoadingStatus(BaseActivity.LoadingStatus.LOADING);
        setToolbarTitle("商家搜索");
        searchButton.setOnClickListener(this);
        storeListView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.btn_start_search:
                // TextUtils.isEmpty only rejects zero-length text, so a keyword made of spaces is
                // sent as typed. Empty input shows a toast and sends nothing.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchKeyword = searchEdit.getText().toString();
                    requestStores(true);
                } else {
                    ToastUtil.show(SearchStoreActivity.this, "请输入搜索商家名称");
                }
                break;
            case R.id.loading_layout:
                // A retry always reloads the unfiltered list, even when the failed request was a
                // search.
                requestStores(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, StoreDetailActivity.class);
        // position indexes stores, the list the current adapter was built from;
        // StoreDetailActivity reads "storeId" to request that store.
        intent.putExtra("storeId", stores.get(position).getStoreId());
        intent.putExtra("status", stores.get(position).getStatus());
        intent.putExtra("lng",stores.get(position).getLongitude());
        intent.putExtra("lat",stores.get(position).getLatitude());
        intent.putExtra("is_popularize",stores.get(position).getIsPopularize());
        startActivity(intent);
    }

    @Override
    public void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String data) {
        super.onRequestError(requestCode, responseStatus, data);
        switch (requestCode) {
            case REQUEST_STORE_LIST:
                // Both request kinds show the RETRY state on failure.
                setLoadingStatus(BaseActivity.LoadingStatus.RETRY);
                break;
            case REQUEST_SEARCH_STORE:
                setLoadingStatus(BaseActivity.LoadingStatus.RETRY);
                break;
            default:
                break;
        }
    }
}
