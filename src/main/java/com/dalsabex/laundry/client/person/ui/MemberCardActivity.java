/*
 * Shows the user's member cards and sends each card tap on to buying or recharging that card. The
 * card list is requested on every onResume, so it refreshes after the user returns from those
 * screens. onRequestSuccess fills the list or sets the empty state, and onRequestError offers a
 * retry. The intent extras read in onCreate decide whether purchases are marked as coming from the
 * payment flow, and whether a one-time payment result toast follows the list load.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.base.WebViewActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.MemberEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.adapter.MemberCardAdapter;
import com.dalsabex.laundry.client.util.ActivityStack;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ToastHelper;
import com.dalsabex.laundry.client.util.ViewInjector;
import com.dalsabex.laundry.client.view.WrapHeightListView;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * 类: com.dalsabex.laundry.client.person.ui.MemberCardActivity : <BR>
 * 功能: 会员卡包 :<BR>
 */
public class MemberCardActivity extends ToolBarActivity implements android.view.View.OnClickListener {
	/**
	 * Id for the card-list request, matched in both onRequestSuccess and onRequestError.
	 */
	public static final int REQUEST_CARD_LIST = 0x01;
	private static final int LOAD_CARD_LIST = 0x01;
	@InjectView(id = R.id.member_know)
	private TextView knowButton;
	@InjectView(id = R.id.member_card_list)
	private WrapHeightListView cardListView;
	@InjectView(id = R.id.left_button)
	private ImageView backButton;
	@InjectView(id = R.id.ll_member_need_know)
	private LinearLayout needKnowLayout;

	/**
	 * Holds the extra_from value: when it equals PayOrderActivity.EXTRA_FROM_PAY_ORDER it sets
	 * fromPaymentFlow, and when it equals 1 it enables the result toast.
	 */
	private int fromType;
	/**
	 * Defaults to 1 when the extra is absent, which matches neither handled code, so no toast is
	 * shown.
	 */
	private int resultCode;
	private boolean fromPaymentFlow = false;
	/**
	 * Set once a result toast has been shown, so the reloads in later onResume calls don't repeat
	 * it.
	 */
	private boolean resultHandled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_card_act);
		ViewInjector.inject(this);
		ActivityStack.INSTANCE.pushFirst(this);
		ActivityStack.INSTANCE.pushFourth(this);
		Intent intent = getIntent();
		fromType = intent.getIntExtra("extra_from", 0);
		resultCode = intent.getIntExtra("result_code", 1);
		if (fromType == PayOrderActivity.EXTRA_FROM_PAY_ORDER) {
			fromPaymentFlow = true;
		}
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the loading state before each request; the success and error handlers replace it.
		setLoadingStatus(BaseActivity.LoadingStatus.LOADING);
		loadCardList();
	}

	private void loadCardList() {
		IdentityHashMap<String, String> param = new IdentityHashMap<String, String>();
		param.put("token", AuthPrefs.getToken(this));
		requestHttpData(ApiConfig.ApiUrls.memberCardListUrl, REQUEST_CARD_LIST, FProtocol.HttpMethod.POST, param);
	}

	private void initViews() {
		setToolbarTitle("会员卡包");
		// Clicks on the loading view are delivered to onClick as well.
		setLoadingClickListener(this);
		knowButton.setOnClickListener(this);
		if (null != backButton) {
			backButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onRequestSuccess(int requestId, String response) {
		super.onRequestSuccess(requestId, response);
		switch (requestId) {
		case REQUEST_CARD_LIST:
			// A null response and a null or empty card list both end in the empty state.
			if (null != response) {
				setLoadingStatus(BaseActivity.LoadingStatus.GONE);
				List<MemberEntities> cardList = ResponseParser.parseMemberList(response);
				if (null != cardList && cardList.size() > 0) {
					// The adapter receives this activity as its click listener, so card taps
					// arrive in onClick under card_mold, and onClick reads the card from the
					// view's tag.
					MemberCardAdapter adapter = new MemberCardAdapter(this, cardList, this);
					cardListView.setAdapter(adapter);
					needKnowLayout.setVisibility(View.VISIBLE);
					// Code 0 shows the success toast and -2 the cancel message; any other code,
					// including the default 1, shows nothing and leaves resultHandled false.
					if (!resultHandled && fromType == 1) {
						if (resultCode == 0) {
							ToastHelper.getInstance().show(this);
							resultHandled = true;
						} else if (resultCode == -2) {
							ToastUtil.show(this, "支付取消");
							resultHandled = true;
						}
					}
				} else {
					setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
				}

			} else {
				setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_button:
			finish();
			break;
		case R.id.member_know:
			intent = new Intent(MemberCardActivity.this, WebViewActivity.class);
			intent.putExtra("URL", ApiConfig.ApiUrls.noticeUrl);
			intent.putExtra("title", "会员需知");
			startActivity(intent);
			break;
		case R.id.card_mold:
			MemberEntities card = (MemberEntities) v.getTag();
			// The two types differ: a type 1 recharge also passes type 1 and saves the card id
			// under memberRechargeCardId. A type 2 purchase passes the card itself, which
			// MemberBuyActivity uses for its discount text.
			if (card.getCardType().equals("1")) {
				if (card.getState().equals("1")) { // 已购买，去充值
					intent = new Intent(MemberCardActivity.this, MemberRechargeActivity.class);
					intent.putExtra("orderId", card.getMemberId());
					intent.putExtra("type", "1");
					startActivity(intent);
					SpUtil.putString(this, "memberRechargeCardId", card.getMemberId());
				} else { // 去购买
					intent = new Intent(MemberCardActivity.this, MemberBuyActivity.class);
					intent.putExtra("cardType", "1");
					// fromPaymentFlow travels on as isFrom, where MemberBuyActivity uses it to
					// decide where a successful payment returns.
					intent.putExtra("isFrom", fromPaymentFlow);
					startActivity(intent);
				}
			} else if (card.getCardType().equals("2")) {
				if (card.getState().equals("1")) { // 已购买，去充值
					intent = new Intent(MemberCardActivity.this, MemberRechargeActivity.class);
					intent.putExtra("orderId", card.getMemberId());
					startActivity(intent);
				} else { // 去购买
					intent = new Intent(MemberCardActivity.this, MemberBuyActivity.class);
					intent.putExtra("cardType", "2");
					intent.putExtra("isFrom", fromPaymentFlow);
					intent.putExtra("entity", card);
					startActivity(intent);

				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyEvent) {
		return super.onKeyDown(i, keyEvent);
	}

	@Override
	public void onRequestError(int requestId, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String response) {
		super.onRequestError(requestId, responseStatus, response);
		switch (requestId) {
		case REQUEST_CARD_LIST:
			// A failed list request shows the retry state instead of the empty state.
			setLoadingStatus(BaseActivity.LoadingStatus.RETRY);
			break;
		default:
			break;
		}
	}

}
