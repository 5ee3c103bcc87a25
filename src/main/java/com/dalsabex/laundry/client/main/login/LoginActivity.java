/*
 * Runs phone-number login with an SMS code. The code button validates the number and posts it to
 * the send-code endpoint. A successful reply starts a 60-second countdown that locks the button.
 * The login button validates the number and the code, then posts mobile, invite code and code
 * together. A return code of 0 stores the token and finishes the screen. Both requests share one
 * onRequestSuccess, which tells them apart by request code.
 */
package com.dalsabex.laundry.client.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.utils.FileUtils;
import com.common.utils.ToastUtil;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.base.WebViewActivity;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.Competition;
import com.dalsabex.laundry.client.network.entity.DetailInfo;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.util.KeyboardUtil;
import com.dalsabex.laundry.client.util.PhoneValidator;

import java.util.IdentityHashMap;

public class LoginActivity extends ToolBarActivity implements View.OnClickListener {

    private static final int REQUEST_SEND_CODE = 1;
    private static final int REQUEST_LOGIN = 2;
    private String phone;
    private String verifyCode;
    private TextView codeButton;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText inviteInput;
    private CountDownTimer countDownTimer;
    private String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_act);
        initViews();
    }

    private void initViews() {
        setToolbarTitle("登录");

        phoneInput = (EditText) findViewById(R.id.login_put_num);
        codeInput = (EditText) findViewById(R.id.login_code_verify);
        codeButton = (TextView) findViewById(R.id.gain_verify_code);
        inviteInput = (EditText) findViewById(R.id.login_code_invite);

        ImageView leftButton = (ImageView) findViewById(R.id.left_button);
        TextView loginButton = (TextView) findViewById(R.id.login_bt);
        TextView protocolView = (TextView) findViewById(R.id.person_protocol);

        // Click listeners are attached only if all four views are found; if any is missing, none
        // of them respond.
        if (codeButton != null && loginButton != null && leftButton != null && protocolView != null) {
            codeButton.setOnClickListener(this);
            loginButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            protocolView.setOnClickListener(this);
        }

        // Runs for 60 s with a tick every 1 s. It is only created here and is started from the
        // send-code response, not from the click itself.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left by integer division, e.g. 59400 ms shows 59.
                long s = millisUntilFinished / 1000;
                codeButton.setEnabled(false);
                codeButton.setText(s + "秒");
            }

            @Override
            public void onFinish() {
                // The button is enabled again only if the phone field still has text. Otherwise it
                // stays disabled with the retry caption.
                if (!TextUtils.isEmpty(phoneInput.getText())) {
                    codeButton.setEnabled(true);
                }
                codeButton.setText("重新获取");
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.gain_verify_code:
                // The untrimmed field text is stored in phone and later sent as the mobile value.
                phone = phoneInput.getText().toString();
                if (checkPhone(phone)) {
                    sendVerifyCode(phone);
                }
                break;
            case R.id.login_bt:
                verifyCode = codeInput.getText().toString();
                phone = phoneInput.getText().toString();
                inviteCode = inviteInput.getText().toString();
                if (checkPhone(phone)) {
                    // The phone is checked first, so an empty code only triggers its own toast
                    // once the number passes.
                    if (!TextUtils.isEmpty(verifyCode)) {
                        submitLogin();
                    } else {
                        ToastUtil.show(this, "请输入验证码");
                    }
                }
                break;
            case R.id.person_protocol:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("URL", ApiConfig.ApiUrls.agreementUrl);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;

        }
    }

    private void submitLogin() {
        IdentityHashMap<String, String> loginValuesMap = new IdentityHashMap<>();
        loginValuesMap.put("mobile", phone);
        // The invite code is always sent: as an empty string when the field is blank, otherwise as
        // typed.
        if (TextUtils.isEmpty(inviteCode)) {
            loginValuesMap.put("inviteCode", "");
        } else {
            loginValuesMap.put("inviteCode", inviteCode);
        }
        loginValuesMap.put("code", verifyCode);
        requestHttpData(ApiConfig.ApiUrls.userLoginUrl, REQUEST_LOGIN, FProtocol.HttpMethod.POST, loginValuesMap);
    }

    private boolean checkPhone(String phoneno) {
        boolean result = false;
        // The checks run in order and stop at the first failure: blank after trimming, then first
        // character not '1', then trimmed length not 11, then PhoneValidator. The first-character
        // check runs only on a non-empty string, so substring(0, 1) always has a character.
        // PhoneValidator receives the raw, untrimmed text.
        if (FileUtils.isEmpty(phoneno.trim())) {
            ToastUtil.show(this, "请输入手机号!");
        } else if (!"1".equals(phoneno.trim().substring(0, 1))) {
            ToastUtil.show(this, "请输入正确手机号");
        } else if (phoneno.trim().length() != 11) {
            ToastUtil.show(this, "请输入正确手机号");
        } else if (!PhoneValidator.isValid(phoneno)) {
            ToastUtil.show(this, "请输入正确手机号");
        } else {
            result = true;
        }
        return result;
    }

    private void sendVerifyCode(String phone) {
        IdentityHashMap<String, String> nameValuePairs = new IdentityHashMap<String, String>();
        nameValuePairs.put("mobile", phone);
        requestHttpData(ApiConfig.ApiUrls.sendCodeUrl, REQUEST_SEND_CODE, FProtocol.HttpMethod.POST, nameValuePairs);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String result) {
        switch (requestCode) {
            case REQUEST_SEND_CODE:
                if (result != null) {
                    DetailInfo resp = ResponseParser.parseDetailInfo(result);
                    if (resp != null) {
                        if (resp.getRetCode() == 0) {
                            // The countdown starts only after the server accepts the send. A
                            // failed send shows the server's message and leaves the button usable.
                            countDownTimer.start();
                        } else {
                            ToastUtil.show(this, resp.getMessage());
                        }
                    }
                }
                break;
            case REQUEST_LOGIN:
                if (result != null) {
                    Competition loginResult = ResponseParser.parseCompetition(result);
                    if (loginResult.getRetCode() == 0) {
                        // The token is saved along with the separate token flag before the screen
                        // closes, so hasToken sees the login at once.
                        AuthPrefs.saveToken(this, loginResult.getToken());
                        AuthPrefs.saveTokenFlag(this, true);
                        finish();
                    } else if (loginResult.getRetCode() == 1) {
                        ToastUtil.show(this, loginResult.getMessage());
                    } else {
                        ToastUtil.show(this, loginResult.getMessage());
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching the views after the activity is gone.
        countDownTimer.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches no child view consumed, so tapping empty
        // space hides the keyboard.
        KeyboardUtil.hideKeyboard(this);
        return super.onTouchEvent(event);
    }
}
