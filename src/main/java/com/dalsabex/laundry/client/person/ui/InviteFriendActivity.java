/*
 * Invite screen that sends two POST requests carrying the saved token, once on creation and again
 * on every retry tap. Each reply is routed by its request code. Both replies are parsed as
 * ShareLinkEntities: the invite reply fills the code and content views and drives the loading
 * overlay, and the integral reply only fills the points sentence. Only a failed invite request
 * shows the retry state, so a failed points request leaves that view as it was.
 */
package com.dalsabex.laundry.client.person.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.network.FProtocol.HttpMethod;
import com.common.network.FProtocol.NetDataProtocol.ResponseStatus;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.ShareLinkEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.IdentityHashMap;

/**
 * 邀请好友: the user's invite code and invite text from userInvite, and the integral earned by
 * invitations from inviteIntegral.
 */
public class InviteFriendActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * These codes are the only way the shared callbacks tell the two replies apart, so they must
     * stay distinct.
     */
    private static final int REQUEST_INVITE = 1;
    private static final int REQUEST_INTEGRAL = 2;

    @InjectView(R.id.invite_code)
    private TextView inviteCodeView;
    @InjectView(R.id.invite_content)
    private TextView inviteContentView;
    @InjectView(R.id.invite_integral)
    private TextView inviteIntegralView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friend_act);

        // Runs after setContentView so the views named by @InjectView already exist in the
        // inflated layout.
        ViewInjector.inject(this);

        setToolbarTitle("邀请好友");
        // Clicks on the loading overlay go to onClick, which reloads.
        setLoadingClickListener(this);
        setLoadingStatus(LoadingStatus.LOADING);
        loadInviteData();
    }

    private void loadInviteData() {
        // Each request gets its own map. IdentityHashMap compares keys by reference, not by
        // equals.
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        params.put("token", AuthPrefs.getToken(this));
        requestHttpData(ApiConfig.ApiUrls.userInviteUrl, REQUEST_INVITE, HttpMethod.POST, params);
        // Sent right after the first request. Nothing here makes this reply wait for the invite
        // reply, so the two can arrive in either order.
        IdentityHashMap<String, String> integralParams = new IdentityHashMap<>();
        integralParams.put("token", AuthPrefs.getToken(this));
        requestHttpData(ApiConfig.ApiUrls.inviteIntegralUrl, REQUEST_INTEGRAL, HttpMethod.POST, integralParams);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String data) {
        super.onRequestSuccess(requestCode, data);
        // Parsed before the switch, so both replies go through the same parser whatever their
        // request code.
        ShareLinkEntities shareLink = ResponseParser.parseShareLink(data);
        switch (requestCode) {
            case REQUEST_INVITE:
                // The overlay is cleared first, and a null parse then switches it to EMPTY, so an
                // unusable reply ends on EMPTY rather than a blank page.
                setLoadingStatus(LoadingStatus.GONE);
                if (shareLink != null) {
                    inviteCodeView.setText(shareLink.getInviteCode());
                    inviteContentView.setText(shareLink.getContent());
                } else {
                    setLoadingStatus(LoadingStatus.EMPTY);
                }
                break;
            case REQUEST_INTEGRAL:
                if (shareLink != null) {
                    // An integral of "50" gives 邀请好友已获得50积分, which AccountJobsTest checks.
                    inviteIntegralView.setText("邀请好友已获得" + shareLink.getIntegral() + "积分");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, ResponseStatus status, String message) {
        super.onRequestError(requestCode, status, message);
        // Only the invite failure offers a retry. An integral failure leaves the points text as
        // laid out.
        if (requestCode == REQUEST_INVITE) {
            setLoadingStatus(LoadingStatus.RETRY);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loading_layout:
                // A retry resends both requests, so the points line is refreshed as well.
                loadInviteData();
                setLoadingStatus(LoadingStatus.LOADING);
                break;
            default:
                break;
        }
    }
}
