/*
 * Shows the user's cash-back totals and a paged list of cash-back records, with pull-down refresh
 * and pull-up paging. loadRecords posts the token and a page size of 10, and adds a page number
 * only when loading more. On a refresh, onRequestSuccess fills the totals and binds a new
 * CashBackRecordAdapter; on a load-more, it appends to the current adapter. After each reply,
 * further paging stays allowed while the adapter's page is below the server's count. Failed loads
 * and empty replies switch the loading view, and tapping it starts a fresh refresh.
 */
package com.dalsabex.laundry.client.person.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.network.FProtocol.HttpMethod;
import com.common.network.FProtocol.NetDataProtocol.ResponseStatus;
import com.common.viewinject.annotation.InjectView;
import com.common.widget.FootLoadingListView;
import com.common.widget.PullToRefreshBase;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity.LoadingStatus;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.ConsumeRecordEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.adapter.CashBackRecordAdapter;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.IdentityHashMap;

public class CashBackRecordActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * These codes separate a first-page load, which replaces the list, from a next-page load,
     * which appends to it.
     */
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_LOAD_MORE = 2;

    @InjectView(R.id.cash_back_record_money)
    private TextView moneyText;
    @InjectView(R.id.cash_back_record_person)
    private TextView personText;
    @InjectView(R.id.cash_back_record_list)
    private FootLoadingListView recordList;

    @InjectView(R.id.left_button)
    private ImageView backButton;
    @InjectView(R.id.cash_back_info)
    private TextView infoText;

    /**
     * This is set only after a refresh returns records; loading more reads its page and appends to
     * it.
     */
    private CashBackRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_back_record_act);

        ViewInjector.inject(this);

        // The request is sent before initView sets the LOADING status, and its reply arrives later
        // through onRequestSuccess.
        loadRecords(false);
        initView();
    }

    private void initView() {
        setToolbarTitle("返现记录");

        setLoadingClickListener(this);
        setLoadingStatus(LoadingStatus.LOADING);
        backButton.setOnClickListener(this);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("邀请好友成功下单且订单达成，即享受该单支付金额的1%返现奖励");
        // highlights the "1%"
        ssb.setSpan(new ForegroundColorSpan(resources.getColor(R.color.red)), 24, 26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        infoText.setText(ssb);

        // onPullDownToRefresh reloads without a page number, and onPullUpToRefresh asks for the
        // page after the adapter's current one.
        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadRecords(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadRecords(true);
            }
        });
    }

    private void loadRecords(boolean isLoadMore) {
        int reqType;
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        if (isLoadMore) {
            reqType = REQUEST_LOAD_MORE;
            // The next page is one past the adapter's current page; for example, with page 2
            // loaded it sends "3". A refresh leaves out the page parameter entirely.
            int nextPage = adapter.getPage() + 1;
            params.put("page", nextPage + "");
        } else {
            reqType = REQUEST_REFRESH;
        }
        params.put("token", AuthPrefs.getToken(this));
        // The same page size is sent with every request.
        params.put("limit", "10");
        requestHttpData(ApiConfig.ApiUrls.cashBackUrl, reqType, HttpMethod.POST, params);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String data) {
        super.onRequestSuccess(requestCode, data);
        switch (requestCode) {
            case REQUEST_REFRESH:
                // The pull indicator is stopped first, so it ends whatever the reply holds.
                recordList.finishLoading();
                if (data != null) {
                    ConsumeRecordEntities consumeRecordEntities = ResponseParser.parseConsumeRecord(data);
                    setLoadingStatus(LoadingStatus.GONE);
                    if (consumeRecordEntities != null) {
                        // The totals are shown whenever parsing gives a result, even if the record
                        // list turns out empty.
                        moneyText.setText(consumeRecordEntities.getTotalFee());
                        personText.setText(consumeRecordEntities.getPersonalNumber());
                        if (consumeRecordEntities.getRecords() != null && consumeRecordEntities.getRecords().size() > 0) {
                            // A refresh builds a new adapter instead of reusing the old one, so
                            // earlier pages are dropped.
                            adapter = new CashBackRecordAdapter(this, consumeRecordEntities.getRecords());
                            recordList.setAdapter(adapter);
                            // More pages are offered while the adapter's page is below the count.
                            // For example, page 1 with a count of 3 enables pull-up loading, while
                            // page 3 with the same count disables it.
                            if (adapter.getPage() < consumeRecordEntities.getCount()) {
                                recordList.setCanAddMore(true);
                            } else {
                                recordList.setCanAddMore(false);
                            }
                        } else {
                            setLoadingStatus(LoadingStatus.EMPTY);
                        }
                    } else {
                        setLoadingStatus(LoadingStatus.EMPTY);
                    }
                } else {
                    setLoadingStatus(LoadingStatus.EMPTY);
                }
                break;
            case REQUEST_LOAD_MORE:
                recordList.finishLoading();
                if (data != null) {
                    ConsumeRecordEntities consumeRecordEntities = ResponseParser.parseConsumeRecord(data);
                    // When parsing gives null or no records, the list and the paging flag stay as
                    // they were.
                    if (consumeRecordEntities != null && consumeRecordEntities.getRecords() != null) {
                        adapter.appendPage(consumeRecordEntities.getRecords());
                        if (adapter.getPage() < consumeRecordEntities.getCount()) {
                            recordList.setCanAddMore(true);
                        } else {
                            recordList.setCanAddMore(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.loading_layout:
                loadRecords(false);
                setLoadingStatus(LoadingStatus.LOADING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(int requestCode, ResponseStatus responseStatus, String errMsg) {
        super.onRequestError(requestCode, responseStatus, errMsg);
        switch (requestCode) {
            case REQUEST_REFRESH:
                // Both failed loads switch to RETRY; tapping the loading view then starts over
                // with a refresh.
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            case REQUEST_LOAD_MORE:
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            default:
                break;
        }
    }
}
