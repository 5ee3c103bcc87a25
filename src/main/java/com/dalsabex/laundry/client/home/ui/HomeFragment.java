/*
 * Shows the home screen: a city label, service tiles that open other screens, and a banner
 * carousel filled from a POST of the current city to the home-list URL. onCreateView starts
 * location updates, reads the city stored under "curCity", wires the views and sends the first
 * request. The reply then either switches the loading view or builds the carousel. The city can
 * change in two ways: the ChangeCityActivity result stores the pick and re-requests at once, while
 * the location callback asks the user first. currentCity, the stored "curCity" and "curprovince"
 * keys and banners are the state these paths share.
 */
package com.dalsabex.laundry.client.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.IndicatorConfiguration;
import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.d;
import cn.lightsky.infiniteindicator.e;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.common.network.FProtocol;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.base.BaseActivity.LoadingStatus;
import com.dalsabex.laundry.client.base.BaseFragment;
import com.dalsabex.laundry.client.base.WebViewActivity;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.ShareResultEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.store.ui.StoreListActivity;
import com.dalsabex.laundry.client.view.BannerViewFactory;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class HomeFragment
    extends BaseFragment
    implements ViewPager.OnPageChangeListener, View.OnClickListener, d, AMapLocationListener {

  private Context context;
  private AMapLocationClient locationClient;
  private String currentCity;
  private TextView cityView;
  private InfiniteIndicator infiniteIndicator;
  /**
   * Request code for the city picker, checked in onActivityResult; HTTP replies are matched by
   * REQUEST_CODE_HOME in the request callbacks instead.
   */
  private static final int REQUEST_CODE_CITY = 233;
  /**
   * Entries from the latest home reply; banner pages are built in this order, so the position a
   * banner click reports indexes straight into this list.
   */
  private List<ShareResultEntities.ShareResult> banners;
  public AMapLocationClientOption locationOption = null;
  private View rootView;
  private static final int REQUEST_CODE_HOME = 1;
  private static final int REQUEST_CODE_EXTRA = 2;

  /**
   * Order matters. context must be set before initLocation and the "curCity" read, because both
   * use it. initViews must run before any callback, since it sets cityView and the loading view
   * that onRequestSuccess and onLocationChanged use.
   */
  @Override public
  @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Fresco.initialize(getActivity());
    rootView = inflater.inflate(R.layout.home_frg, null);
    context = getActivity();
    initLocation();
    currentCity = SpUtil.getString(context, "curCity");
    initViews();
    requestHome();
    return rootView;
  }

  /**
   * Each call builds a new client and option and overwrites both fields, with this fragment as
   * listener in high-accuracy mode; onActivityResult calls h() on the old client before calling
   * this again.
   */
  private void initLocation() {
    //初始化定位
    locationClient = new AMapLocationClient(context);
    locationOption = new AMapLocationClientOption();
    locationClient.setLocationListener(this);
    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    locationOption.a(10000);
    locationClient.setLocationOption(locationOption);
    locationClient.a();  //启动定位
  }

  /**
   * Replies are matched by REQUEST_CODE_HOME in onRequestSuccess and onRequestError.
   */
  private void requestHome() {
    IdentityHashMap<String, String> map = new IdentityHashMap<>();
    // If currentCity is null, String.valueOf sends the text "null", so the request is still posted
    // when no city is stored.
    map.put("city", String.valueOf(currentCity));
    requestHttpData(ApiConfig.ApiUrls.homeListUrl, REQUEST_CODE_HOME, FProtocol.HttpMethod.POST, map);
  }

  private void initViews() {
    // The loading view starts in LOADING; onClick's loading_layout case is what re-posts the
    // request from it.
    setLoadingClickListener(this, rootView);
    setLoadingStatus(LoadingStatus.LOADING);
    cityView = (TextView) rootView.findViewById(R.id.home_frg_city);
    TextView feedback = (TextView) rootView.findViewById(R.id.home_frg_feedback);
    ImageView clothes = (ImageView) rootView.findViewById(R.id.home_frg_clothes);
    ImageView house = (ImageView) rootView.findViewById(R.id.home_frg_house);
    ImageView extravagant = (ImageView) rootView.findViewById(R.id.home_frg_extravagant);
    infiniteIndicator = (InfiniteIndicator) rootView.findViewById(R.id.infinite_anim_circle);
    String city = SpUtil.getString(context, "curCity");
    cityView.setText(city);
    cityView.setOnClickListener(this);
    feedback.setOnClickListener(this);
    clothes.setOnClickListener(this);
    house.setOnClickListener(this);
    extravagant.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    Intent intent;
    switch (v.getId()) {
      // Only this case expects a result; it arrives in onActivityResult with REQUEST_CODE_CITY.
      case R.id.home_frg_city:
        intent = new Intent(context, ChangeCityActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CITY);
        break;
      case R.id.home_frg_feedback:
        intent = new Intent(context, FeedbackActivity.class);
        startActivity(intent);
        break;
      // All three service tiles start the same StoreListActivity with no extras.
      case R.id.home_frg_clothes:
        intent = new Intent(context, StoreListActivity.class);
        startActivity(intent);
        break;
      case R.id.home_frg_house:
        intent = new Intent(context, StoreListActivity.class);
        startActivity(intent);
        break;
      case R.id.home_frg_extravagant:
        intent = new Intent(context, StoreListActivity.class);
        startActivity(intent);
        break;
      case R.id.loading_layout:
        // A retry posts currentCity, which may by now hold a city accepted in the location dialog.
        requestHome();
        setLoadingStatus(LoadingStatus.LOADING);
        break;
    }
  }

  /**
   * A null response is ignored and leaves the loading view showing. A reply without a list shows
   * RETRY, as a failure does. A status of 0 on the first entry is shown as a message dialog whose
   * button only closes it, and no banner is built.
   */
  @Override public void onRequestSuccess(int requestCode, String response) {
    if (requestCode == REQUEST_CODE_HOME) {
      if (null != response) {
        // Loading is hidden first, so a parse failure ends in RETRY and the dialog and banner
        // branches both end with it hidden.
        setLoadingStatus(LoadingStatus.GONE);
        banners = ResponseParser.parseShareResultList(response);
        // Only the first entry's status is checked, so a parsed list needs at least one entry; a
        // status of 0 turns the whole reply into a message.
        if (null == banners) {
          setLoadingStatus(LoadingStatus.RETRY);
        } else if (banners.get(0).getStatus() == 0) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setMessage(banners.get(0).getMessage());
          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            }
          });
          builder.create().show();
        } else {
          // Page i gets the label "A i" and an image URL of baseUrl followed by entry i's image
          // path, e.g. the third entry is labelled "A 2".
          List<e> list = new ArrayList<>();
          for (int i = 0; i < banners.size(); i++) {
            list.add(
                new e("A " + i, ApiConfig.ApiUrls.baseUrl + banners.get(i).getImage(), this));
          }
          // The configuration registers this fragment both as the page-change listener and as the
          // d listener whose a(int, e) below opens a banner's link.
          IndicatorConfiguration configuration = new IndicatorConfiguration.a().a(new BannerViewFactory())
              .c(true)
              .a((ViewPager.OnPageChangeListener) this)
              .a((d) this)
              .a(1)
              .a(IndicatorConfiguration.IndicatorPosition.Center_Bottom)
              .a();
          // The configuration is applied before the pages are set, and b() is called last; a later
          // reply repeats all three calls on the same indicator.
          infiniteIndicator.a(configuration);
          infiniteIndicator.a(list);
          infiniteIndicator.b();
        }
      }
    }
  }

  @Override
  public void onRequestError(int requestCode, FProtocol.NetDataProtocol.ResponseStatus status, String msg) {
    // The superclass handles the error first; only the home request then switches the loading view
    // to RETRY.
    super.onRequestError(requestCode, status, msg);
    switch (requestCode) {
      case REQUEST_CODE_HOME:
        setLoadingStatus(LoadingStatus.RETRY);
        break;
    }
  }

  /**
   * Only an OK city pick with data is handled: label, stored city and province and currentCity
   * take the picked values, location restarts, and the home list is re-posted at once with the
   * same body requestHome would build.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE_CITY && resultCode == Activity.RESULT_OK && null != data) {
      String pickedCity = data.getStringExtra("picked_city");
      String pickedProvince = data.getStringExtra("key_picked_province");
      cityView.setText(pickedCity);
      SpUtil.putString(context, "curCity", pickedCity);
      SpUtil.putString(context, "curprovince", pickedProvince);
      currentCity = pickedCity;
      // h() is called on the current client before initLocation replaces it with a new one.
      locationClient.h();
      initLocation();
      IdentityHashMap<String, String> map = new IdentityHashMap<>();
      map.put("city", pickedCity);
      requestHttpData(ApiConfig.ApiUrls.homeListUrl, REQUEST_CODE_HOME, FProtocol.HttpMethod.POST,
          map);
    }
  }

  /**
   * Empty; this fragment is passed as the page-change listener in onRequestSuccess but takes no
   * action on paging.
   */
  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override public void onPageSelected(int position) {
  }

  @Override public void onPageScrollStateChanged(int position) {
  }

  /**
   * position indexes banners in the order pages were built; a banner with a null or empty URL does
   * nothing on tap, others open WebViewActivity with the URL and a fixed title.
   */
  @Override public void a(int position, e page) {
    Intent intent = new Intent(context, WebViewActivity.class);
    if (!TextUtils.isEmpty(banners.get(position).getUrl())) {
      intent.putExtra("URL", banners.get(position).getUrl());
      intent.putExtra("title", "清新衣坊");
      startActivity(intent);
    }
  }

  @Override public void onPause() {
    super.onPause();
    infiniteIndicator.c();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // h() runs on whichever client initLocation created last.
    locationClient.h();
  }

  private final static String TAG = "AmapError";

  /**
   * 定位监听器回调，每当位置发生变化的时候会进行调用
   */
  @Override public void onLocationChanged(AMapLocation loc) {
    // When d() is 0, the located city is compared with the stored "curCity"; if they differ a
    // dialog offers to switch, and b() is called on the client either way. Other results are only
    // logged.
    if (null != loc) {
      if (loc.d() == 0) {
        String city = loc.j();
        // Declared final so the dialog listener can capture it; city is captured the same way as
        // an effectively final local.
        final String province = loc.i();
        if (!SpUtil.getString(context, "curCity").equals(city)) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setMessage("检测到您当前城市为" + city + ",确定要切换吗？");
          builder.setNegativeButton("取消", null);
          builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {
            // Confirming updates the label, the city a retry posts and the stored city and
            // province only; the home list is not reloaded here.
            @Override public void onClick(DialogInterface dialog, int which) {
              cityView.setText(city);
              currentCity = city;
              SpUtil.putString(context, "curCity", city);
              SpUtil.putString(context, "curprovince", province);
            }
          });
          builder.create().show();
        }
        locationClient.b();
      } else {
        //定位失败
        Log.e(TAG, "location Error, ErrCode:" + loc.d() + ", errInfo:" + loc.e());
      }
    }
  }
}
