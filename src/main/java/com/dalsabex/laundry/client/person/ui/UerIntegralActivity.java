/*
 * Shows the user's points history as a paged list. Pulling down reloads page 1 and pulling up
 * fetches the next page. loadData sends a POST with token, limit 10 and page, tagged with a
 * request code. onRequestSuccess uses that code to either rebuild the adapter from the first page
 * or append to it, then compares the adapter's page with the result's count to decide whether more
 * can load. onRequestError and the loading-layout click drive a retry through the shared loading
 * status.
 */
package com.dalsabex.laundry.client.person.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.network.FProtocol;
import com.common.widget.FootLoadingListView;
import com.common.widget.PullToRefreshBase;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.IntegralEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.adapter.UserIntegralAdapter;

import java.util.IdentityHashMap;

/**
 * 积分记录
 */

public class UerIntegralActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * Request codes tell onRequestSuccess and onRequestError which call is answering: a refresh
     * replaces the list, a load-more appends to it.
     */
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_LOAD_MORE = 2;

    private FootLoadingListView listView;
    private UserIntegralAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_integral_act);
        // The page-1 request is sent before initView runs, and the response handlers use listView,
        // which initView assigns.
        loadData(false);
        initView();
    }

    private void initView() {
        setToolbarTitle("积分记录");
        // Registers this activity so that a tap on the loading layout reaches onClick, which
        // retries page 1.
        setLoadingClickListener(this);
        setLoadingStatus(BaseActivity.LoadingStatus.LOADING);
        listView = (FootLoadingListView) findViewById(R.id.user_integral_list);
        ImageView back = (ImageView) findViewById(R.id.left_button);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UerIntegralActivity.this.finish();
                }
            });
        }
        // Pull-down reloads from page 1 and replaces the list; pull-up asks for the next page and
        // appends to it.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }
        });
    }

    private void loadData(boolean isLoadMore) {
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        params.put("token", AuthPrefs.getToken(this));
        params.put("limit", "10");
        int requestCode;
        if (isLoadMore) {
            // Load-more needs adapter, which exists only after a refresh has returned at least one
            // record. The page sent is one past the adapter's page, e.g. getPage() of 2 sends "3".
            params.put("page", (adapter.getPage() + 1 + ""));
            requestCode = REQUEST_LOAD_MORE;
        } else {
            params.put("page", 1 + "");
            requestCode = REQUEST_REFRESH;
        }
        requestHttpData(ApiConfig.ApiUrls.integralRecordUrl, requestCode,
                FProtocol.HttpMethod.POST, params);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String responseString) {
        super.onRequestSuccess(requestCode, responseString);
        IntegralEntities result = null;
        switch (requestCode) {
            case REQUEST_REFRESH:
                // Ends the pull-down indicator first, whatever the response holds.
                listView.onRefreshComplete();
                if (responseString != null) {
                    result = ResponseParser.parseIntegral(responseString);
                    setLoadingStatus(BaseActivity.LoadingStatus.GONE);
                    // A null parse or an empty record list shows the EMPTY state instead of a
                    // list; otherwise a new adapter replaces any earlier one.
                    if (result != null && result.getRecords().size() > 0) {
                        adapter = new UserIntegralAdapter(this, result.getRecords());
                        listView.setAdapter(adapter);
                        // Load-more stays enabled while the adapter's page is below the returned
                        // count, e.g. page 1 with count 3 enables it and page 3 with count 3
                        // disables it.
                        if (adapter.getPage() < result.getCount()) {
                            listView.setCanAddMore(true);
                        } else {
                            listView.setCanAddMore(false);
                        }
                    } else {
                        setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
                    }
                } else {
                    setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
                }
                break;
            case REQUEST_LOAD_MORE:
                // Stops the footer spinner first; a null response or null parse leaves the list
                // and the load-more flag as they were.
                listView.finishLoading();
                if (responseString != null) {
                    result = ResponseParser.parseIntegral(responseString);
                    if (result != null) {
                        adapter.appendPage(result.getRecords());
                        if (adapter.getPage() < result.getCount()) {
                            listView.setCanAddMore(true);
                        } else {
                            listView.setCanAddMore(false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loading_layout:
                loadData(false);
                setLoadingStatus(BaseActivity.LoadingStatus.LOADING);
                break;
        }
    }

    @Override
    public void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status,
                        String msg) {
        super.onRequestError(requestCode, status, msg);
        // Both request kinds switch to the RETRY state, and tapping the loading layout then
        // reloads page 1 through onClick.
        switch (requestCode) {
            case REQUEST_REFRESH:
                setLoadingStatus(BaseActivity.LoadingStatus.RETRY);
                break;
            case REQUEST_LOAD_MORE:
                setLoadingStatus(BaseActivity.LoadingStatus.RETRY);
                break;
        }
    }
}
