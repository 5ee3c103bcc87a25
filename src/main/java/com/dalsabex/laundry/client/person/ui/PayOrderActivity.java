/*
 * Drives the checkout screen for one laundry order: it loads the order and its payment options,
 * lets the user pick one payment method plus optional points and member discount, shows the
 * resulting payable amount, and submits the payment. onCreate reads the order id from SpUtil and
 * calls loadOrder; the REQUEST_CODE_ORDER_DETAIL response fills orderInfo and the three derived
 * prices. onClick keeps payMode, useIntegral and useMemberDiscount in step with the selector
 * views. confirm_pay then sends a balance, WeChat or Alipay request. The Alipay path runs the SDK
 * on a worker thread, hands the result back through payHandler, and finishes with a server check
 * under REQUEST_CODE_CONFIRM_PAY.
 */
package com.dalsabex.laundry.client.person.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.network.FProtocol;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.AlipayResultParser;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.util.ActivityStack;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ToastHelper;
import com.dalsabex.laundry.client.util.ViewInjector;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.DataResponse;
import com.dalsabex.laundry.client.network.entity.OrderInfo;
import com.dalsabex.laundry.client.network.entity.PayOrderResult;
import com.dalsabex.laundry.client.network.entity.StatusResultEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.IdentityHashMap;
import java.util.Map;

public class PayOrderActivity extends ToolBarActivity implements View.OnClickListener
{

    /**
     * Request codes let onRequestSuccess and onRequestError tell the HTTP responses apart; each
     * requestHttpData call below passes one of them.
     */
    private static final int REQUEST_CODE_ORDER_DETAIL = 1;
    private static final int REQUEST_CODE_ALIPAY_PAY = 2;
    private static final int REQUEST_CODE_WECHAT_PAY = 3;
    private static final int REQUEST_CODE_BALANCE_PAY = 5;
    private static final int REQUEST_CODE_CONFIRM_PAY = 8;
    /**
     * Never sent as an HTTP request; only used as Message.what when the Alipay worker thread posts
     * its result to payHandler.
     */
    private static final int REQUEST_CODE_ALIPAY_RESULT = 4;

    @InjectView(value = R.id.iv_integration_selector)
    private ImageView integrationSelector;
    @InjectView(value = R.id.integration_serve_the_purpose)
    private TextView integrationServePurpose;
    @InjectView(value = R.id.payable_num)
    private TextView payableNum;
    @InjectView(value = R.id.ll_go_pay)
    private LinearLayout goPayLayout;
    @InjectView(value = R.id.vip_member_selector)
    private ImageView vipMemberSelector;
    @InjectView(value = R.id.rebates_balance_num)
    private TextView rebatesBalanceNum;
    @InjectView(value = R.id.rebates_balance_insufficient)
    private TextView rebatesBalanceInsufficient;
    @InjectView(value = R.id.rebates_balance_selector)
    private ImageView rebatesBalanceSelector;
    /**
     * Although bound to R.id.pay_mode_message, onClick treats this view as the WeChat option and
     * sets PAY_MODE_WECHAT when it is selected.
     */
    @InjectView(value = R.id.pay_mode_message)
    private ImageView wechatPayIcon;
    @InjectView(value = R.id.pay_mode_payment_treasure)
    private ImageView alipayPayIcon;
    @InjectView(value = R.id.confirm_pay)
    private TextView confirmPay;
    @InjectView(value = R.id.platform_balance_num)
    private TextView platformBalanceNum;
    @InjectView(value = R.id.platform_member_selector)
    private ImageView platformMemberSelector;
    @InjectView(value = R.id.rebates_balance_platformPay)
    private TextView rebatesBalancePlatformPay;
    @InjectView(value = R.id.platform_balance_name)
    private TextView platformBalanceName;
    @InjectView(value = R.id.return_cash_balance)
    private TextView returnCashBalance;

    /**
     * 使用积分抵现
     */
    @InjectView(value = R.id.rl_integration_do_money)
    private RelativeLayout integrationDoMoneyLayout;
    @InjectView(value = R.id.rl_integration_use_info)
    private RelativeLayout integrationUseInfoLayout;

