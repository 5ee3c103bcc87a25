/*
 * Collects an order review — a star rating, at most one quick tag and free text — and posts it for
 * the order id passed in the intent. initView wires the tag layouts, buttons, text watcher and
 * rating listener. These only update selectedTag, contentText, rating and ratingFromUser until the
 * confirm button builds the request from them. A reply with data shows a toast and closes the
 * screen.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

public class GoEvaluateActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * This is the only request code this screen sends, and onRequestSuccess reacts only to it.
     */
    private static final int REQUEST_SUBMIT = 1;

    @InjectView(R.id.confirm_button)
    private TextView confirmButton;
    @InjectView(R.id.rating_bar_evaluate)
    private RatingBar ratingBar;
    @InjectView(R.id.ll_completely_no_damage)
    private LinearLayout noDamageLayout;
    @InjectView(R.id.ll_highly_period)
    private LinearLayout highlyPeriodLayout;
    @InjectView(R.id.ll_ardent)
    private LinearLayout ardentLayout;
    @InjectView(R.id.ll_price_good)
    private LinearLayout priceGoodLayout;
    @InjectView(R.id.evaluate_content)
    private EditText contentInput;
    @InjectView(R.id.evaluate_edit_max_num)
    private TextView maxNumText;

    @InjectView(R.id.completely_no_damage)
    private TextView noDamageText;
    @InjectView(R.id.highly_period)
    private TextView highlyPeriodText;
    @InjectView(R.id.ardent)
    private TextView ardentText;
    @InjectView(R.id.price_good)
    private TextView priceGoodText;

    @InjectView(R.id.rating_num)
    private TextView ratingNumText;

    @InjectView(R.id.left_button)
    private ImageView backButton;

    /**
     * This is the input's Editable, kept from the last edit and read as a string only on submit.
     * It is null until the user types.
     */
    private Editable contentText;
    /**
     * This holds the label of the one selected tag, or null when none is selected.
     */
    private String selectedTag;
    private String orderId;
    /**
     * This is the last rating the bar reported; it is sent only when ratingFromUser is true.
     */
    private float rating;
    /**
     * This records whether the latest rating change came from the user; while it is false, submit
     * sends 5.0 instead of rating.
     */
    private boolean ratingFromUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_evaluate_act);

        ViewInjector.inject(this);

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        initView();
    }

    private void initView() {
        setToolbarTitle("发表评价");
        noDamageLayout.setOnClickListener(this);
        highlyPeriodLayout.setOnClickListener(this);
        ardentLayout.setOnClickListener(this);
        priceGoodLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter shows the current length against 50; for example, 20 characters show
                // "20/50".
                maxNumText.setText(charSequence.length() + "/50");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                contentText = editable;
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The flag is recorded for every change, whether it came from a touch or from
                // setRating.
                ratingFromUser = b;
                // a rating of zero is raised to the minimum of one star
                if (v == 0) {
                    rating = Float.parseFloat("1.0");
                    ratingNumText.setText("1.0");
                    ratingBar.setRating(Float.parseFloat("1.0"));
                    // setRating runs this listener again with fromUser false; the clamp belongs
                    // to the user's change
                    ratingFromUser = b;
                } else {
                    rating = v;
                    // The value is shown as the float's string, so 3.5 becomes "3.5".
                    ratingNumText.setText(v + "");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                finish();
                break;
            // The tags act as a single choice. Tapping the selected tag clears it and selectedTag;
            // tapping another tag selects it, takes its label and deselects the other three. The
            // next three cases follow the same pattern.
            case R.id.ll_completely_no_damage:
                if (noDamageLayout.isSelected()) {
                    noDamageLayout.setSelected(false);
                    selectedTag = null;
                } else {
                    noDamageLayout.setSelected(true);
                    selectedTag = noDamageText.getText().toString();
                }
                highlyPeriodLayout.setSelected(false);
                ardentLayout.setSelected(false);
                priceGoodLayout.setSelected(false);
                break;
            case R.id.ll_highly_period:
                if (highlyPeriodLayout.isSelected()) {
                    highlyPeriodLayout.setSelected(false);
                    selectedTag = null;
                } else {
                    highlyPeriodLayout.setSelected(true);
                    selectedTag = highlyPeriodText.getText().toString();
                }
                noDamageLayout.setSelected(false);
                ardentLayout.setSelected(false);
                priceGoodLayout.setSelected(false);
                break;
            case R.id.ll_ardent:
                if (ardentLayout.isSelected()) {
                    ardentLayout.setSelected(false);
                    selectedTag = null;
                } else {
                    ardentLayout.setSelected(true);
                    selectedTag = ardentText.getText().toString();
                }
                noDamageLayout.setSelected(false);
                highlyPeriodLayout.setSelected(false);
                priceGoodLayout.setSelected(false);
                break;
            case R.id.ll_price_good:
                if (priceGoodLayout.isSelected()) {
                    priceGoodLayout.setSelected(false);
                    selectedTag = null;
                } else {
                    priceGoodLayout.setSelected(true);
                    selectedTag = priceGoodText.getText().toString();
                }
                noDamageLayout.setSelected(false);
                highlyPeriodLayout.setSelected(false);
                ardentLayout.setSelected(false);
                break;
            case R.id.confirm_button:
                String result;
                // With no tag, the trimmed content alone is sent, or an empty string if nothing
                // was typed. Otherwise the tag label is put directly in front with no separator;
                // for example, tag "A" and typed " good " give "Agood".
                if (selectedTag == null || TextUtils.isEmpty(selectedTag)) {
                    result = contentText != null ? contentText.toString().trim() : "";
                    selectedTag = "";
                } else {
                    if (contentText != null) {
                        result = selectedTag + contentText.toString().trim();
                    } else {
                        result = selectedTag;
                    }
                }
                IdentityHashMap<String, String> params = new IdentityHashMap<>();
                params.put("token", AuthPrefs.getToken(this));
                // A rating the user never changed, or whose last change did not come from the
                // user, is sent as 5.0.
                if (ratingFromUser) {
                    params.put("grade", rating + "");
                } else {
                    params.put("grade", 5.0 + "");
                }
                params.put("user_content", result);
                params.put("orderid", orderId);
                requestHttpData(ApiConfig.ApiUrls.evaluateUrl, REQUEST_SUBMIT, HttpMethod.POST, params);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int requestCode, String data) {
        super.onRequestSuccess(requestCode, data);
        switch (requestCode) {
            case REQUEST_SUBMIT:
                // Only a reply with data closes the screen; a null reply leaves it open.
                if (data != null) {
                    ToastUtil.show(this, "评论成功");
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
