/*
 * Shows a small menu with two rows and a back button: one row opens the feedback form, the other
 * opens the common-questions page in a WebViewActivity at ApiConfig.ApiUrls.cjwtUrl.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.base.WebViewActivity;
import com.dalsabex.laundry.client.home.ui.FeedbackActivity;
import com.dalsabex.laundry.client.network.ApiConfig;

public class PersonFeedbackActivity extends ToolBarActivity implements View.OnClickListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_feedback_act);
        initViews();
    }

    private void initViews()
    {
        setToolbarTitle("服务反馈");
        RelativeLayout rl_feedback = (RelativeLayout)findViewById(R.id.rl_person_feedback);
        RelativeLayout rl_questions = (RelativeLayout)findViewById(R.id.rl_person_feedback_question);
        ImageView leftButton = (ImageView)findViewById(R.id.left_button);
        // If any of the three views is missing from the layout, no listeners are attached and taps
        // do nothing.
        if (rl_feedback == null || rl_questions == null || leftButton == null)
        {
            return;
        }
        rl_feedback.setOnClickListener(this);
        rl_questions.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_person_feedback:
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_person_feedback_question:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                // WebViewActivity receives the page address under "URL" and the toolbar title
                // under "title".
                intent1.putExtra("URL", ApiConfig.ApiUrls.cjwtUrl);
                intent1.putExtra("title", "常见问题");
                startActivity(intent1);
                break;
            case R.id.left_button:
                finish();
                break;
        }
    }
}
