/*
 * Lets the user place a pickup order at a store: it loads and shows the pickup address, collects a
 * time slot and optional remarks, then posts the order. onCreate reads the store id, the entry
 * source and any passed addresses, then requests the default address. onRequestSuccess fills the
 * address block from that response or from the passed entity, depending on sourceType. The time
 * comes back from TimerDialog through timerHandler, and the address and remarks through
 * onActivityResult; all of them feed submitOrder. The submit response either warns of a pending
 * order (code 10) or confirms it and leads to the order detail screen.
 */
package com.dalsabex.laundry.client.store.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.AddressDetailEntities;
import com.dalsabex.laundry.client.network.entity.OftenAddressEntities;
import com.dalsabex.laundry.client.network.entity.OrderSubmitEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.ui.OftenAddressActivity;
import com.dalsabex.laundry.client.person.ui.OrderDetailActivity;
import com.dalsabex.laundry.client.store.timer.TimerDialog;
import com.dalsabex.laundry.client.util.ActivityStack;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.IdentityHashMap;

public class AppointmentOrderActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * REQUEST_REMARKS and REQUEST_ADDRESS are the startActivityForResult codes matched in
     * onActivityResult. FROM_APPOINTMENT is sent as extra_from to the order detail screen.
     */
    public static final int REQUEST_REMARKS = 0x03;
    public static final int REQUEST_ADDRESS = 0x04;
    public static final int FROM_APPOINTMENT = 0x05;

    /**
     * Request ids passed to requestHttpData; onRequestSuccess and onRequestError switch on them to
     * tell the address load from the order submit.
     */
    private static final int REQUEST_LOAD_ADDRESS = 1;
    private static final int REQUEST_SUBMIT_ORDER = 2;

    @InjectView(R.id.appointment_name)
    private TextView nameText;

    @InjectView(R.id.appointment_phone_num)
    private TextView phoneText;

    @InjectView(R.id.appointment_address)
    private TextView addressText;

    @InjectView(R.id.rl_appointment_time)
    private RelativeLayout timeLayout;

    @InjectView(R.id.appointment_time)
    private TextView timeText;

    @InjectView(R.id.rl_appointment_remarks)
    private RelativeLayout remarksLayout;

    @InjectView(R.id.appointment_remarks)
    private TextView remarksText;

    @InjectView(R.id.appointment_prompt)
    private TextView promptText;

    @InjectView(R.id.now_order)
    private TextView orderButton;

    @InjectView(R.id.rl_appointment_info)
    private RelativeLayout infoLayout;

    @InjectView(R.id.left_button)
    private ImageView backButton;

    /**
     * A new dialog is built on each tap of the time row, and the handler dismisses the one this
     * field holds last.
     */
    private TimerDialog timerDialog;
    private OftenAddressEntities oftenAddress;

    /**
     * Set by the address load or by a pick from the address list; submitOrder sends it as adid.
     */
    private String addressId;
    private String merId;
    /**
     * The exact text received from the dialog, such as a date, two spaces and "11:00~12:00";
     * submitOrder sends it as time.
     */
    private String selectedTime;
    // 备注信息.
    private String remarks;
    private OftenAddressEntities addressEntity;

    private AddressDetailEntities defaultAddress;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to that
     * thread's looper and the dialog's messages are handled on the UI thread. A what=1 message
     * stores the "day  slot" text for submitOrder and shows it in the time row, which the order
     * button checks, then closes the dialog. Other what values are ignored.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                case 1:
                    selectedTime = (String)msg.obj;
                    timeText.setText(selectedTime);
                    if (timerDialog != null) {
                        timerDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private int sourceType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_order_act);
        ViewInjector.inject(this);
        ActivityStack.INSTANCE.pushFifth(this);
        Intent intent = getIntent();

        // Used as merid only when sourceType is not 1.
        merId = intent.getStringExtra("merId");

        // 入口来源, 为 1 时使用传入的地址
        sourceType = intent.getIntExtra("from_selected_city", 0);

        // Read only in the sourceType 1 branch of the address load, so an entry with
        // from_selected_city 1 must also put a "data" entity.
        addressEntity = intent.getParcelableExtra("data");
        oftenAddress = intent.getParcelableExtra("oftenData");

        requestAddressInfo();
        setupViews();
    }

    // 设置该Activity的标题和点击监听.
    private void setupViews() {
        setTitle("立即下单");
        setLoadingClickListener(this);
        setLoadingStatus(LoadingStatus.LOADING);

        orderButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        remarksLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    // 服务端获取默认地址信息.
    private void requestAddressInfo() {
        // IdentityHashMap compares keys by reference; each key here is a separate literal, so each
        // put adds one entry.
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        // Coordinates come from the passed frequent address when there is one, otherwise from the
        // stored curLongitude and curLatitude values.
        if (oftenAddress != null) {
            params.put("lng", oftenAddress.getLongitude());
            params.put("lat", oftenAddress.getLatitude());
        } else {
            params.put("lng", SpUtil.getString(this, "curLongitude"));
            params.put("lat", SpUtil.getString(this, "curLatitude"));
        }

        params.put("token", AuthPrefs.getToken(this));
        // The store id sent here is the stored "merId" value, not the one from the intent.
        params.put("mid", SpUtil.getString(this, "merId"));
        requestHttpData(ApiConfig.ApiUrls.unifiedOrderUrl, REQUEST_LOAD_ADDRESS, FProtocol.HttpMethod.POST, params);
    }

    // 返回网络请求的数据.
    @Override
    protected void onRequestSuccess(int requestId, String result) {
        super.onRequestSuccess(requestId, result);

        switch (requestId) {
            case REQUEST_LOAD_ADDRESS:
                setLoadingStatus(LoadingStatus.GONE);
                if (result != null) {
                    // With sourceType 1 the response body is only checked for null: the address
                    // shown comes from the intent's "data" entity, and the service prompt stays
                    // unset.
                    if (sourceType == 1) {
                        addressId = addressEntity.getAddressId();
                        nameText.setText(addressEntity.getName());
                        phoneText.setText(addressEntity.getMobile());
                        // The address parts are joined with no separators.
                        addressText.setText(addressEntity.getProvince() + addressEntity.getCity() + addressEntity.getArea() + addressEntity.getAddress() + addressEntity.getDetailAddress());
                    } else{
                        // Otherwise the body is parsed as the default address, and its id is also
                        // stored under "AddId".
                        defaultAddress = ResponseParser.parseDefaultAddress(result);
                        addressId = defaultAddress.getAddressId();
                        nameText.setText(defaultAddress.getName());
                        phoneText.setText(defaultAddress.getMobile());
                        addressText.setText(defaultAddress.getProvince() + defaultAddress.getCity() + defaultAddress.getArea() + defaultAddress.getAddress() + defaultAddress.getDetailAddress());
                        // The service text is HTML: it is shown as styled text, stretched 1.1
                        // times horizontally.
                        Spanned prompt = Html.fromHtml(defaultAddress.getService());
                        promptText.setText(prompt);
                        promptText.setTextScaleX(Float.parseFloat("1.1"));
                        SpUtil.putString(this, "AddId", defaultAddress.getAddressId());
                    }
                }
                break;

            case REQUEST_SUBMIT_ORDER:
                setLoadingStatus(LoadingStatus.GONE);
                if (result != null) {
                    OrderSubmitEntities entity = ResponseParser.parseOrderSubmit(result);
                    if (entity != null) {
                        // Return code 10 means the user still has an unhandled order at this
                        // store; the dialog only tells them, and its button does nothing but close
                        // it.
                        if (entity.getRetCode() == 10) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage("您在该店铺还有未处理的单子，请联系店铺处理后才能继续下单");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            android.support.v7.app.AlertDialog d = builder.create();
                            d.show();
                        } else {
                            // Every code other than 10 is treated as success. orderId is final so
                            // the button listener can read it, and confirming opens the order
                            // detail screen with that id and FROM_APPOINTMENT.
                            final String orderId = entity.getOrderId();
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage("下单成功，请等待我们工作人员上门取件");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(AppointmentOrderActivity.this, OrderDetailActivity.class);
                                    intent.putExtra("id", orderId);
                                    intent.putExtra("extra_from", FROM_APPOINTMENT);
                                    startActivity(intent);
                                }
                            });
                            android.support.v7.app.AlertDialog d = builder.create();
                            d.show();
                        }
                    }
                }
                break;
        }
    }

    // 界面控件的点击事件.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 地址信息栏.
            case R.id.rl_appointment_info:
                // Opens the address list with its FROM_APPOINTMENT marker; the chosen address
                // comes back under REQUEST_ADDRESS.
                Intent intent = new Intent(this, OftenAddressActivity.class);
                intent.putExtra("extra_from", OftenAddressActivity.FROM_APPOINTMENT);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            // 时间选择栏.
            case R.id.rl_appointment_time:
                // A fresh dialog each time, and initViews runs before show because it sets the
                // content and fills the slot lists.
                timerDialog = new TimerDialog(this, R.style.timerDialog, timerHandler);
                timerDialog.initViews();
                timerDialog.show();
                break;
            // 备注栏.
            case R.id.rl_appointment_remarks:
                Intent remarksIntent = new Intent (AppointmentOrderActivity.this, RemarksActivity.class);
                startActivityForResult(remarksIntent, REQUEST_REMARKS);
                break;

            /* 立即下单的点击事件. */
            case R.id.now_order:
                // The time row's text is the guard; in this code only the handler fills it, when a
                // slot is picked, and the same step sets selectedTime.
                if (!TextUtils.isEmpty(timeText.getText())) {
                    submitOrder();                                  // 提交订单.
                    setLoadingStatus(LoadingStatus.LOADING);
                } else {
                    ToastUtil.show(this, "请选择预约时间");
                }
                break;

            // 返回按钮的点击事件.
            case R.id.left_button:
                finish();
                break;

            // 加载布局的点击事件, 重新请求.
            case R.id.loading_layout:
                // Both request failures show RETRY, and a tap here always reloads the address,
                // whichever request failed.
                setLoadingStatus(LoadingStatus.LOADING);
                requestAddressInfo();
                break;
        }
    }

    // 提交订单.
    private void submitOrder() {
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        // The store id comes from where the screen was entered from: the stored merId for
        // sourceType 1, the intent's merId otherwise.
        if (sourceType == 1) {
            params.put("merid", SpUtil.getString(this, "merId"));
        } else {
            params.put("merid", merId);
        }
        params.put("adid", addressId);
        params.put("time", selectedTime);
        params.put("token", AuthPrefs.getToken(this));
        // remarks stays null until the remarks screen returns, so an order without remarks is sent
        // with an empty content value.
        if (!TextUtils.isEmpty(remarks)) {
            params.put("content", remarks);
        } else {
            params.put("content", "");
        }
        requestHttpData(ApiConfig.ApiUrls.doOrderUrl, REQUEST_SUBMIT_ORDER, FProtocol.HttpMethod.POST, params);
    }

    // 活动返回结果.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // 地址栏设置结果.
            case REQUEST_ADDRESS:
                // Only RESULT_OK with a non-null "data" entity replaces the address; the new
                // addressId is then used by the next submit.
                if (resultCode == RESULT_OK) {
                    OftenAddressEntities entity = intent.getParcelableExtra("data");
                    if (entity != null) {
                        addressId = entity.getAddressId();
                        nameText.setText(entity.getName());
                        phoneText.setText(entity.getMobile());
                        addressText.setText(entity.getProvince() + entity.getCity() + entity.getArea() + entity.getAddress() + entity.getDetailAddress());
                    }
                }
                break;
            // 备注栏设置结果.
            case REQUEST_REMARKS:
                if (resultCode == RESULT_OK) {
                    // Kept in the field that submitOrder reads, and shown in the remarks row.
                    remarks = intent.getStringExtra("remarks_info");
                    remarksText.setText(remarks);
                }
                break;
        }
    }

    // 处理网络请求错误
    @Override
    public void onRequestError(int requestId, FProtocol.NetDataProtocol.ResponseStatus status, String message) {
        super.onRequestError(requestId, status, message);
        switch (requestId) {
            // Both failures switch to RETRY; the retry tap handled in onClick then reloads the
            // address.
            case REQUEST_LOAD_ADDRESS:
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            case REQUEST_SUBMIT_ORDER:
                setLoadingStatus(LoadingStatus.RETRY);
                break;
        }
    }
}
