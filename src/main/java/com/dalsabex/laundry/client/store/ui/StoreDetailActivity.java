/*
 * Shows one store's details and lets the user favourite it, call it, comment on it, see its
 * location and start an order. onCreate registers the activity with ActivityStack, reads storeId
 * and requests the detail, adding the token when one is saved. The REQUEST_DETAIL response fills
 * the views and sets storeInfo, lat, lng, storeNameText and address, which the click handlers read
 * later. Favouriting and ordering send further requests, and onRequestSuccess routes their
 * responses by request code. Ordering fetches the user's saved addresses first, then opens
 * AppointmentOrderActivity with the entry matching the saved city, or offers NewAddressActivity
 * when none matches.
 */
package com.dalsabex.laundry.client.store.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.main.login.LoginActivity;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.AccountInfo;
import com.dalsabex.laundry.client.network.entity.OftenAddressEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.ui.NewAddressActivity;
import com.dalsabex.laundry.client.store.adapter.StoreDetailAdapter;
import com.dalsabex.laundry.client.util.ActivityStack;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ViewInjector;
import com.dalsabex.laundry.client.view.WrapHeightListView;

import java.util.IdentityHashMap;
import java.util.List;

public class StoreDetailActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * Sent as the "from" extra when this screen sends the user to NewAddressActivity because no
     * address matched the current city.
     */
    public static final int ADDRESS_FROM_STORE = 5;
    /**
     * Request codes that route responses in onRequestSuccess; only REQUEST_DETAIL gets error
     * handling beyond the base class.
     */
    private static final int REQUEST_DETAIL = 1;
    private static final int REQUEST_COLLECT = 2;
    private static final int REQUEST_CANCEL_COLLECT = 3;
    private static final int REQUEST_OFTEN_ADDRESS = 4;
    @InjectView(id = R.id.store_detail_img)
    private SimpleDraweeView storeImage;
    @InjectView(id = R.id.store_name)
    private TextView storeName;
    @InjectView(id = R.id.store_location_img)
    private ImageView locationButton;
    @InjectView(id = R.id.rating_bar_store_detail)
    private RatingBar ratingBar;
    @InjectView(id = R.id.collect_star_info)
    private TextView ratingText;
    @InjectView(id = R.id.store_detail_evaluate)
    private TextView evaluateButton;
    @InjectView(id = R.id.store_detail_wash)
    private WrapHeightListView washList;
    @InjectView(id = R.id.scrollview)
    private ScrollView scrollView;
    @InjectView(id = R.id.store_detail_collect)
    private TextView collectButton;
    @InjectView(id = R.id.store_detail_phone)
    private TextView phoneButton;
    @InjectView(id = R.id.now_order)
    private TextView orderButton;
    @InjectView(id = R.id.left_button)
    private ImageView backButton;
    @InjectView(id = R.id.loading_txt_empty)
    private TextView emptyText;
    /**
     * Read from the launching Intent and sent as "id" in every detail request.
     */
    private String storeId;
    /**
     * Null until a REQUEST_DETAIL response parses. The comment, phone, order and favourite
     * handlers dereference it, so they assume the detail has loaded.
     */
    private AccountInfo storeInfo;
    private String lng;
    private String lat;
    private String storeNameText;
    private String address;
    /**
     * Nothing in this class changes it, so it stays 0. collectStore compares its argument with it:
     * collectStore(0) is equal and cancels the favourite, while collectStore(1) differs and adds
     * it.
     */
    private int collectStatus = 0;
    /**
     * One-shot flag for the layout listener added after the detail loads; it is cleared on the
     * first scroll to the top.
     */
    private boolean needScrollTop = true;
    /**
     * Set by the address loop in REQUEST_OFTEN_ADDRESS, and it keeps its value between address
     * checks.
     */
    private boolean hasAddress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_detail_act);
        ActivityStack.INSTANCE.pushFifth(this);
        ViewInjector.inject(this);
        storeId = getIntent().getStringExtra("storeId");
        // A signed-out user still gets the detail; the request then carries only the store id.
        if (AuthPrefs.hasToken(this)) {
            requestDetail(true);
        } else {
            requestDetail(false);
        }
        initView();
    }

    /**
     * The response arrives in onRequestSuccess as REQUEST_DETAIL, or in onRequestError, which
     * shows RETRY.
     */
    private void requestDetail(boolean hasToken) {
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        params.put("id", storeId);
        if (hasToken) {
            params.put("token", AuthPrefs.getToken(this));
        }
        requestHttpData(ApiConfig.ApiUrls.merchantDetailUrl, REQUEST_DETAIL, FProtocol.HttpMethod.POST, params);
    }

    private void initView() {
        setToolbarTitle("商家详情");
        setLoadingClickListener(this);
        // LOADING stays until the detail response switches the state to GONE, EMPTY or RETRY.
        setLoadingStatus(BaseActivity.LoadingStatus.LOADING);
        locationButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        evaluateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String jsonString) {
        super.onRequestSuccess(requestCode, jsonString);
        switch (requestCode) {
            case REQUEST_DETAIL:
                if (jsonString != null) {
                    // The loading state is hidden before the null check. A response that parses to
                    // null then shows EMPTY with the no-services message.
                    storeInfo = ResponseParser.parseAccountInfo(jsonString);
                    setLoadingStatus(BaseActivity.LoadingStatus.GONE);
                    if (storeInfo != null) {
                        address = storeInfo.getAddress();
                        storeNameText = storeInfo.getStoreName();
                        lat = storeInfo.getLatitude();
                        lng = storeInfo.getLongitude();
                        String shopType = storeInfo.getShopType();
                        if (storeInfo.getImageUrl() != null) {
                            // getImageUrl() is appended to baseUrl, so the value is used as a path
                            // relative to the API base.
                            Uri uri = Uri.parse(ApiConfig.ApiUrls.baseUrl + storeInfo.getImageUrl());
                            storeImage.setImageURI(uri);
                        }

                        if (storeInfo.getStoreName() != null) {
                            storeName.setText(storeInfo.getStoreName());
                        }
                        // shopType must be non-null. When it equals "1", the rating is pinned
                        // at 5.0 and getScore() is ignored. Otherwise getScore() must parse as a float.
                        if (shopType.equals("1")) {
                            ratingBar.setRating(Float.parseFloat("5.0"));
                            ratingText.setText("5.0");
                        } else {
                            if (storeInfo.getScore() != null) {
                                ratingBar.setRating(Float.parseFloat(storeInfo.getScore()));
                                ratingText.setText(storeInfo.getScore());
                            }
                        }
                        if (storeInfo.getCommentCount() != null) {
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            builder.append("评论( " + storeInfo.getCommentCount() + " )");
                            // highlight the comment count; the span end depends on its number of digits
                            if (Integer.parseInt(storeInfo.getCommentCount()) > 0 && Integer.parseInt(storeInfo.getCommentCount()) < 10) {
                                // Trace for a count of 7: the text is "评论( 7 )", with indexes 0 to
                                // 6, and span 3 to 5 colours " 7", the space plus the digit. For
                                // 42, span 3 to 6 colours " 42", and each extra digit moves the
                                // end by one.
                                builder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange_color)), 3, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else if (Integer.parseInt(storeInfo.getCommentCount()) >= 10 && Integer.parseInt(storeInfo.getCommentCount()) < 100) {
                                builder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange_color)), 3, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else if (Integer.parseInt(storeInfo.getCommentCount()) >= 100 && Integer.parseInt(storeInfo.getCommentCount()) < 1000) {
                                builder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange_color)), 3, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else if (Integer.parseInt(storeInfo.getCommentCount()) >= 1000 && Integer.parseInt(storeInfo.getCommentCount()) < 10000) {
                                builder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange_color)), 3, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else if (Integer.parseInt(storeInfo.getCommentCount()) >= 10000 && Integer.parseInt(storeInfo.getCommentCount()) < 100000) {
                                builder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange_color)), 3, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            // Counts of 0, negative counts and counts of 100000 or more get no
                            // span. getCommentCount() must parse as an int, or parseInt throws.
                            evaluateButton.setText(builder);
                        }
                        // Only a collect status of 1 selects the button; onClick reads that
                        // selected state to choose between favouriting and cancelling.
                        if (storeInfo.getCollectStatus() == 1) {
                            collectButton.setSelected(true);
                        } else {
                            collectButton.setSelected(false);
                        }

                        // Only status "1" attaches the click listener. For any other status, the
                        // order button gets no listener from this class.
                        if (storeInfo.getStatus().equals("1")) {
                            orderButton.setBackgroundColor(getResources().getColor(R.color.base_color));
                            orderButton.setText("预约下单");
                            orderButton.setOnClickListener(this);
                        } else {
                            orderButton.setBackgroundColor(getResources().getColor(R.color.comminute_line));
                            orderButton.setText("商家休息中");
                        }

                        // Without service groups, the EMPTY state shows the no-services message in
                        // emptyText.
                        if (storeInfo.getServiceGroups() != null && storeInfo.getServiceGroups().size() > 0) {
                            StoreDetailAdapter storeAdapter = new StoreDetailAdapter(StoreDetailActivity.this, storeInfo.getServiceGroups());
                            washList.setAdapter(storeAdapter);
                        } else {
                            setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
                            emptyText.setText("这个店家还没有服务项目");
                        }
                        // scroll back to the top once after the list has been laid out
                        washList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener stays registered and fires on every global layout;
                                // the flag makes only the first call scroll.
                                if (needScrollTop) {
                                    scrollView.scrollTo(0, 0);
                                    needScrollTop = false;
                                }

                            }
                        });

                    } else {
                        setLoadingStatus(BaseActivity.LoadingStatus.EMPTY);
                        emptyText.setText("这个店家还没有服务项目");
                    }
                }
                break;
            case REQUEST_COLLECT:
                // Neither favourite response is parsed; the toast and the selected state follow
                // from the request code alone.
                ToastUtil.show(StoreDetailActivity.this, "收藏成功");
                collectButton.setSelected(true);
                break;
            case REQUEST_CANCEL_COLLECT:
                ToastUtil.show(StoreDetailActivity.this, "取消收藏成功");
                collectButton.setSelected(false);
                break;
            case REQUEST_OFTEN_ADDRESS:
                if (jsonString != null) {
                    List<OftenAddressEntities> addressEntities = ResponseParser.parseAddressList(jsonString);
                    // A list that fails to parse ends the flow with no dialog and no navigation.
                    if (addressEntities == null) {
                        return;
                    } else {
                        OftenAddressEntities matchedAddress = null;
                        String city = SpUtil.getString(this, "curCity");
                        // Picks the first entry whose getCity() equals the saved "curCity". Each
                        // non-matching entry resets hasAddress, and break keeps a match from being
                        // overwritten.
                        for (OftenAddressEntities address : addressEntities) {
                            // getCity() must be non-null on each entry reached, since equals is
                            // called on it. A null "curCity" simply matches nothing.
                            if (address.getCity().equals(city)) {
                                matchedAddress = address;
                                hasAddress = true;
                                break;
                            }else{
                                hasAddress = false;
                            }
                        }
                        // With an empty list the loop does not run, so hasAddress keeps its value
                        // from the previous check, which is false the first time, and this dialog
                        // shows. The size check below fails only when an earlier check left
                        // hasAddress true and this list is empty.
                        if (!hasAddress) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setMessage("请先设置收货地址");
                            dialog.setNegativeButton("取消", null);
                            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(StoreDetailActivity.this, NewAddressActivity.class);
                                    intent.putExtra("from", ADDRESS_FROM_STORE);
                                    // The store's getStoreId() is written to "merId" before leaving, the
                                    // same key the order path writes.
                                    SpUtil.putString(StoreDetailActivity.this, "merId", storeInfo.getStoreId());
                                    startActivity(intent);
                                }
                            });
                            dialog.create().show();
                        } else {
                            if (addressEntities.size() > 0) {
                                // In this branch matchedAddress is always set. Over a non-empty
                                // list, the loop either breaks on a match or leaves hasAddress
                                // false after the last entry.
                                Intent intent = new Intent(this, AppointmentOrderActivity.class);
                                // The matched entry goes along as "oftenData", and the store's getStoreId()
                                // is passed both as an extra and in SpUtil under "merId".
                                intent.putExtra("merId", storeInfo.getStoreId());
                                intent.putExtra("oftenData", matchedAddress);
                                SpUtil.putString(this, "merId", storeInfo.getStoreId());
                                startActivity(intent);
                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                                dialog.setMessage("请先设置收货地址");
                                dialog.setNegativeButton("取消", null);
                                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Unlike the first dialog, this one starts
                                        // NewAddressActivity without the "from" extra and writes
                                        // no "merId".
                                        startActivity(new Intent(StoreDetailActivity.this, NewAddressActivity.class));
                                    }
                                });
                                dialog.create().show();
                            }

                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.loading_layout:
                // The retry re-reads the token state, so a user who has signed in since gets the
                // request that carries the token. LOADING is set after sending, and the response
                // then replaces it.
                requestDetail(AuthPrefs.hasToken(this));
                setLoadingStatus(BaseActivity.LoadingStatus.LOADING);
                break;
            case R.id.store_detail_evaluate:
                Intent publishIntent = new Intent(this, PublishCommentActivity.class);
                publishIntent.putExtra("storeId", storeInfo.getStoreId());
                startActivity(publishIntent);
                break;
            case R.id.now_order:
                // This case can only be reached after a status "1" detail response attached the
                // listener. Signed-out users get the login dialog instead of the address check.
                if (AuthPrefs.hasToken(this)) {
                    checkOrderAddress();
                } else {
                    showLoginDialog();
                }

                break;
            case R.id.store_location_img:
                Intent intent = new Intent(this, StoreLocationActivity.class);
                // lat, lng, storeNameText and address come from the last detail response and are
                // null before one arrives.
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("storeName", storeNameText);
                intent.putExtra("address", address);
                startActivity(intent);
                break;

            case R.id.store_detail_collect:
                if (AuthPrefs.hasToken(this)) {
                    // For a selected button, collectStore(collectStatus) is collectStore(0), which
                    // cancels; for an unselected one, collectStore(1) favourites. Both paths need
                    // a token, otherwise the login dialog shows.
                    if (collectButton.isSelected()) {
                        collectStore(collectStatus);
                    } else {
                        collectStore(1);
                    }
                } else {
                    showLoginDialog();
                }

                break;
            case R.id.store_detail_phone:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                // The dialog shows getTel(), and the confirm button passes the same value to
                // callPhone.
                dialog.setMessage("确定拨打电话" + storeInfo.getTel() + "吗？");
                dialog.setNegativeButton("取消", null);
                dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callPhone(storeInfo.getTel());
                    }
                });
                dialog.create().show();

                break;
            default:
                break;
        }
    }

    /**
     * Sends the token and the store id as "mid" to one of two endpoints, chosen by comparing
     * currentCollect with collectStatus. The response lands in REQUEST_COLLECT or
     * REQUEST_CANCEL_COLLECT.
     */
    private void collectStore(int currentCollect) {
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        params.put("token", AuthPrefs.getToken(this));
        params.put("mid", storeInfo.getStoreId());
        if (currentCollect == collectStatus) {
            requestHttpData(ApiConfig.ApiUrls.cancelFavoriteAltUrl, REQUEST_CANCEL_COLLECT, FProtocol.HttpMethod.POST, params);
        } else {
            requestHttpData(ApiConfig.ApiUrls.favoriteUrl, REQUEST_COLLECT, FProtocol.HttpMethod.POST, params);
        }
    }

    @Override
    public void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String data) {
        super.onRequestError(requestCode, responseStatus, data);
        switch (requestCode) {
            // Only the detail request shows RETRY. A tap on the loading layout reaches onClick,
            // which requests the detail again.
            case REQUEST_DETAIL:
                setLoadingStatus(BaseActivity.LoadingStatus.RETRY);
                break;
            // Favourite and address failures get only the base class handling, so the button state
            // stays as it was.
            default:
                break;
        }
    }

    /**
     * Only the token is sent. The address list comes back as REQUEST_OFTEN_ADDRESS and decides
     * between ordering and address creation.
     */
    private void checkOrderAddress() {
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        params.put("token", AuthPrefs.getToken(this));
        requestHttpData(ApiConfig.ApiUrls.addressUrl, REQUEST_OFTEN_ADDRESS, FProtocol.HttpMethod.POST, params);
    }

    private void showLoginDialog() {
        // Confirming only starts LoginActivity; the negative button just closes the dialog.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("您还尚未登录，请先登录。");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(StoreDetailActivity.this, LoginActivity.class));
            }
        });
        dialog.create().show();
    }
}
