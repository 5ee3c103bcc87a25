/*
 * Lets the user buy a member card by picking WeChat Pay or Alipay, entering a manager name and
 * confirming. The confirm click posts an order request to the buy-card endpoint. The request id
 * then routes the server reply in onRequestSuccess: it becomes either a WeChat PayReq handed to
 * the WeChat API, or an Alipay order string paid on a worker thread. The Alipay outcome comes back
 * through alipayHandler, which closes this screen and reopens PayOrderActivity when the screen was
 * opened from the payment flow.
 */
package com.dalsabex.laundry.client.person.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.common.network.FProtocol;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.AlipayResultParser;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.DataResponse;
import com.dalsabex.laundry.client.network.entity.MemberEntities;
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

public class MemberBuyActivity extends ToolBarActivity implements View.OnClickListener {
	/**
	 * Request ids passed to requestHttpData and switched on in onRequestSuccess; they must stay
	 * distinct so each reply reaches its own branch.
	 */
	private static final int WECHAT_PAY_REQUEST = 0x01;
	private static final int ALIPAY_REQUEST = 0x02;

	private static final int ALIPAY_RESULT = 0x04;
	@InjectView(id = R.id.pay_mode_payment_treasure)
	private ImageView alipayPayIcon;
	@InjectView(id = R.id.pay_mode_message)
	private ImageView wechatPayIcon;

	@InjectView(id = R.id.confirm_pay)
	private TextView confirmPayButton;
	@InjectView(id = R.id.manager_name)
	private EditText managerNameInput;

	@InjectView(id = R.id.favourable_num)
	private TextView favourableView;
	@InjectView(id = R.id.money_num)
	private TextView moneyNumView;
	@InjectView(id = R.id.left_button)
	private ImageView backButton;

	/**
	 * Created and registered with the configured app id in onCreate before onRequestSuccess uses
	 * it to launch the WeChat payment.
	 */
	private IWXAPI wxApi;

	/**
	 * onClick keeps these two flags mutually exclusive; when both are false, confirming only shows
	 * a prompt to pick a method.
	 */
	private boolean wechatPaySelected = false;
	private boolean alipaySelected = false;

	private String cardType;
	/**
	 * Read from the isFrom extra; it decides whether a successful Alipay payment returns to
	 * PayOrderActivity and which pay_mode value is stored for WeChat.
	 */
	private boolean fromPaymentFlow;

