/*
 * Shows the signed-in user's profile summary (name, points, order count, card count, balance,
 * invite code) and routes taps on its rows to the matching screens. onCreateView inflates the
 * layout, and initViews binds the text views and click listeners. Each onResume then either posts
 * a profile request with the stored token or fills the views with logged-out placeholders. The
 * reply comes back through onRequestSuccess, which parses it into userInfo and calls
 * updateUserInfo, or through onRequestError, which sets the loading layer to RETRY so a tap on it
 * re-sends. Most row taps need a token and otherwise open a login prompt.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity.LoadingStatus;
import com.dalsabex.laundry.client.base.BaseFragment;
import com.dalsabex.laundry.client.base.WebViewActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.main.login.LoginActivity;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.Summary;
import com.dalsabex.laundry.client.network.parser.ResponseParser;

import java.util.IdentityHashMap;

/**
 * 个人信息
 *
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Host activity, taken in onCreateView. It is used for token checks, resources, intents and
	 * the login dialog, so it must be set before onResume or any click.
	 */
	private Context context;
	/**
	 * Request code that routes the profile request's replies in onRequestSuccess and onRequestError.
	 */
	private static final int REQUEST_USER_INFO = 3;

	public static final String LOGIN_ACTION ="action_person_login";

	private View rootView;

	/**
	 * Last parsed profile; it is set only in onRequestSuccess and read only by updateUserInfo.
	 */
	private Summary userInfo;
	private TextView nameView;
	private TextView integralView;
	private TextView orderCountView;
	private TextView balanceView;
	private TextView associatorCountView;
	private TextView inviteCodeView;
	private TextView inviteCodeDetailView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// the container.
		rootView = inflater.inflate(R.layout.personal_frg, null);
		context = getActivity();

		initViews();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the profile refreshes after returning from any screen
		// opened here, including after log-off or login.
		if (AuthPrefs.hasToken(context)) {
			setLoadingStatus(LoadingStatus.LOADING);
			requestUserInfo();
		}
		else {
			setLoadingStatus(LoadingStatus.GONE);
			SpannableStringBuilder spannable = new SpannableStringBuilder();
			spannable.append("您尚未登录，");
			spannable.append("立即登录");
			// "您尚未登录，" is six characters, so the span from 6 to 10 colours exactly the four
			// characters of "立即登录" in base_color; changing either text means moving these offsets.
			spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_color)), 6, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			nameView.setText(spannable);
			integralView.setText("积分:"+0);
			orderCountView.setText("0个");
			associatorCountView.setText("0张");
			balanceView.setText("0.00元");
			inviteCodeView.setVisibility(View.GONE);
			inviteCodeDetailView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		// Makes this fragment the click listener of the loading layer, which is how a tap on it
		// reaches the loading_layout case in onClick.
		setLoadingClickListener(this, rootView);

		//显示动画层
		setLoadingStatus(LoadingStatus.LOADING);

		LinearLayout myOrderlayout = (LinearLayout) rootView.findViewById(R.id.person_my_order);
		LinearLayout associatorLayout = (LinearLayout) rootView.findViewById(R.id.person_associator);
		LinearLayout balanceLayout = (LinearLayout) rootView.findViewById(R.id.person_balance);
		RelativeLayout inviteFriendLayout = (RelativeLayout) rootView.findViewById(R.id.rl_person_invite);
		RelativeLayout addressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_person_address);
		RelativeLayout collectionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_person_collection);
		RelativeLayout aboutUsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_person_about_us);
		RelativeLayout feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.rl_person_feedback);
		RelativeLayout moreServiceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_person_more);
		TextView integralGuide = (TextView) rootView.findViewById(R.id.person_integral_guide);
		nameView = (TextView) rootView.findViewById(R.id.person_name);
		integralView = (TextView) rootView.findViewById(R.id.person_integral);
		RelativeLayout integralBtn = (RelativeLayout) rootView.findViewById(R.id.rl_person_integral);
		orderCountView = (TextView) rootView.findViewById(R.id.order_num);
		associatorCountView = (TextView) rootView.findViewById(R.id.associator_count);
		balanceView = (TextView) rootView.findViewById(R.id.balance_count);
		inviteCodeView = (TextView) rootView.findViewById(R.id.invite_code);
		inviteCodeDetailView = (TextView) rootView.findViewById(R.id.invite_code_detail);

		SpannableStringBuilder spannable = new SpannableStringBuilder();
		spannable.append("您尚未登录，");
		spannable.append("立即登录");
		spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_color)), 6, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// The fragment starts in the logged-out look; onResume replaces it once the token check or
		// the profile reply comes in.
		nameView.setText(spannable);

		myOrderlayout.setOnClickListener(this);
		associatorLayout.setOnClickListener(this);
		balanceLayout.setOnClickListener(this);
		inviteFriendLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		moreServiceLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		integralGuide.setOnClickListener(this);
		nameView.setOnClickListener(this);
		integralBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case only chooses an intent, and the single startActivity at the end launches it. A
		// null intent (no matching id, or a login dialog shown instead) launches nothing.
		Intent intent = null;
		switch (v.getId()) {
			// Sends the profile request again, for example after onRequestError has set RETRY.
			case R.id.loading_layout:
				requestUserInfo();
				setLoadingStatus(LoadingStatus.LOADING);
				break;
			case R.id.person_my_order:
				if(AuthPrefs.hasToken(context)) {
					intent = new Intent(context, PersonOrderActivity.class);
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.person_associator:
				if(AuthPrefs.hasToken(context)) {
					intent = new Intent(context, MemberCardActivity.class);
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.person_balance:
				if(AuthPrefs.hasToken(context)) {
					intent = new Intent(context, CashBackRecordActivity.class);
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.rl_person_invite:
				if(AuthPrefs.hasToken(context)) {
					intent = new Intent(context, InviteFriendActivity.class);
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.rl_person_address:
				if(AuthPrefs.hasToken(context)) {
					intent = new Intent(context, OftenAddressActivity.class);
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.rl_person_collection:
				if(AuthPrefs.hasToken(context)) {
					intent = new Intent(context, MyCollectionActivity.class);
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.rl_person_about_us:
				if(AuthPrefs.hasToken(context)) {
					intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("URL", ApiConfig.ApiUrls.aboutUsUrl);
					intent.putExtra("title", "关于我们");
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.rl_person_feedback:
				if(AuthPrefs.hasToken(context)) {
					intent = new Intent(context, PersonFeedbackActivity.class);
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.rl_person_more:
				if(AuthPrefs.hasToken(context)) {
					intent = new Intent(context, PersonMoreActivity.class);
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.person_integral_guide:
				if(AuthPrefs.hasToken(context)) {
					Intent integralIntent = new Intent(context, WebViewActivity.class);
					integralIntent.putExtra("URL", ApiConfig.ApiUrls.integralUrl);
					integralIntent.putExtra("title", "积分指南");
					intent = integralIntent;
				}
				else {
					showLoginDialog();
				}
				break;
			case R.id.person_name:
				// The name row works the other way round: with no token it opens LoginActivity
				// directly, and with a token the tap does nothing.
				if (!AuthPrefs.hasToken(context)) {
					intent = new Intent(context, LoginActivity.class);
				}
				break;
			case R.id.rl_person_integral:
				if (AuthPrefs.hasToken(context)) {
					intent = new Intent(context, UerIntegralActivity.class);
				}
				else {
					showLoginDialog();
				}
				break;
			default:
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void requestUserInfo() {
		// The token is the only parameter; the reply is matched back to this call through
		// REQUEST_USER_INFO.
		IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
		params.put("token", AuthPrefs.getToken(context));
		requestHttpData(ApiConfig.ApiUrls.personalCenterUrl, REQUEST_USER_INFO, FProtocol.HttpMethod.POST, params);
	}

	@Override
	public void onRequestSuccess(int requestCode, String data) {
		super.onRequestSuccess(requestCode, data);
		switch (requestCode) {
			case REQUEST_USER_INFO:
				// The loading layer is hidden first, then replaced by EMPTY when the reply body is
				// null.
				setLoadingStatus(LoadingStatus.GONE);
				if (data != null) {
					userInfo = ResponseParser.parseSummary(data);
					updateUserInfo();
				} else {
					setLoadingStatus(LoadingStatus.EMPTY);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String data) {
		super.onRequestError(requestCode, status, data);
		switch (requestCode) {
			case REQUEST_USER_INFO:
				// Any failure of the profile request shows the retry layer; the error data is not
				// read here.
				setLoadingStatus(LoadingStatus.RETRY);
				break;
			default:
				break;
		}
	}

	private void updateUserInfo() {
		// The token is checked again when the reply arrives, so if it was cleared in the meantime,
		// the placeholders are shown instead of the fetched profile.
		if (AuthPrefs.hasToken(context)) {
			nameView.setText(userInfo.getName());
			integralView.setText("积分:"+userInfo.getIntegral());
			orderCountView.setText(userInfo.getOrderCount()+"个");
			associatorCountView.setText(userInfo.getCardCount()+"张");
			balanceView.setText(userInfo.getBalance()+"元");
			//判断有没有邀请码
			if (userInfo.getInviteCode() != null) {
				inviteCodeDetailView.setVisibility(View.VISIBLE);
				inviteCodeView.setVisibility(View.VISIBLE);
				inviteCodeDetailView.setText("邀请码：");
				inviteCodeView.setText(userInfo.getInviteCode());
			}
			else {
				inviteCodeView.setVisibility(View.GONE);
				inviteCodeDetailView.setVisibility(View.GONE);
			}
		}
		else {
			SpannableStringBuilder spannable = new SpannableStringBuilder();
			spannable.append("您尚未登录，");
			spannable.append("立即登录");
			spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_color)), 6, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			nameView.setText(spannable);
			integralView.setText("积分:"+0);
			orderCountView.setText("0个");
			associatorCountView.setText("0张");
			balanceView.setText("0.00元");
			inviteCodeView.setVisibility(View.GONE);
			inviteCodeDetailView.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancel only closes the dialog. "登录" opens LoginActivity, and the next onResume loads the
	 * profile if a token has been stored by then.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您还尚未登录，请先登录。");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(context, LoginActivity.class));
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