    public static final int REQUEST_CODE_MEMBER_CARD = 6;
    /**
     * Sent as the "extra_from" extra when the ll_go_pay row opens MemberCardActivity.
     */
    public static final int EXTRA_FROM_PAY_ORDER = 7;

    /**
     * Values for payMode; 0 means no method is chosen, and confirm_pay does nothing in that case.
     * Card balance and rebate balance both map to PAY_MODE_BALANCE.
     */
    public static final int PAY_MODE_BALANCE = 1;
    public static final int PAY_MODE_WECHAT = 2;
    public static final int PAY_MODE_ALIPAY = 3;
    /**
     * Read from SpUtil under "payOrderBuyMember" in onCreate; loadOrder and submitBalancePay send
     * it, while the WeChat and Alipay requests send orderInfo's own id instead.
     */
    private String orderId;

    private OrderInfo orderInfo;
    /**
     * Total price minus the points cash, e.g. 100 - 5 = 95.
     */
    private double priceAfterIntegral;
    /**
     * Price after points with the discount applied (discount/10 as a factor); with 95 and discount
     * 7 this is 66.5.
     */
    private double discountedPrice;
    /**
     * Full total with the discount applied and no points; with 100 and discount 7 this is 70. When
     * the order has no cards and discount is not 7, this field and discountedPrice are not
     * assigned by the order response.
     */
    private double memberPrice;

    /**
     * Id of the first card in orderInfo.getCards(); submitBalancePay always sends it, even for a
     * rebate-balance payment.
     */
    private String cardId;

    @InjectView(value = R.id.left_button)
    private ImageView leftButton;

    // 支付模式
    private int payMode = 0;

    // 是否使用积分
    private boolean useIntegral = false;

    // 是否使用优惠
    private boolean useMemberDiscount = false;

    /**
     * Created and registered in onCreate; REQUEST_CODE_WECHAT_PAY uses it to launch the payment.
     */
    private IWXAPI wxApi;

    /**
     * Created while the activity is being constructed, so it is tied to the main thread's looper.
     * That lets the Alipay worker thread hand its result back to a thread where views may be
     * touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case REQUEST_CODE_ALIPAY_RESULT:
                    // msg.obj is the Map returned by PayTask.payV2 in the payRunnable below.
                    AlipayResultParser resultParser = new AlipayResultParser((Map<String, String>)msg.obj);
                    resultParser.getResult();
                    // Only result status "9000" moves on to the server confirmation; any other
                    // status just shows a cancel toast and leaves the screen open.
                    if (TextUtils.equals(resultParser.getResultStatus(), "9000"))
                    {
                        // Keeps the loading view up until REQUEST_CODE_CONFIRM_PAY returns and
                        // hides it.
                        setLoadingStatus(LoadingStatus.LOADING);
                        confirmAlipayPayment();
                    }
                    else
                    {
                        Toast.makeText(PayOrderActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Asks the server to check the order after Alipay returns. The answer arrives in
     * onRequestSuccess under REQUEST_CODE_CONFIRM_PAY, which finishes the activity on status 1.
     */
    private void confirmAlipayPayment()
    {
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        params.put("token", AuthPrefs.getToken(this));
        params.put("orderid", orderInfo.getOrderId());
        requestHttpData(ApiConfig.ApiUrls.orderCheckUrl, REQUEST_CODE_CONFIRM_PAY, FProtocol.HttpMethod.POST, params);
    }

    /**
     * Order matters: views must be injected before initViews registers listeners. orderId must be
     * read before loadOrder sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_order_act);
        ViewInjector.inject(this);

        // Registers this activity in two ActivityStack groups so it can be found there later.
        ActivityStack.INSTANCE.pushSecond(this);
        ActivityStack.INSTANCE.pushFourth(this);

        // The app id is registered before any PayReq is sent through wxApi.
        wxApi = WXAPIFactory.createWXAPI(PayOrderActivity.this, null);
        wxApi.registerApp(ApiConfig.wxAppId);
        // 订单号
        orderId = SpUtil.getString(this, "payOrderBuyMember");

        // 加载订单数据
        loadOrder();

        // 初始化控件
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * 加载订单数据
     */
    private void loadOrder()
    {
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        params.put("token", AuthPrefs.getToken(this));
        params.put("orderid", orderId);
        // The response is handled under REQUEST_CODE_ORDER_DETAIL, which builds all pricing state;
        // onClick handlers read orderInfo and assume this has already succeeded.
        requestHttpData(ApiConfig.ApiUrls.orderPayUrl, REQUEST_CODE_ORDER_DETAIL, FProtocol.HttpMethod.POST, params);
    }