	/**
	 * Created during construction on the main thread, so messages sent from the Alipay worker
	 * thread are handled there, where starting activities and showing toasts are allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler alipayHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALIPAY_RESULT: {
				// msg.obj is the map returned by payV2 in the runnable built in onRequestSuccess.
				AlipayResultParser payResult = new AlipayResultParser((Map<String, String>) msg.obj);

				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// From the payment flow, reopens PayOrderActivity with alipay_success set,
					// then finishes this screen and calls finishFourth on the shared stack this
					// activity joined in onCreate.
					if (fromPaymentFlow) {
						Intent intent = new Intent(MemberBuyActivity.this, PayOrderActivity.class);
						intent.putExtra("alipay_success", true);
						startActivity(intent);
						ToastHelper.getInstance().show(MemberBuyActivity.this);
						finish();
						ActivityStack.INSTANCE.finishFourth();
					} else {
						ToastHelper.getInstance().show(MemberBuyActivity.this);
						finish();
					}

				} else {
					// Any status other than the success code ends here and leaves the screen open,
					// so the user can choose again.
					Toast.makeText(MemberBuyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_buy_act);
		ActivityStack.INSTANCE.pushFirst(this);
		ActivityStack.INSTANCE.pushFourth(this);

		wxApi = WXAPIFactory.createWXAPI(this, null);
		wxApi.registerApp(ApiConfig.wxAppId);

		Intent intent = getIntent();
		cardType = intent.getStringExtra("cardType");
		fromPaymentFlow = intent.getBooleanExtra("isFrom", false);
		// MemberCardActivity passes this extra only for card type 2, and it is dereferenced only
		// inside the type 2 branch below.
		MemberEntities huiYuanCard = intent.getParcelableExtra("entity");

		ViewInjector.inject(this);
		initViews();
		// For type 2, the discount text and the amount of 1000 replace the layout's defaults only
		// when the passed card's type matches.
		if (cardType.equals("2")) {
			if (huiYuanCard.getCardType().equals(cardType)) {
				favourableView.setText("成功充值后享受7折优惠");
				moneyNumView.setText("￥1000");
			}
		}
	}

	private void initViews() {
		setToolbarTitle("购买方式");
		alipayPayIcon.setOnClickListener(this);
		wechatPayIcon.setOnClickListener(this);
		confirmPayButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.pay_mode_message:
			wechatPayIcon.setSelected(true);
			if (wechatPayIcon.isSelected()) {
				alipayPayIcon.setSelected(false);
			}
			wechatPaySelected = true;
			alipaySelected = false;
			break;
		case R.id.pay_mode_payment_treasure:
			alipayPayIcon.setSelected(true);
			if (wechatPayIcon.isSelected()) {
				wechatPayIcon.setSelected(false);
			}
			alipaySelected = true;
			wechatPaySelected = false;
			break;
		case R.id.confirm_pay:
			// A manager name is required before the chosen method is checked; the name is sent as
			// the manager parameter.
			if (!TextUtils.isEmpty(managerNameInput.getText().toString())) {
				if (wechatPaySelected) {// 微信支付
					requestWechatOrder(cardType);
					if (fromPaymentFlow) {
						// Stores in preferences whether this WeChat payment started from the
						// payment flow (1) or not (0), since this class receives no WeChat result
						// itself.
						SpUtil.putInt(this, "pay_mode", 1);
					} else {
						SpUtil.putInt(this, "pay_mode", 0);
					}
				} else if (alipaySelected) {
					requestAlipayOrder(cardType);
				} else {
					ToastUtil.show(this, "请选择支付方式");
				}
			} else {
				ToastUtil.show(this, "请输入用户姓名");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 支付宝
	 */
	private void requestAlipayOrder(String cardType) {
		// IdentityHashMap compares keys by reference; each key here is a distinct literal, so all
		// four entries are kept.
		IdentityHashMap<String, String> param = new IdentityHashMap<String, String>();
		param.put("token", AuthPrefs.getToken(this));
		param.put("cardType", cardType);
		param.put("payType", "ALIPAY");
		param.put("manager", managerNameInput.getText().toString());
		requestHttpData(ApiConfig.ApiUrls.buyMemberCardUrl, ALIPAY_REQUEST, FProtocol.HttpMethod.POST, param);
	}

	/**
	 * 微信支付
	 */
	private void requestWechatOrder(String cardType) {
		IdentityHashMap<String, String> param = new IdentityHashMap<String, String>();
		param.put("token", AuthPrefs.getToken(this));
		param.put("cardType", cardType);
		param.put("payType", "WECHAT");
		param.put("manager", managerNameInput.getText().toString());
		requestHttpData(ApiConfig.ApiUrls.buyMemberCardUrl, WECHAT_PAY_REQUEST, FProtocol.HttpMethod.POST, param);
	}

	@Override
	protected void onRequestSuccess(int requestId, String response) {
		super.onRequestSuccess(requestId, response);
		switch (requestId) {
		case WECHAT_PAY_REQUEST:
			// The server's order reply supplies every PayReq field except packageValue, which is
			// fixed; sendReq hands the request to the WeChat app.
			PayOrderResult payOrderResult = ResponseParser.parsePayOrderResult(response);
			PayReq payReq = new PayReq();
			payReq.appId = payOrderResult.getAppId();
			payReq.partnerId = payOrderResult.getMerchantId();
			payReq.prepayId = payOrderResult.getPrepayId();
			payReq.nonceStr = payOrderResult.getNonceStr();
			payReq.timeStamp = payOrderResult.getTimestamp();
			payReq.packageValue = "Sign=WXPay";
			payReq.sign = payOrderResult.getSign();
			wxApi.sendReq(payReq);
			break;
		case ALIPAY_REQUEST:
			final DataResponse orderStr = ResponseParser.parseDataResponse(response);
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// payV2 blocks until the Alipay screen returns, so it runs on a new thread
					// rather than the main thread, and the result map goes back through
					// alipayHandler.
					PayTask payTask = new PayTask(MemberBuyActivity.this);
					Map<String, String> result = payTask.payV2(orderStr.getData(), true);
					Message msg = new Message();
					msg.what = ALIPAY_RESULT;
					msg.obj = result;
					alipayHandler.sendMessage(msg);
				}
			};
			new Thread(payRunnable).start();
			break;
		default:
			break;
		}
	}
}
