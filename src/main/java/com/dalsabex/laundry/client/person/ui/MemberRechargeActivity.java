/*
 * Lets the user pick one of three recharge amounts and one of two payment channels, then posts a
 * recharge request for the card id taken from the launching intent. The click handler keeps
 * rechargeAmount and payMode as shared state, and the confirm button reads both of them.
 * requestRechargeOrder turns the channel into a request code, and onRequestSuccess uses that code
 * to pick a branch. The WeChat branch builds a PayReq and sends it through the IWXAPI registered
 * in onCreate. The Alipay branch runs payV2 on a new thread and passes the result map back through
 * payHandler, which shows a toast and finishes the activity when the status matches.
 */
package com.dalsabex.laundry.client.person.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.network.FProtocol;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.AlipayResultParser;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.DataResponse;
import com.dalsabex.laundry.client.network.entity.PayOrderResult;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.util.ActivityStack;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ToastHelper;
import com.dalsabex.laundry.client.util.ViewInjector;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 会员充值界面
 */
public class MemberRechargeActivity extends ToolBarActivity implements View.OnClickListener {
    //微信支付方式
    public static final String WECHAT_PAY_TYPE = "WECHAT";
    //支付宝支付方式
    public static final String ALIPAY_PAY_TYPE = "ALIPAY";
    //请求微信支付
    private static final int WECHAT_PAY_REQUEST = 1;
    //请求支付宝支付
    private static final int ALIPAY_PAY_REQUEST = 2;
    //支付宝支付结果返回
    private static final int ALIPAY_RESULT_MESSAGE = 3;
    //充值金额
    @InjectView(value = R.id.recharge_money_three)
    private TextView rechargeMoneyThree;
    @InjectView(value = R.id.recharge_money_five)
    private TextView rechargeMoneyFive;
    @InjectView(value = R.id.recharge_money_ten)
    private TextView rechargeMoneyTen;
    //支付方式图标
    @InjectView(value = R.id.pay_mode_message)
    private ImageView wechatPayIcon;
    @InjectView(value = R.id.pay_mode_payment_treasure)
    private ImageView alipayPayIcon;
    //确认支付
    @InjectView(value = R.id.confirm_pay)
    private TextView confirmPayButton;
    @InjectView(value = R.id.left_button)
    private ImageView backButton;
    //微信支付
    private IWXAPI wxApi;
    //充值金额
    private String rechargeAmount;
    //支付方式
    private String payMode;
    //会员卡编号
    private String cardId;
    /**
     * handler处理支付宝支付后回调
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        // Runs on the thread that created the handler, which is the thread that constructed the
        // activity, so the toast and finish happen on the UI thread. Messages with any other what
        // value fall through the switch and are ignored.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                //支付宝返回
                case ALIPAY_RESULT_MESSAGE:
                    //解析支付宝返回结果
                    AlipayResultParser alipayResult = new AlipayResultParser((Map<String, String>) message.obj);
                    // message.obj is the Map returned by payV2 on the worker thread started in
                    // onRequestSuccess, so the unchecked cast holds for ALIPAY_RESULT_MESSAGE.
                    alipayResult.parse();
                    //判断支付结果
                    if (TextUtils.equals(alipayResult.getResultStatus(), "9000")) {
                        //支付成功
                        ToastHelper.getInstance().show(MemberRechargeActivity.this);
                        MemberRechargeActivity.this.finish();
                    } else {
                        //支付失败
                        Toast.makeText(MemberRechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and the views injected before initView, because initView
        // dereferences every injected view.
        setContentView(R.layout.member_recharge_act);
        ViewInjector.inject(this);
        ActivityStack.INSTANCE.pushFirst(this);
        //微信支付
        wxApi = WXAPIFactory.createWXAPI(this, null);
        // Registering here, before any click can reach confirm, means wxApi is ready when a WeChat
        // response later calls sendReq.
        wxApi.registerApp(ApiConfig.wxAppId);
        //接收会员卡编号
        cardId = getIntent().getStringExtra("orderId");
        // cardId is read once. If the "orderId" extra is missing, it stays null and is sent as
        // null in every recharge request.
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setTitle("会员充值");
        // The button text and color are set in code each time the screen opens, whatever the
        // layout declares.
        confirmPayButton.setText("确认支付");
        confirmPayButton.setTextColor(getResources().getColor(R.color.white));
        rechargeMoneyThree.setOnClickListener(this);
        rechargeMoneyFive.setOnClickListener(this);
        rechargeMoneyTen.setOnClickListener(this);
        wechatPayIcon.setOnClickListener(this);
        alipayPayIcon.setOnClickListener(this);
        confirmPayButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All seven listeners from initView lead here, and view ids that are not listed do
        // nothing.
        switch (view.getId()) {
            case R.id.left_button:
                //返回
                this.finish();
                break;
            //微信
            case R.id.pay_mode_message:
                // The two pay icons behave as a radio pair: choosing one always deselects the
                // other. payMode is set when an icon becomes selected and cleared when it is
                // deselected.
                if (wechatPayIcon.isSelected()) {
                    wechatPayIcon.setSelected(false);
                    payMode = null;
                } else {
                    wechatPayIcon.setSelected(true);
                    //支付方式为微信支付
                    payMode = WECHAT_PAY_TYPE;
                }
                // The other icon is cleared unconditionally, so at most one icon is selected at a
                // time. Example: WeChat is selected and the user taps Alipay. Alipay becomes
                // selected, payMode becomes ALIPAY, and WeChat is deselected.
                alipayPayIcon.setSelected(false);
                break;
            //支付宝
            case R.id.pay_mode_payment_treasure:
                if (alipayPayIcon.isSelected()) {
                    alipayPayIcon.setSelected(false);
                    payMode = null;
                } else {
                    alipayPayIcon.setSelected(true);
                    //支付方式为支付宝支付
                    payMode = ALIPAY_PAY_TYPE;
                }
                wechatPayIcon.setSelected(false);
                break;
            //确认支付
            case R.id.confirm_pay:
                // The amount is checked before the channel, so with nothing chosen the user first
                // sees the amount prompt.
                if (!TextUtils.isEmpty(rechargeAmount)) {
                    //没有支付方式，提示用户选择支付方式
                    if (TextUtils.isEmpty(payMode) || TextUtils.isEmpty(WECHAT_PAY_TYPE) ||
                            TextUtils.isEmpty(ALIPAY_PAY_TYPE)) {
                        ToastUtil.show(MemberRechargeActivity.this, "请选择支付方式");
                        return;
                    }
                    // Only the WeChat branch writes 0 under "pay_mode" in SpUtil. The Alipay
                    // branch leaves any stored value unchanged.
                    if (payMode.equals(WECHAT_PAY_TYPE)) {
                        //请求微信支付
                        requestRechargeOrder(WECHAT_PAY_TYPE, rechargeAmount);
                        //保存pay_mode为0
                        SpUtil.putInt(MemberRechargeActivity.this, "pay_mode", 0);
                    } else if (payMode.equals(ALIPAY_PAY_TYPE)) {
                        //请求支付宝支付
                        requestRechargeOrder(ALIPAY_PAY_TYPE, rechargeAmount);
                    } else {
                        ToastUtil.show(MemberRechargeActivity.this, "请选择支付方式");
                    }
                } else {
                    ToastUtil.show(MemberRechargeActivity.this, "请选择充值金额。。。");
                }
                break;
            // The three amount tiles follow the same radio pattern. rechargeAmount is set when a
            // tile becomes selected and cleared when it is deselected.
            case R.id.recharge_money_three:
                if (rechargeMoneyThree.isSelected()) {
                    rechargeMoneyThree.setSelected(false);
                    rechargeAmount = null;
                } else {
                    rechargeMoneyThree.setSelected(true);
                    //截取￥后面的金额
                    String amountString = rechargeMoneyThree.getText().toString();
                    // The amount is everything after the first "￥". For the text "充值￥300" this
                    // gives "300". If the text has no "￥", indexOf returns -1, the start index
                    // becomes 0, and the whole text is used as the amount.
                    rechargeAmount = amountString.substring(amountString.indexOf("￥") + 1);
                }
                // The two other tiles are cleared whichever way this tile toggled, so a deselect
                // leaves no tile selected and rechargeAmount null.
                rechargeMoneyFive.setSelected(false);
                rechargeMoneyTen.setSelected(false);
                break;
            case R.id.recharge_money_five:
                if (rechargeMoneyFive.isSelected()) {
                    rechargeMoneyFive.setSelected(false);
                    rechargeAmount = null;
                } else {
                    rechargeMoneyFive.setSelected(true);
                    //截取￥后面的金额
                    String amountString = rechargeMoneyFive.getText().toString();
                    rechargeAmount = amountString.substring(amountString.indexOf("￥") + 1);
                }
                rechargeMoneyThree.setSelected(false);
                rechargeMoneyTen.setSelected(false);
                break;
            case R.id.recharge_money_ten:
                if (rechargeMoneyTen.isSelected()) {
                    rechargeMoneyTen.setSelected(false);
                    rechargeAmount = null;
                } else {
                    rechargeMoneyTen.setSelected(true);
                    //截取￥后面的金额
                    String amountString = rechargeMoneyTen.getText().toString();
                    rechargeAmount = amountString.substring(amountString.indexOf("￥") + 1);
                }
                rechargeMoneyThree.setSelected(false);
                rechargeMoneyFive.setSelected(false);
                break;
        }
    }

    /**
     * 请求充值支付
     *
     * @param payType 支付方式
     * @param amount  支付金额
     */
    private void requestRechargeOrder(String payType, String amount) {
        // Any payType other than WECHAT maps to ALIPAY_PAY_REQUEST. This code is the only thing
        // that routes the response to the right branch of onRequestSuccess.
        int requestCode = payType.equals(WECHAT_PAY_TYPE) ? WECHAT_PAY_REQUEST : ALIPAY_PAY_REQUEST;
        //参数
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        // IdentityHashMap compares keys by reference, and each key here is a distinct literal, so
        // each put adds one entry.
        params.put("token", AuthPrefs.getToken(this));
        // cardId comes from the "orderId" intent extra and is null when the extra is absent.
        params.put("cardId", cardId);
        // amount is the string cut from the tile text and is sent without any numeric check.
        params.put("amount", amount);
        params.put("payType", payType);
        //发送请求
        requestHttpData(ApiConfig.ApiUrls.rechargeMemberCardUrl, requestCode, FProtocol.HttpMethod.POST, params);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        // The base handling runs first, then the request code chosen in requestRechargeOrder
        // selects the branch.
        super.onRequestSuccess(requestCode, result);
        switch (requestCode) {
            //微信支付
            case WECHAT_PAY_REQUEST:
                // A null result skips the launch silently. Otherwise the server's merchant id
                // fills partnerId, and the other fields copy across by matching name.
                if (result != null) {
                    PayOrderResult payOrderResult = ResponseParser.parsePayOrderResult(result);
                    PayReq request = new PayReq();
                    //封装微信支付参数
                    request.appId = payOrderResult.getAppId();
                    request.partnerId = payOrderResult.getMerchantId();
                    request.prepayId = payOrderResult.getPrepayId();
                    request.nonceStr = payOrderResult.getNonceStr();
                    request.timeStamp = payOrderResult.getTimestamp();
                    // packageValue is a fixed constant, not taken from the response.
                    request.packageValue = "Sign=WXPay";
                    request.sign = payOrderResult.getSign();
                    //发起微信支付请求
                    wxApi.sendReq(request);
                }
                break;
            //支付宝支付
            case ALIPAY_PAY_REQUEST:
                //解析响应
                final DataResponse dataResponse = ResponseParser.parseDataResponse(result);
                //发起支付请求
                Runnable payTask = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 is called with its second argument true on a separate thread. Its
                        // result map cannot drive the UI from here, so it is wrapped in a Message
                        // for payHandler.
                        com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(MemberRechargeActivity.this);
                        Map<String, String> result = alipay.payV2(dataResponse.getData(), true);
                        // what must be ALIPAY_RESULT_MESSAGE, or payHandler's switch drops the
                        // message.
                        Message msg = new Message();
                        msg.what = ALIPAY_RESULT_MESSAGE;
                        msg.obj = result;
                        //发送支付结果
                        payHandler.sendMessage(msg);
                    }
                };
                //开启支付任务
                new Thread(payTask).start();
                break;
        }
    }
}