    /**
     * 初始化控件
     */
    private void initViews()
    {
        setToolbarTitle("支付订单");
        // Taps on the loading layout reach onClick as R.id.loading_layout, which reloads the order
        // after an error.
        setLoadingClickListener(this);
        // The loading view stays until the order response clears it with GONE, EMPTY or RETRY.
        setLoadingStatus(LoadingStatus.LOADING);

        integrationSelector.setOnClickListener(this);
        goPayLayout.setOnClickListener(this);
        vipMemberSelector.setOnClickListener(this);
        rebatesBalanceSelector.setOnClickListener(this);
        wechatPayIcon.setOnClickListener(this);
        alipayPayIcon.setOnClickListener(this);
        confirmPay.setOnClickListener(this);
        platformMemberSelector.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    /**
     * Dispatches every successful HTTP response by request code. Each payment branch hides the
     * loading view set when the request was sent.
     */
    protected void onRequestSuccess(int requestCode, String content)
    {
        super.onRequestSuccess(requestCode, content);

        switch (requestCode)
        {
            case REQUEST_CODE_CONFIRM_PAY:
                // A null parse result shows nothing, so the user stays on the screen with no
                // message.
                StatusResultEntities confirmResponse = ResponseParser.parseStatusResult(content);
                setLoadingStatus(LoadingStatus.GONE);
                if (confirmResponse != null)
                {
                    // Only status 1 counts as paid: a toast is shown and the screen closes.
                    if (confirmResponse.getStatus() == 1)
                    {
                        ToastHelper.getInstance().show(this);
                        finish();
                    }
                    else
                    {
                        ToastUtil.show(this, "支付失败，请重新支付");
                    }
                }
                break;
            case REQUEST_CODE_ALIPAY_PAY:
                setLoadingStatus(LoadingStatus.GONE);
                // Its data is handed unchanged to the Alipay SDK as the order string.
                final DataResponse alipayResponse = ResponseParser.parseDataResponse(content);

                // payV2 blocks until the user leaves the Alipay flow, so it runs on a new thread
                // and posts the result map to payHandler instead of touching views itself.
                Runnable payRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        com.alipay.sdk.app.PayTask alipay = new com.alipay.sdk.app.PayTask(PayOrderActivity.this);
                        // The second argument asks the SDK to show its own loading indicator.
                        Map<String, String> result = alipay.payV2(alipayResponse.getData(), true);
                        Message msg = new Message();
                        msg.what = REQUEST_CODE_ALIPAY_RESULT;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };

                new Thread(payRunnable).start();

                break;

            case REQUEST_CODE_ORDER_DETAIL:
                // A null body shows the EMPTY state rather than a retry.
                if (content != null)
                {
                    setLoadingStatus(LoadingStatus.GONE);
                    orderInfo = ResponseParser.parsePayOrderInfo(content);
                    // If parsing fails, loading is already hidden but no field is filled, and
                    // later taps that read orderInfo would have no order to use.
                    if (orderInfo == null)
                    {
                        break;
                    }
                    // 会员折扣
                    if (orderInfo.getDiscount() == 7)
                    {
                        // Discount 7 is applied as a factor of 0.7: with total 100 and points cash
                        // 5, priceAfterIntegral is 95, discountedPrice 66.5 and memberPrice 70.
                        double totalPrice = orderInfo.getTotalPrice();

                        priceAfterIntegral = orderInfo.getTotalPrice() - orderInfo.getIntegralCash();

                        discountedPrice = (priceAfterIntegral / 10) * orderInfo.getDiscount();

                        memberPrice = (totalPrice / 10) * orderInfo.getDiscount();
                    }
                    else
                    {
                        double totalPrice = orderInfo.getTotalPrice();

                        priceAfterIntegral = orderInfo.getTotalPrice() - orderInfo.getIntegralCash();
                        // Without the special discount, the first card's discount string is parsed
                        // as the factor, e.g. "8" on 95 gives 76. With no cards, discountedPrice
                        // and memberPrice are not set here.
                        if (orderInfo.getCards().size() > 0)
                        {
                            discountedPrice =
                                    (priceAfterIntegral / 10) * Double.parseDouble(orderInfo.getCards().get(0).getDiscount());
                            memberPrice = (totalPrice / 10) * Double.parseDouble(orderInfo.getCards().get(0).getDiscount());
                        }
                    }
                    // 积分是否能抵用
                    if (Integer.parseInt(orderInfo.getIntegral()) < 100)
                    {
                        // Point balances under 100 hide both points rows. getIntegral must be a
                        // numeric string, since Integer.parseInt throws otherwise.
                        integrationDoMoneyLayout.setVisibility(View.GONE);
                        integrationUseInfoLayout.setVisibility(View.GONE);

                    }
                    else
                    {
                        // The label shows the point count and its cash value, e.g. 300 points and
                        // 3.0 yuan.
                        integrationServePurpose.setText("可用" + orderInfo.getIntegral() + "积分抵用 " + orderInfo.getIntegralCash() + "元");
                    }

                    // 支付金额
                    payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                    // Before any option is chosen, the full total is shown.
                    rebatesBalanceNum.setText("可用余额：" + "￥" + orderInfo.getBalance());

                    // Only the first card is ever used: its balance, id and type drive the card
                    // row.
                    if (orderInfo.getCards().size() > 0)
                    {
                        platformBalanceNum.setText("平台余额："
                                + "￥"
                                + orderInfo.getCards().get(0).getBalance());

                        platformMemberSelector.setVisibility(View.VISIBLE);
                        cardId = orderInfo.getCards().get(0).getCardId();
                        // The row linking to the member card screen is shown only when the order
                        // has no card.
                        goPayLayout.setVisibility(View.GONE);
                        // 平台会员卡余额不足
                        if ((orderInfo.getCards().get(0).getBalance()) < orderInfo.getTotalPrice())
                        {
                            // If the card cannot cover the full total, the card selector starts
                            // unselected, the shortfall note is shown and the label is greyed. The
                            // label is then picked by card type just as for a card that is
                            // sufficient.
                            platformMemberSelector.setSelected(false);
                            rebatesBalancePlatformPay.setVisibility(View.VISIBLE);
                            platformBalanceName.setTextColor(Color.parseColor("#999999"));

                            String type = orderInfo.getCards().get(0).getCardType();

                            // Type "2" and "1" get their own labels; any other type gets the
                            // generic card-balance label.
                            if (type.equals("2"))
                            {
                                platformBalanceName.setText("钻石会员七折优惠卡");
                            }
                            else if (type.equals("1"))
                            {
                                platformBalanceName.setText("金牌会员八折优惠卡");
                            }
                            else
                            {
                                platformBalanceName.setText("平台会员卡余额支付");
                            }
                            // 平台会员卡余额充足
                        }
                        else
                        {
                            rebatesBalancePlatformPay.setVisibility(View.GONE);

                            String type = orderInfo.getCards().get(0).getCardType();

                            if (type.equals("2"))
                            {
                                platformBalanceName.setText("钻石会员七折优惠卡");
                            }
                            else if (type.equals("1"))
                            {
                                platformBalanceName.setText("金牌会员八折优惠卡");
                            }
                            else
                            {
                                platformBalanceName.setText("平台会员卡余额支付");
                            }
                        }
                    }
                    else
                    {
                        // With no card, the card selector is hidden and the link to the member
                        // card screen is shown instead.
                        platformBalanceNum.setText("平台余额：￥0.0");
                        platformMemberSelector.setVisibility(View.GONE);
                        goPayLayout.setVisibility(View.VISIBLE);
                    }

                    // The rebate balance is compared with the full total, not the discounted
                    // price, so a balance of 80 on a total of 100 disables it even when 70 would
                    // be charged.
                    if (orderInfo.getBalance() < orderInfo.getTotalPrice())
                    {
                        rebatesBalanceSelector.setEnabled(false);
                        returnCashBalance.setTextColor(Color.parseColor("#999999"));
                        rebatesBalanceInsufficient.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rebatesBalanceInsufficient.setVisibility(View.GONE);
                    }
                }
                else
                {
                    setLoadingStatus(LoadingStatus.EMPTY);
                }
                break;
            // Success here is code "0" from the parsed result, unlike the confirm step, which
            // checks status 1.
            case REQUEST_CODE_BALANCE_PAY:
                if (content != null)
                {
                    setLoadingStatus(LoadingStatus.GONE);
                    StatusResultEntities balancePayResponse = ResponseParser.parseStatusResult(content);
                    if (balancePayResponse != null && balancePayResponse.getCode().equals("0"))
                    {
                        ToastHelper.getInstance().show(this);
                        finish();
                    }
                    else
                    {
                        ToastUtil.show(this, "支付失败");
                    }
                }
                break;
            // Builds a WeChat PayReq from the server's prepay fields and hands it to the WeChat
            // app. The activity does not close here, and the outcome does not come back through
            // onRequestSuccess.
            case REQUEST_CODE_WECHAT_PAY:
                setLoadingStatus(LoadingStatus.GONE);
                PayOrderResult result = ResponseParser.parsePayOrderResult(content);
                PayReq request = new PayReq();
                request.appId = result.getAppId();
                request.partnerId = result.getMerchantId();
                request.prepayId = result.getPrepayId();
                request.nonceStr = result.getNonceStr();
                request.timeStamp = result.getTimestamp();
                // Fixed package value expected by the WeChat SDK for app payments.
                request.packageValue = "Sign=WXPay";
                request.sign = result.getSign();
                wxApi.sendReq(request);
                break;
            default:
                break;
        }

    }

