/*
 * Lets the user cancel an order by choosing one of the server's reasons or typing their own, then
 * posting the cancellation. onCreate reads the order id, requests the reason list and sets up the
 * views. onRequestSuccess turns each returned string into a PagedQuery row. The click handlers and
 * the text watcher keep reasonText holding whichever reason was picked or typed last. The cancel
 * button sends reasonText with the order id, and a successful reply closes the screen. Both
 * requests report back through onRequestSuccess or onRequestError, which tell them apart by
 * request code.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.network.FProtocol.HttpMethod;
import com.common.network.FProtocol.NetDataProtocol.ResponseStatus;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity.LoadingStatus;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.PagedQuery;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.adapter.CancelOrderAdapter;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class CancelOrderActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * These request codes route each reply in onRequestSuccess and onRequestError either to the
     * reasons load or to the cancel submission.
     */
    private static final int REQUEST_REASONS = 1;
    private static final int REQUEST_CANCEL = 2;

    @InjectView(R.id.cancel_order_list)
    private ListView reasonList;
    @InjectView(R.id.another_reason)
    private RelativeLayout anotherReasonLayout;
    @InjectView(R.id.cancel_order_bt)
    private TextView cancelButton;
    @InjectView(R.id.another_reason_detail)
    private RelativeLayout reasonDetailLayout;
    @InjectView(R.id.cancel_order_content)
    private EditText reasonContent;
    @InjectView(R.id.cancel_edit_max_num)
    private TextView maxNumText;

    /**
     * Reason rows reuse PagedQuery: keyword holds the reason text and pageNumber holds the
     * selection flag set by the item and click handlers.
     */
    List<PagedQuery> reasons = new ArrayList<>();
    private CancelOrderAdapter reasonAdapter;

    private String orderId;
    /**
     * This is the reason that submitCancel sends. It is set by picking a list row or by each edit
     * of the free-text field, so whichever happened later wins. It is null until either happens.
     */
    private String reasonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_order_act);

        ViewInjector.inject(this);

        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");
        // The reason list is requested here and filled in later by onRequestSuccess. Until then reasons
        // is empty and reasonAdapter is unset.
        loadReasons();
        initView();
    }

    private void loadReasons() {
        requestHttpData(ApiConfig.ApiUrls.userCancelUrl, REQUEST_REASONS, HttpMethod.GET, null);
    }

    private void initView() {
        setToolbarTitle("取消订单");

        setLoadingClickListener(this);
        setLoadingStatus(LoadingStatus.LOADING);

        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are looked up in reasons by position, so the list shown must be the one
                // built in onRequestSuccess.
                PagedQuery selectedReason = reasons.get(position);
                reasonText = selectedReason.getKeyword();
                // 0 marks the chosen reason, 1 all others
                for (int i = 0; i < reasons.size(); i++) {
                    reasons.get(i).setPageNumber(1);
                }
                selectedReason.setPageNumber(0);
                reasonAdapter.notifyDataSetChanged();
                // Picking a listed reason collapses the free-text area, but any typed text stays
                // in the field.
                reasonDetailLayout.setVisibility(View.GONE);
            }
        });

        anotherReasonLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        reasonContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter shows the current length against 30; for example, 12 typed
                // characters show "12/30".
                maxNumText.setText(charSequence.length() + "/30");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, including clearing the field, replaces a reason chosen from the list.
                reasonText = editable.toString();
            }
        });
    }

    @Override
    protected void onRequestSuccess(int requestCode, String data) {
        super.onRequestSuccess(requestCode, data);
        switch (requestCode) {
            case REQUEST_REASONS:
                // The loading view is hidden first, then switched to EMPTY when no data came back.
                setLoadingStatus(LoadingStatus.GONE);
                if (data != null) {
                    // Each returned string becomes one row with that string as its keyword. The
                    // rows are appended to reasons, and a new adapter is bound over the whole
                    // list.
                    List<String> reasonLists = ResponseParser.parseStringList(data);
                    for (int i = 0; i < reasonLists.size(); i++) {
                        PagedQuery reason = new PagedQuery();
                        reason.setKeyword(reasonLists.get(i));
                        reasons.add(reason);
                    }
                    reasonAdapter = new CancelOrderAdapter(this, reasons);
                    reasonList.setAdapter(reasonAdapter);
                } else {
                    setLoadingStatus(LoadingStatus.EMPTY);
                }
                break;
            case REQUEST_CANCEL:
                // Any successful reply to the cancel request closes the screen, without looking at
                // data.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.another_reason:
                // This toggles the free-text area. Either way, every listed reason is marked
                // unselected (1), while reasonText keeps its last value.
                if (reasonDetailLayout.getVisibility() == View.GONE) {
                    reasonDetailLayout.setVisibility(View.VISIBLE);
                } else {
                    reasonDetailLayout.setVisibility(View.GONE);
                }
                for (int i = 0; i < reasons.size(); i++) {
                    reasons.get(i).setPageNumber(1);
                }
                reasonAdapter.notifyDataSetChanged();
                break;
            case R.id.cancel_order_bt:
                // Null or empty is rejected: nothing picked or typed, or the typed text cleared.
                if (!TextUtils.isEmpty(reasonText)) {
                    submitCancel();
                } else {
                    ToastUtil.show(this, "取消订单原因不能空");
                }
                break;
            // Tapping the loading view, which shows RETRY after a failed load, requests the
            // reasons again.
            case R.id.loading_layout:
                loadReasons();
                setLoadingStatus(LoadingStatus.LOADING);
                break;
            default:
                break;
        }
    }

    private void submitCancel() {
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        // The cancellation is a POST carrying the stored token, the fixed state value "12", the
        // order id from the intent and the chosen reason.
        params.put("token", AuthPrefs.getToken(this));
        params.put("state", "12");
        params.put("orderid", orderId);
        params.put("content", reasonText);
        requestHttpData(ApiConfig.ApiUrls.orderHandleUrl, REQUEST_CANCEL, HttpMethod.POST, params);
    }

    @Override
    public void onRequestError(int requestCode, ResponseStatus responseStatus, String errMsg) {
        super.onRequestError(requestCode, responseStatus, errMsg);
        switch (requestCode) {
            case REQUEST_REASONS:
                // Only a failed reasons load changes the screen; a failed cancel is handled only
                // by the base class call above.
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            default:
                break;
        }
    }
}
