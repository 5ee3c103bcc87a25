/*
 * Lets the user type a remark and returns it to the calling activity as a result. A TextWatcher on
 * the input refreshes a "length/50" counter on each change and keeps the latest Editable. The
 * submit button returns RESULT_OK with that text under EXTRA_REMARKS_INFO, or an empty string when
 * nothing was typed, and the back button finishes without setting a result.
 */
package com.dalsabex.laundry.client.store.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.util.ViewInjector;

public class RemarksActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * Key of the remark string in the result Intent; the submit path always puts it, whether or
     * not it is empty.
     */
    public static final String EXTRA_REMARKS_INFO = "remarks_info";

    @InjectView(id = R.id.remarks_content)
    private EditText remarksContent;
    @InjectView(id = R.id.remarks_button)
    private TextView submitButton;
    @InjectView(id = R.id.remarks_edit_max_num)
    private TextView maxNumText;
    @InjectView(id = R.id.left_button)
    private ImageView backButton;
    /**
     * Stays null until the first edit, and onClick treats null the same as empty text.
     */
    private Editable remarksEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remarks_act);
        ViewInjector.inject(this);
        // initView dereferences the injected view fields, so it has to run after
        // ViewInjector.inject.
        initView();
    }

    private void initView() {
        setToolbarTitle("添加备注");
        remarksContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole current text, so typing "abc" shows "3/50"; this code only
                // displays the count and does not cut the input at 50.
                maxNumText.setText(s.length() + "/50");
            }

            @Override
            public void afterTextChanged(Editable s) {
                remarksEditable = s;
            }
        });
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remarks_button:
                Intent intent = new Intent();
        if (remarksEditable != null && !TextUtils.isEmpty(remarksEditable.toString())) {
            intent.putExtra(EXTRA_REMARKS_INFO, remarksEditable.toString());
        }else{
            intent.putExtra(EXTRA_REMARKS_INFO,"");
        }
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.left_button:
                // There is no setResult call on this path, so the caller gets Android's default
                // RESULT_CANCELED and no remark extra.
                finish();
                break;
            default:
                break;
        }
    }
}