    /**
     * Every payment and load failure shows the RETRY state. Tapping it always calls loadOrder, so
     * a failed payment is retried by reloading the order, not by resending the payment.
     */
    @Override
    public void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus resultCode, String content)
    {
        super.onRequestError(requestCode, resultCode, content);
        switch (requestCode)
        {
            case REQUEST_CODE_BALANCE_PAY:
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            case REQUEST_CODE_ORDER_DETAIL:
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            case REQUEST_CODE_ALIPAY_PAY:
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            case REQUEST_CODE_WECHAT_PAY:
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            case REQUEST_CODE_CONFIRM_PAY:
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            default:
                break;
        }

    }

    /**
     * The selectors act as toggles in a single-choice group: choosing one method clears the
     * others. Then payMode and useMemberDiscount are set, and payableNum is recomputed from
     * useIntegral and the prices derived at load.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_button:
                finish();
                break;
            case R.id.loading_layout:
                setLoadingStatus(LoadingStatus.LOADING);
                loadOrder();
                break;
            case R.id.pay_mode_message:
                // Tapping the selected WeChat option clears every method, resets payMode to 0 and
                // drops the member discount. The shown price falls back to total or
                // priceAfterIntegral.
                if (wechatPayIcon.isSelected())
                {
                    deselectAllExceptWechat();
                    wechatPayIcon.setSelected(false);
                    payMode = 0;
                    // 设置折扣
                    if (orderInfo.getDiscount() == 7)
                    {
                        useMemberDiscount = false;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                    else
                    {
                        useMemberDiscount = false;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                }
                else
                {
                    // With discount 7, selecting WeChat also applies the member discount, e.g. 70,
                    // or 66.5 with points. For any other discount, WeChat pays the undiscounted
                    // amount.
                    payMode = PAY_MODE_WECHAT;

                    deselectAllExceptWechat();
                    wechatPayIcon.setSelected(true);
                    // 设置折扣
                    if (orderInfo.getDiscount() == 7)
                    {
                        useMemberDiscount = true;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(discountedPrice));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(memberPrice));
                        }
                    }
                    else
                    {

                        useMemberDiscount = false;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }

                    }
                }
                break;
            case R.id.pay_mode_payment_treasure:
                // Mirrors the WeChat toggle: same pricing rules, with PAY_MODE_ALIPAY.
                if (alipayPayIcon.isSelected())
                {
                    deselectAllExceptAlipay();
                    alipayPayIcon.setSelected(false);
                    payMode = 0;
                    // 设置折扣
                    if (orderInfo.getDiscount() == 7)
                    {
                        useMemberDiscount = false;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                    else
                    {
                        useMemberDiscount = false;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                }
                else
                {
                    payMode = PAY_MODE_ALIPAY;
                    deselectAllExceptAlipay();
                    alipayPayIcon.setSelected(true);
                    // 设置折扣
                    if (orderInfo.getDiscount() == 7)
                    {
                        useMemberDiscount = true;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(discountedPrice));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(memberPrice));
                        }
                    }
                    else
                    {
                        useMemberDiscount = false;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                }
                break;
            // Dispatches on payMode; with payMode 0 the tap does nothing and no loading view is
            // shown.
            case R.id.confirm_pay:
                if (payMode == PAY_MODE_BALANCE)
                {
                    setLoadingStatus(LoadingStatus.LOADING);
                    submitBalancePay();
                }

                else if (payMode == PAY_MODE_WECHAT)
                {
                    setLoadingStatus(LoadingStatus.LOADING);
                    requestWechatPay();
                    // Stores 2 under "pay_mode" in SpUtil when the WeChat request is sent.
                    SpUtil.putInt(PayOrderActivity.this, "pay_mode", 2);
                }

                else if (payMode == PAY_MODE_ALIPAY)
                {
                    setLoadingStatus(LoadingStatus.LOADING);
                    requestAlipayPay();
                }

                break;
            case R.id.iv_integration_selector:

                // Turning points off keeps the current discount choice: memberPrice if
                // useMemberDiscount is set, else the full total.
                if (integrationSelector.isSelected())
                {
                    useIntegral = false;
                    integrationSelector.setSelected(false);
                    // 设置折扣
                    if (orderInfo.getDiscount() == 7)
                    {
                        if (useMemberDiscount)
                        {

                            payableNum.setText("￥" + formatPrice(memberPrice));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                    else
                    {
                        if (useMemberDiscount)
                        {
                            payableNum.setText("￥" + formatPrice(memberPrice));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                }
                else
                {
                    // Turning points on: discountedPrice with the member discount (e.g. 66.5),
                    // else priceAfterIntegral (e.g. 95).
                    useIntegral = true;
                    integrationSelector.setSelected(true);

                    if (orderInfo.getDiscount() == 7)
                    {
                        if (useMemberDiscount)
                        {
                            payableNum.setText("￥" + formatPrice(discountedPrice));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                    }
                    else
                    {
                        if (useMemberDiscount)
                        {
                            payableNum.setText("￥" + formatPrice(discountedPrice));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                    }
                }
                break;
            case R.id.ll_go_pay:
                // Opens the member card screen, tagged with EXTRA_FROM_PAY_ORDER so that screen
                // knows where it came from.
                Intent intent = new Intent(this, MemberCardActivity.class);
                intent.putExtra("extra_from", EXTRA_FROM_PAY_ORDER);
                startActivity(intent);
                break;
            // Reads the first card without checking the list size; the selector is only made
            // visible in the load handler when a card exists.
            case R.id.platform_member_selector:
                // 选择余额不足的会员卡 不触发点击
                if (orderInfo.getCards().get(0).getBalance() < orderInfo.getTotalPrice())
                {
                    // A card that cannot cover the full total disables the selector on first tap
                    // and never selects it, so payMode is left unchanged.
                    platformMemberSelector.setEnabled(false);
                }
                //　选余额充足的会员卡
                else
                {
                    if (platformMemberSelector.isSelected())
                    {
                        // Unselecting the card clears all methods and the member discount, and
                        // shows total or priceAfterIntegral.
                        platformMemberSelector.setSelected(false);
                        deselectAllExceptMember();
                        useMemberDiscount = false;
                        payMode = 0;
                        // 设置折扣
                        if (orderInfo.getDiscount() == 7)
                        {
                            if (useIntegral)
                            {
                                payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                            }
                            else
                            {
                                payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                            }
                        }
                        else
                        {
                            if (useIntegral)
                            {
                                payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                            }
                            else
                            {
                                payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                            }
                        }
                    }
                    else
                    {
                        // Selecting a card always sets useMemberDiscount and PAY_MODE_BALANCE, so
                        // submitBalancePay sends type MEMBER_CARD with the discount counted in
                        // couponPrice.
                        deselectAllExceptMember();
                        useMemberDiscount = true;
                        platformMemberSelector.setSelected(true);
                        payMode = PAY_MODE_BALANCE;// 使用会员卡支付

                        if (orderInfo.getDiscount() == 7)
                        {
                            if (useIntegral)
                            {
                                payableNum.setText("￥" + formatPrice(discountedPrice));
                            }
                            else
                            {
                                payableNum.setText("￥" + formatPrice(memberPrice));
                            }
                        }
                        else
                        {
                            // 有卡 会员卡优惠
                            if (orderInfo.getCards().size() > 0)
                            {
                                // With a card and a discount other than 7, prices use the card's
                                // discount factor computed at load.
                                if (useIntegral)
                                {
                                    payableNum.setText("￥" + formatPrice(discountedPrice));
                                }
                                else
                                {
                                    payableNum.setText("￥" + formatPrice(memberPrice));
                                }
                                // 无卡
                            }
                            else
                            {
                                // Reached only when no card exists; memberPrice then still holds
                                // whatever it had before, since the load handler does not assign
                                // it.
                                if (useIntegral)
                                {
                                    payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                                }
                                else
                                {
                                    payableNum.setText("￥" + formatPrice(memberPrice));
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.rebates_balance_selector:
                // 已经选中
                if (rebatesBalanceSelector.isSelected())
                {
                    // resetToFullPrice clears the card, WeChat and Alipay selectors first; the
                    // rebate selector is toggled on the next line.
                    resetToFullPrice();
                    rebatesBalanceSelector.setSelected(false);
                    payMode = 0;
                    // 设置折扣
                    if (orderInfo.getDiscount() == 7)
                    {
                        useMemberDiscount = false;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                    else
                    {

                        useMemberDiscount = false;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                }
                else
                {
                    // Choosing the rebate balance uses PAY_MODE_BALANCE, the same submit path as
                    // the card. Unlike the card, it applies the member discount only when the
                    // discount is 7.
                    resetToFullPrice();
                    rebatesBalanceSelector.setSelected(true);
                    payMode = PAY_MODE_BALANCE;
                    // 设置折扣
                    if (orderInfo.getDiscount() == 7)
                    {
                        useMemberDiscount = true;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(discountedPrice));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(memberPrice));
                        }
                    }
                    else
                    {
                        useMemberDiscount = false;
                        if (useIntegral)
                        {
                            payableNum.setText("￥" + formatPrice(priceAfterIntegral));
                        }
                        else
                        {
                            payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a card or rebate-balance payment with the points and discount amounts the user chose.
     * The response is handled under REQUEST_CODE_BALANCE_PAY.
     */
    private void submitBalancePay()
    {
        double integrationNum = 0;

        if (useIntegral)
        {
            integrationNum = orderInfo.getIntegralCash();
        }

        double couponPrice = 0;

        if (useMemberDiscount)
        {
            // couponPrice is the amount saved by the discount: with points 95 - 66.5 = 28.5,
            // without points 100 - 70 = 30.
            couponPrice = useIntegral ? priceAfterIntegral - discountedPrice : orderInfo.getTotalPrice() - memberPrice;
        }

        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        params.put("token", AuthPrefs.getToken(this));
        params.put("orderid", orderId);
        params.put("integralCash", String.valueOf(integrationNum));
        params.put("couponPrice", String.valueOf(couponPrice));

        // The type follows whichever balance selector is on; if neither is selected, no "type" key
        // is sent.
        if (platformMemberSelector.isSelected())
        {
            params.put("type", "MEMBER_CARD");
        }
        else if (rebatesBalanceSelector.isSelected())
        {
            params.put("type", "CASH");
        }

        params.put("cardId", cardId);

        requestHttpData(ApiConfig.ApiUrls.memberPayCallbackUrl, REQUEST_CODE_BALANCE_PAY, FProtocol.HttpMethod.POST, params);
    }

    /**
     * Same amount rules as submitBalancePay, but sent to the WeChat endpoint. The response is
     * turned into a PayReq under REQUEST_CODE_WECHAT_PAY.
     */
    private void requestWechatPay()
    {
        double integrationNum = 0;

        if (useIntegral)
        {
            integrationNum = orderInfo.getIntegralCash();
        }

        double couponPrice = 0;

        if (useMemberDiscount)
        {
            couponPrice = useIntegral ? priceAfterIntegral - discountedPrice : orderInfo.getTotalPrice() - memberPrice;
        }

        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        // String.valueOf gives raw doubles such as "28.5" or "0.0".
        params.put("integralCash", String.valueOf(integrationNum));
        params.put("couponPrice", String.valueOf(couponPrice));
        params.put("token", AuthPrefs.getToken(PayOrderActivity.this));
        params.put("orderid", orderInfo.getOrderId());
        requestHttpData(ApiConfig.ApiUrls.wechatPayUrl, REQUEST_CODE_WECHAT_PAY, FProtocol.HttpMethod.POST, params);
    }

    /**
     * Asks the server for an Alipay order string; the response starts payV2 under
     * REQUEST_CODE_ALIPAY_PAY.
     */
    private void requestAlipayPay()
    {

        double integrationNum = 0;

        if (useIntegral)
        {
            integrationNum = orderInfo.getIntegralCash();
        }

        double couponPrice = 0;

        if (useMemberDiscount)
        {
            couponPrice = useIntegral ? priceAfterIntegral - discountedPrice : orderInfo.getTotalPrice() - memberPrice;
        }

        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        params.put("integralCash", String.valueOf(integrationNum));
        // Unlike the WeChat and balance requests, couponPrice is sent through formatPrice with two
        // decimals, e.g. "28.50".
        params.put("couponPrice", formatPrice(couponPrice));
        params.put("token", AuthPrefs.getToken(PayOrderActivity.this));
        params.put("orderid", orderInfo.getOrderId());
        requestHttpData(ApiConfig.ApiUrls.orderUrl, REQUEST_CODE_ALIPAY_PAY, FProtocol.HttpMethod.POST, params);
    }

    /**
     * Shows the full total and clears the card, WeChat and Alipay selectors. Callers then set the
     * rebate selector and the final price themselves.
     */
    private void resetToFullPrice()
    {
        payableNum.setText("￥" + formatPrice(orderInfo.getTotalPrice()));

        if (platformMemberSelector.isSelected())
        {
            platformMemberSelector.setSelected(false);
        }

        if (wechatPayIcon.isSelected())
        {
            wechatPayIcon.setSelected(false);
        }

        if (alipayPayIcon.isSelected())
        {
            alipayPayIcon.setSelected(false);
        }
    }

    /**
     * Clears every method selector except WeChat, keeping the payment options single-choice.
     */
    private void deselectAllExceptWechat()
    {
        if (platformMemberSelector.isSelected())
        {
            platformMemberSelector.setSelected(false);
        }
        if (rebatesBalanceSelector.isSelected())
        {
            rebatesBalanceSelector.setSelected(false);
        }
        if (alipayPayIcon.isSelected())
        {
            alipayPayIcon.setSelected(false);
        }
    }

    private void deselectAllExceptAlipay()
    {
        if (platformMemberSelector.isSelected())
        {
            platformMemberSelector.setSelected(false);
        }
        if (rebatesBalanceSelector.isSelected())
        {
            rebatesBalanceSelector.setSelected(false);
        }
        if (wechatPayIcon.isSelected())
        {
            wechatPayIcon.setSelected(false);
        }
    }

    private void deselectAllExceptMember()
    {
        if (alipayPayIcon.isSelected())
        {
            alipayPayIcon.setSelected(false);
        }
        if (rebatesBalanceSelector.isSelected())
        {
            rebatesBalanceSelector.setSelected(false);
        }
        if (wechatPayIcon.isSelected())
        {
            wechatPayIcon.setSelected(false);
        }
    }

    /**
     * The pattern has no grouping and always shows two decimals: 66.5 becomes "66.50", 0 becomes
     * "0.00". DecimalFormat rounds half-even by default, so 2.345 becomes "2.34" and 2.355 becomes
     * "2.36".
     */
    public String formatPrice(double price)
    {
        DecimalFormat format = new DecimalFormat("###0.00");
        return format.format(price);
    }
}
