/*
 * Shows a splash screen for two seconds while starting location updates. After the delay it opens
 * MainActivity if the guide has been seen, otherwise GuideActivity, and finishes. The location
 * callback writes city, province, coordinates and region codes through SpUtil under the keys
 * declared here. HomeFragment reads and writes the same "curCity" and "curprovince" names.
 */
package com.dalsabex.laundry.client.launcher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.util.GuidePrefs;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.main.MainActivity;

public class LauncherActivity extends Activity implements AMapLocationListener {

    public static final String LAUNCHER_IMAGE = "launcher.png";
    /**
     * KEY_CITY and KEY_PROVINCE must stay equal to the "curCity" and "curprovince" literals
     * HomeFragment uses for the same stored values.
     */
    public static final String KEY_CITY = "curCity";
    public static final String KEY_PROVINCE = "curprovince";
    public static final String KEY_LATITUDE = "curLatitude";
    public static final String KEY_LONGITUDE = "curLongitude";
    private static final long SPLASH_DELAY_MS = 2000;
    private AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_act);

        // Navigation does not wait for the location callback, so the next screen may read these
        // keys before a result is stored; a result after the splash is destroyed is not stored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean guideSeen = GuidePrefs.isGuideSeen(LauncherActivity.this);
                //判断是否第一次进入
                if (guideSeen) {
                    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                    finish();
                }else {
                    startActivity(new Intent(LauncherActivity.this, GuideActivity.class));
                    finish();
                }
            }
        }, SPLASH_DELAY_MS);
        // Set up the same way as HomeFragment.initLocation, with this activity as the listener.
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.a(10000);
        locationClient.setLocationOption(locationOption);
        locationClient.a();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//侦听keyBack按键按下
        // Back presses return false without reaching the superclass handler; every other key goes
        // to it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//是否为返回键被按
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // h() runs on the client when the activity is destroyed, which follows the finish() in the
        // delayed navigation.
        locationClient.h();
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // When d() is 0 the six values are stored as strings, e.g. a latitude of 31.23 becomes
        // "31.23", and b() is called on the client; any other result writes empty strings to all
        // six keys, so values from an earlier run are not left behind.
        if (null != loc) {
            //解析定位结果
            if (loc.d() == 0) {
                String city = loc.j();//城市信息
                String province = loc.i();
                String cityCode = loc.l();
                String adCode = loc.m();
                SpUtil.putString(this, KEY_CITY, city);
                SpUtil.putString(this, KEY_PROVINCE, province);
                SpUtil.putString(this, KEY_LATITUDE, String.valueOf(loc.getLatitude()));
                SpUtil.putString(this, KEY_LONGITUDE, String.valueOf(loc.getLongitude()));
                SpUtil.putString(this, "cityCode", cityCode);
                SpUtil.putString(this, "adCode", adCode);
                locationClient.b();
                Log.e("AmapError", "location:" + loc.j() + loc.getLatitude() + loc.getLongitude());
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:" + loc.d() + ", errInfo:" + loc.e());
                SpUtil.putString(this, KEY_CITY, "");
                SpUtil.putString(this, KEY_LATITUDE, "");
                SpUtil.putString(this, KEY_LONGITUDE, "");
                SpUtil.putString(this, "cityCode", "");
                SpUtil.putString(this, "adCode", "");
                SpUtil.putString(this, KEY_PROVINCE, "");
            }
        }
    }
}
