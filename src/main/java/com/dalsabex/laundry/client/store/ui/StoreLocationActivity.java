/*
 * Shows one store on a 2D map with its name and address, while location updates for the device
 * keep arriving. onCreate reads the store's string coordinates, name and address from the intent.
 * initMap then configures the map, registers this class as its location source and calls
 * startLocation, which sets up the location client and fills in the labels. activate keeps the
 * map's location listener. On the first fix whose d() is 0, locationListener hands that fix to the
 * listener, moves the camera to the store at zoom 18 and adds a marker there. The lifecycle
 * overrides pass each step on to the map view and the location client.
 */
package com.dalsabex.laundry.client.store.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.common.utils.LogUtil;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.ToolBarActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 地图页
 */
public class StoreLocationActivity extends ToolBarActivity implements
		LocationSource {

	private MapView mapView; // 要展示的地图
	private AMap aMap; // 地图
	private String storeLatitude; // 商家位置
	private String storeLongitude; // 商家位置
	private String storeAddress; // 商家详细地址
	private String storeName; // 商家名称
	private TextView storeNameView; // 商家名称
	private TextView storeAddressView; // 商家详细地址
	/**
	 * Set from each accepted fix. Both start at 0.0, so the first camera move in initMap targets
	 * 0,0 until the first fix moves it to the store.
	 */
	private double currentLatitude; // 当前位置
	private double currentLongitude; // 当前位置
	private ImageView leftButton;// 返回

	public AMapLocationClientOption locationOption = null;
	public AMapLocationClient locationClient = null;
	/**
	 * Guards the one-time camera move and marker. Later fixes only update the current coordinates.
	 */
	private boolean firstLocation = true;// 是否第一次定位
	/**
	 * Set by activate. The first accepted fix is passed to it.
	 */
	private OnLocationChangedListener locationChangedListener = null;

	public AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				// Only a fix whose d() is 0 is used. Any other value is logged with d() and e().
				if (amapLocation.d() == 0) {// 定位成功回调信息，设置相关消息
					amapLocation.b();
					amapLocation.getLatitude(); // 获取纬度
					amapLocation.getLongitude(); // 获取经度
					amapLocation.getAccuracy(); // 获取精度信息
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = new Date(amapLocation.getTime());
					simpleDateFormat.format(date); // 定位时间
					amapLocation.h();
					amapLocation.f();
					amapLocation.i();
					amapLocation.j();
					amapLocation.k();
					amapLocation.p();
					amapLocation.q();
					amapLocation.l();
					amapLocation.m();
					amapLocation.s();
					// These two values are the only part of the fix this class keeps.
					currentLatitude = amapLocation.getLatitude();
					currentLongitude = amapLocation.getLongitude();
					
					if (firstLocation) {
						// Passes the fix to the listener the map gave to activate.
						locationChangedListener.onLocationChanged(amapLocation);
						// The camera goes to the store, not to the device. For example, lat "31.2"
						// and lng "121.4" from the intent become LatLng(31.2, 121.4) at zoom 18.
						aMap.a(CameraUpdateFactory.newLatLngZoom(
								new LatLng(Double.parseDouble(storeLatitude), Double
										.parseDouble(storeLongitude)), 18));// 移动到商家位置
						// The marker uses the icon_gcoding drawable and sits at the same parsed
						// store position as the camera.
						MarkerOptions markerOption = new MarkerOptions();
						markerOption.position(new LatLng(Double.parseDouble(storeLatitude),
								Double.parseDouble(storeLongitude)));
						markerOption.a("当前位置");
						markerOption.b(true);
						markerOption.icon(BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.icon_gcoding)));
						aMap.addMarker(markerOption);
						firstLocation = false;
					}
				} else {
					// 显示错误信息
					Log.e("AmapError", "location Error, ErrCode:"
							+ amapLocation.d() + ", errInfo:"
							+ amapLocation.e());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_location_act);
		// 获取传递过来的数据
		Intent intent = getIntent();
		// Coordinates arrive as strings. They are parsed with Double.parseDouble only when the
		// first accepted fix is handled.
		storeLongitude = intent.getStringExtra("lng");
		storeLatitude = intent.getStringExtra("lat");
		storeAddress = intent.getStringExtra("address");
		storeName = intent.getStringExtra("storeName");
		mapView = (MapView) findViewById(R.id.map);
		storeNameView = (TextView) findViewById(R.id.store_name_location);
		storeAddressView = (TextView) findViewById(R.id.store_address_location);
		leftButton = (ImageView) findViewById(R.id.left_button);

		setToolbarTitle("商家位置");
		// 返回按钮监听
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreLocationActivity.this.finish();
			}
		});

		// Map setup and the location client both depend on finding the map view in the layout.
		if (null != mapView) {
			mapView.a(savedInstanceState);
			locationClient = new AMapLocationClient(this);
			// The listener is set before initMap calls startLocation, so fixes from the first
			// request reach locationListener.
			locationClient.setLocationListener(locationListener);
			initMap(); // 初始化地图
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		aMap = mapView.getMap();
		aMap.k().b(false);
		aMap.k().d(true);
		// Registering this class makes the map call activate with its listener. locationListener
		// forwards the first fix to that listener.
		aMap.setLocationSource(this); // 设置定位监听
		aMap.b(true);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.my_location));
		myLocationStyle.a(android.R.color.transparent);
		myLocationStyle.b(android.R.color.transparent);
		aMap.setMyLocationStyle(myLocationStyle);
		// Uses the current fields, which are still 0.0 here. The move to the store on the first
		// fix replaces this view.
		aMap.a(CameraUpdateFactory.newLatLngZoom(
				new LatLng(currentLatitude, currentLongitude), 10));

		startLocation();
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// A new option object is built and applied to the client before the client is started.
		// After that, the name and address labels are filled from the intent values.
		locationOption = new AMapLocationClientOption(); // 初始化定位参数
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为高精度模式
		locationOption.c(true);
		locationOption.b(false);
		locationOption.d(true);
		locationOption.a(false);
		locationOption.a(2000L);
		locationClient.setLocationOption(locationOption); // 给定位客户端对象设置定位参数
		locationClient.a();
		// 设置店名和地址
		storeNameView.setText(storeName);
		storeAddressView.setText(storeAddress);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.c();
		locationClient.h();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.a();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.b();
	}

	@Override
	protected void onStop() {
		super.onStop();
		locationClient.b();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.b(outState);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		LogUtil.e("dev", "kdjkfsjlk");
		// Stored for locationListener, which passes the first accepted fix to it.
		locationChangedListener = listener;
	}

	@Override
	public void deactivate() {
	}

}
