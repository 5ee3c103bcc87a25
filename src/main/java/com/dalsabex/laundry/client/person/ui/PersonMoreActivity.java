/*
 * Runs the "更多服务" (more services) screen: the back arrow closes it, the agreement row opens the
 * user agreement in WebViewActivity through its "URL" and "title" extras, and log-off clears the
 * stored token before closing.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.base.WebViewActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;

/**
 * 更多服务页面
 */

public class PersonMoreActivity extends ToolBarActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_more_act);

		setupViews();
	}

	private void setupViews() {
		setToolbarTitle("更多服务");
		RelativeLayout protocol = (RelativeLayout) findViewById(R.id.rl_person_more_protocol);
		ImageView backButton = (ImageView) findViewById(R.id.left_button);
		TextView logOffBtn = (TextView) findViewById(R.id.log_off);
		// If any of the three views is missing from the layout, none of them gets a listener, so
		// the screen shows but no tap does anything.
		if (protocol == null || logOffBtn == null || backButton == null) {
			return;
		}
		protocol.setOnClickListener(this);
		logOffBtn.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_button:
				finish();
				break;
			case R.id.rl_person_more_protocol:
				Intent agreementIntent = new Intent(this, WebViewActivity.class);
				agreementIntent.putExtra("URL", ApiConfig.ApiUrls.agreementUrl);
				agreementIntent.putExtra("title", "用户协议");
				startActivity(agreementIntent);
				break;
			case R.id.log_off:
				// The token is cleared before finish, so when PersonalFragment resumes,
				// AuthPrefs.hasToken is false and it shows the logged-out placeholders.
				AuthPrefs.clearToken(PersonMoreActivity.this);
				finish();
				break;
			default:
				break;
		}
	}
}
