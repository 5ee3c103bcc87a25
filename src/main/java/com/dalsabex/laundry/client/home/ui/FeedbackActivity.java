/*
 * Collects feedback text and posts it, with the stored token, to userFeedbackUrl. onClick trims
 * the text and shows a toast if it is empty. Otherwise it builds the token and content parameters
 * and calls requestHttpData. When the answer comes back, onRequestSuccess shows a toast and closes
 * the screen. onRequestError is not overridden here, so after a failure the screen stays open with
 * the typed text.
 */
package com.dalsabex.laundry.client.home.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.network.FProtocol.HttpMethod;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.util.ViewInjector;

import java.util.IdentityHashMap;

/**
 * Sends the typed feedback with the user's token to user_feedback. Empty text sends nothing.
 */
public class FeedbackActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * The only request code sent from this screen.
     */
    private static final int REQUEST_FEEDBACK = 1;

    @InjectView(R.id.feedback_content)
    private EditText contentInput;
    @InjectView(R.id.feedback_submit)
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_act);

        // Must come after setContentView, because the fields are looked up in that layout.
        ViewInjector.inject(this);

        setToolbarTitle("意见反馈");
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_submit:
                // Trimming makes text of only spaces count as empty, and it is the trimmed text
                // that gets sent.
                String content = contentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(this, "请输入反馈内容");
                } else {
                    // IdentityHashMap compares keys by reference; the two literal keys are
                    // different objects, so both entries are kept.
                    IdentityHashMap<String, String> params = new IdentityHashMap<>();
                    // The token is read from AuthPrefs on each tap and is not checked here.
                    params.put("token", AuthPrefs.getToken(this));
                    params.put("content", content);
                    // The button stays enabled, so each tap sends another request.
                    requestHttpData(ApiConfig.ApiUrls.userFeedbackUrl, REQUEST_FEEDBACK, HttpMethod.POST, params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int requestCode, String data) {
        super.onRequestSuccess(requestCode, data);
        switch (requestCode) {
            case REQUEST_FEEDBACK:
                // Any non-null body is taken as accepted; the body is not parsed here.
                if (data != null) {
                    ToastUtil.show(this, "反馈成功，感谢您的支持");
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
