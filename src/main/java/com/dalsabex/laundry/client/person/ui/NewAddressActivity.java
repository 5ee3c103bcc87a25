/*
 * Lets the user enter a new address or change a saved one, and posts it to the server. onCreate
 * reads the mode from the "from" extra. A value of 2 (OftenAddressActivity.FROM_NEW_ADDRESS) fills
 * the form from the extraStrings list and saves through requestEditAddress; any other value shows
 * the saved current location and saves through submitNewAddress. The province and city pickers
 * load their lists through requestHttpData, and successful replies come back through
 * onRequestSuccess, told apart by tag. The street address, area and coordinates come back from
 * SearchCityActivity in onActivityResult and are sent with the form once confirm passes
 * validation.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.utils.FileUtils;
import com.common.utils.ToastUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.util.KeyboardUtil;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ViewInjector;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.Province;
import com.dalsabex.laundry.client.network.entity.RegionItem;
import com.dalsabex.laundry.client.network.entity.StatusResultEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.store.ui.StoreDetailActivity;
import com.dalsabex.laundry.client.util.PhoneValidator;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Mode, picker state and the values to send all live in fields, because the dialog callbacks, the
 * network callback and the search result each update part of them, and the confirm handler reads
 * them later.
 */
public class NewAddressActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * These tags route each response in onRequestSuccess. Provinces and cities use the same URL and
     * are told apart only by tag.
     */
    private static final int REQUEST_PROVINCES = 1;
    private static final int REQUEST_CITIES = 2;

    private static final int REQUEST_ADD_ADDRESS = 3;
    private static final int REQUEST_EDIT_ADDRESS = 4;

    // 接受地址select请求
    public static final int REQUEST_SEARCH_CITY = 5;

    @InjectView(id = R.id.et_name)
    private EditText nameEdit;

    @InjectView(id = R.id.et_phone_num)
    private EditText phoneEdit;

    @InjectView(id = R.id.choose_province)
    private TextView provinceText;

    @InjectView(id = R.id.choose_city)
    private TextView cityText;

    @InjectView(id = R.id.et_add)
    private TextView addressText;

    @InjectView(id = R.id.et_add_detail)
    private EditText detailEdit;

    @InjectView(id = R.id.new_address_confirm)
    private TextView confirmButton;

    @InjectView(id = R.id.rl_select_add)
    private RelativeLayout selectAddressLayout;

    @InjectView(id = R.id.left_button)
    private ImageView backButton;

    /**
     * name, mobile, address and detailAddress are read from the views in submitAddress for new
     * mode; in edit mode the first three only receive the values shown at start.
     */
    private String name;
    private String mobile;
    private String address;
    private String detailAddress;
    /**
     * The coordinates start from the edited address in edit mode and are null in new mode. Each
     * search result replaces them, and both add and edit send them as lng and lat.
     */
    private String latitude;
    private String longitude;
    /**
     * cityCode holds the id of the picked province and is posted under the key cityCode to ask for
     * that province's cities.
     */
    private String cityCode;
    private String provinceName;
    private String cityName;

    /**
     * These are the server lists behind the pickers. provinceNames and cityNames are built from
     * them in the same order, so a dialog index picks the matching entity.
     */
    private List<Province> provinces;
    private List<RegionItem> cities;

    private String addressId;
    /**
     * area is the edited address's area from extraStrings. areaFromIntent is what the search
     * screen returned and stays null until a search result arrives.
     */
    private String area;

    /**
     * These are the checked indices shown when the picker dialogs open. Both start at 0, so the
     * first entry shows as checked until a pick is made.
     */
    private int selectedProvince;
    private int selectedCity;

    private CharSequence[] provinceNames;
    private CharSequence[] cityNames;

    /**
     * These flags record whether a province was picked, and a city of it. They decide which
     * province and city are sent, and which city name goes to the search screen.
     */
    private boolean cityClicked = false;
    private boolean provinceClicked = false;
    /**
     * These are edit-mode copies of the form, read on confirm and posted by requestEditAddress.
     */
    private String detailText;
    private String mobileText;
    private String addressInput;
    private String nameText;
    private String provinceInput;
    private String cityInput;
    private String areaFromIntent;

    /**
     * This is the edit-mode extra built by OftenAddressActivity.openEditAddress. setupViews reads
     * fixed positions from it, so both sides must keep the same order.
     */
    private ArrayList<String> extraStrings;

    /**
     * This is the value of the "from" extra, 0 when absent. A value of 2 means edit mode, and
     * StoreDetailActivity.ADDRESS_FROM_STORE changes where a successful add leads.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_address_act);

        // The extras are read before setupViews, which branches on fromType and reads
        // extraStrings.
        Intent intent = getIntent();
        fromType = intent.getIntExtra("from", 0);
        extraStrings = intent.getStringArrayListExtra("extraStrings");

        // Inject views and dependencies
        ViewInjector.inject(this);

        // Begin loading data
        requestProvinceList();

        // Initialize views and listeners
        setupViews();
    }

    /**
     * 请求该省份的城市列表
     */
    private void requestCityList() {
        // Asks for the cities of the province whose id the province dialog stored in cityCode. The
        // reply arrives under REQUEST_CITIES and replaces cities and cityNames.
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        params.put("cityCode", cityCode);

        requestHttpData(ApiConfig.ApiUrls.getCityUrl, REQUEST_CITIES, FProtocol.HttpMethod.POST, params);
    }

    /**
     * 获取省份列表
     */
    private void requestProvinceList() {
        // Uses the same URL as the city request but sends no cityCode parameter; the reply arrives
        // under REQUEST_PROVINCES.
        requestHttpData(ApiConfig.ApiUrls.getCityUrl, REQUEST_PROVINCES, FProtocol.HttpMethod.POST, new IdentityHashMap<String, String>());
    }

    /**
     * 初始化
     */
    private void setupViews() {
        setToolbarTitle("新增地址");

        cityText.setOnClickListener(this);
        provinceText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectAddressLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // 如果是从修改地址过来的
        if (fromType == OftenAddressActivity.FROM_NEW_ADDRESS) {
            setToolbarTitle("修改我的地址");

            // 设置所有的信息
            address = extraStrings.get(0);
            // Fills the form from extraStrings by position: 0 address, 1 mobile, 4 name, 5
            // province, 6 city, 7 area, 8 detail, 9 address id, 10 latitude, 11 longitude.
            // Positions 2 and 3 are not read here.
            addressText.setText(address);
            mobile = extraStrings.get(1);
            phoneEdit.setText(mobile);
            name = extraStrings.get(4);
            nameEdit.setText(name);

            provinceName = extraStrings.get(5);
            provinceText.setText(provinceName);
            cityName = extraStrings.get(6);
            cityText.setText(cityName);
            area = extraStrings.get(7);
            // The detail text goes only into the view; detailText is read back from it on confirm.
            detailEdit.setText(extraStrings.get(8));
            addressId = extraStrings.get(9);
            latitude = extraStrings.get(10);
            longitude = extraStrings.get(11);
        }
        // 从新增地址过来的
        else {
            // New mode shows the province and city saved under "curprovince" and "curCity".
            // submitNewAddress sends these same saved values while no province has been picked.
            provinceText.setText(SpUtil.getString(this, "curprovince"));
            cityText.setText(SpUtil.getString(this, "curCity"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.choose_province:
                // The flags are set on a pick, so a dismissed dialog does not count, and a new
                // province drops the city picked before. provinceNames stays null until the
                // province list has loaded.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                // Each pick reloads the city list for the new province and clears the street
                // address and detail text, so an address from the old region is not kept.
                builder.setSingleChoiceItems(provinceNames, selectedProvince, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        provinceClicked = true;
                        cityClicked = false;
                        selectedProvince = which;
                        provinceText.setText(provinceNames[which]);

                        // provinceName is taken from the entity, which holds the same name the
                        // view now shows, because provinceNames was built from these entities.
                        provinceName = provinces.get(which).getName();

                        // The province id goes into cityCode because requestCityList posts it
                        // under that key.
                        cityCode = provinces.get(which).getId();

                        // 拉取城市
                        requestCityList();

                        // 清空要选择的内容
                        addressText.setText("");
                        detailEdit.setText("");

                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.choose_city:
                // The city list needs a province pick first, since cityNames is only requested
                // from the province dialog.
                if (provinceClicked) {
                    android.support.v7.app.AlertDialog.Builder cityBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                    cityBuilder.setSingleChoiceItems(cityNames, selectedCity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cityClicked = true;
                            selectedCity = which;
                            cityText.setText(cityNames[which]);

                            // Only the city name is kept here. cityCode still holds the province
                            // id, and that is what the new-mode search intent sends as cityId.
                            cityName = cities.get(which).getName();

                            dialog.dismiss();
                        }
                    });
                    cityBuilder.show();
                } else {
                    ToastUtil.showToast(this, "请选择省份");
                }
                break;
            case R.id.rl_select_add:
                // 带参数到下一个Activity
                Intent searchIntent = new Intent(this, SearchCityActivity.class);

                // 如果是从修改地址过来的
                if (fromType == OftenAddressActivity.FROM_NEW_ADDRESS) {
                    // With no picker used, the edited address's city is passed. Otherwise, without
                    // a city pick, the city cityText shows is passed: the province's first city
                    // once the city list loads.
                    if (!provinceClicked && !cityClicked) {
                        searchIntent.putExtra("cityName", cityName);
                    } else if (provinceClicked) {
                        if (!cityClicked) {
                            searchIntent.putExtra("cityName", cityText.getText().toString());
                        } else {
                            searchIntent.putExtra("cityName", cityName);
                        }
                    } else {
                        searchIntent.putExtra("cityName", cityText.getText().toString());
                    }
                }
                // 新增地址过来的
                else {
                    // In new mode with no pick, the saved current city is sent. After a city pick,
                    // the picked name is sent along with the province id as cityId. After only a
                    // province pick, the shown city is sent, which is the province's first city
                    // once its list has loaded.
                    if (!provinceClicked && !cityClicked) {
                        searchIntent.putExtra("cityName", SpUtil.getString(this, "curCity"));
                    } else if (cityClicked) {
                        searchIntent.putExtra("cityId", cityCode);
                        searchIntent.putExtra("cityName", cityName);
                    } else {
                        searchIntent.putExtra("cityName", cityText.getText().toString());
                    }
                }
                startActivityForResult(searchIntent, REQUEST_SEARCH_CITY);
                break;
            // 点击确认按钮
            case R.id.new_address_confirm:
                // 如果是从修改地址进来的
                if (fromType == OftenAddressActivity.FROM_NEW_ADDRESS) {
                    // Edit mode copies every view into fields, because requestEditAddress posts
                    // from those fields and not from the views.
                    addressInput = addressText.getText().toString();
                    mobileText = phoneEdit.getText().toString();
                    nameText = nameEdit.getText().toString();
                    provinceInput = provinceText.getText().toString();
                    cityInput = cityText.getText().toString();
                    detailText = detailEdit.getText().toString();

                    // The checks run in order: name, phone, address, then detail, and the first
                    // failure stops with one toast. isValidPhone shows its own toast, which is why
                    // no else branch follows it.
                    if (!TextUtils.isEmpty(nameText)) {
                        if (isValidPhone(mobileText)) {
                            if (!TextUtils.isEmpty(addressInput)) {
                                if (!TextUtils.isEmpty(detailText)) {
                                    requestEditAddress();
                                } else {
                                    ToastUtil.showToast(this, "请输入详细地址");
                                }
                            } else {
                                ToastUtil.showToast(this, "未选择地址");
                            }
                        }
                    } else {
                        ToastUtil.showToast(this, "请输入名字");
                    }
                }
                // 从新增地址进来的
                else {
                    submitAddress();
                }
                break;
        }
    }

    /**
     * 修改地址
     */
    private void requestEditAddress() {
        // Posts the edited address with its id as adid. Province and city are the texts shown in
        // the views, so any one not picked keeps the edited address's value.
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        params.put("token", AuthPrefs.getToken(this));
        params.put("adid", addressId);
        params.put("address", addressInput);
        params.put("mobile", mobileText);
        params.put("name", nameText);
        params.put("pro", provinceInput);
        params.put("city", cityInput);
        // Prefer the area from a search. Otherwise send the area the edited address came with.
        if (provinceClicked || cityClicked || areaFromIntent != null) {
            if (areaFromIntent == null) {
                params.put("area", area);
            } else {
                params.put("area", areaFromIntent);
            }
        } else {
            params.put("area", area);
        }
        // The coordinates are the edited address's own unless a search result replaced them.
        params.put("lng", longitude);
        params.put("lat", latitude);
        params.put("detail_adres", detailText);

        requestHttpData(ApiConfig.ApiUrls.addressModUrl, REQUEST_EDIT_ADDRESS, FProtocol.HttpMethod.POST, params);
    }

    @Override
    protected void onRequestSuccess(int tag, String result) {
        super.onRequestSuccess(tag, result);
        switch (tag) {
            case REQUEST_PROVINCES:
                provinces = ResponseParser.parseProvinceList(result);

                List<CharSequence> pNames = new ArrayList<CharSequence>();
                for (Province province : provinces) {
                    pNames.add(province.getName());
                }

                // provinceNames is built only from a non-empty list. On an empty list it keeps its
                // earlier value and a server error toast is shown.
                if (pNames.size() > 0) {
                    provinceNames = pNames.toArray(new CharSequence[pNames.size()]);
                } else {
                    ToastUtil.showToast(this, "服务器异常");
                }

                break;
            case REQUEST_CITIES:
                if (result != null) {
                    // Each reply replaces cities and cityNames, so a later city pick indexes the
                    // newest province's list.
                    cities = ResponseParser.parseRegionList(result);

                    List<CharSequence> cNames = new ArrayList<CharSequence>();
                    for (RegionItem cityItem : cities) {
                        cNames.add(cityItem.getName());
                    }

                    if (cNames.size() > 0) {
                        cityNames = cNames.toArray(new CharSequence[cNames.size()]);
                        // Preselects the first city, which submitNewAddress and the search intent
                        // use when no city is picked.
                        cityText.setText(cities.get(0).getName());
                    } else {
                        ToastUtil.showToast(this, "服务器异常");
                    }
                }
                break;
            case REQUEST_ADD_ADDRESS:
                // State 0 means saved; otherwise the screen stays open with the input. From 5,
                // this passes extra_from FROM_APPOINTMENT (3) and is_from FROM_NEW_ADDRESS (2).
                // That pair makes OftenAddressActivity open AppointmentOrderActivity on selection.
                StatusResultEntities addEntity = ResponseParser.parseStatusResult(result);
                // A reply that fails to parse (null) is treated the same as a non-zero state.
                if (addEntity == null || addEntity.getState() != 0) {
                    ToastUtil.showToast(this, "添加失败");
                } else if (fromType == StoreDetailActivity.ADDRESS_FROM_STORE) {
                    // 跳转到常用地址页
                    Intent intent = new Intent(this, OftenAddressActivity.class);
                    intent.putExtra("extra_from", OftenAddressActivity.FROM_APPOINTMENT);
                    intent.putExtra("is_from", OftenAddressActivity.FROM_NEW_ADDRESS);
                    startActivity(intent);

                    finish();
                } else {
                    finish();
                }
                break;
            case REQUEST_EDIT_ADDRESS:
                // The edit succeeds only on state 0. A null result or an unparsed reply closes
                // nothing and shows no message.
                if (result != null) {
                    StatusResultEntities srEntity = ResponseParser.parseStatusResult(result);
                    if (srEntity != null) {
                        if (srEntity.getState() == 0) {
                            ToastUtil.showToast(this, "成功编辑地址");
                            finish();
                        } else {
                            ToastUtil.showToast(this, "添加失败");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Validates the new-mode form in the same order as edit mode and posts only when every check
     * passes. The form values are left in the fields that submitNewAddress sends.
     */
    public void submitAddress() {
        name = nameEdit.getText().toString();
        mobile = phoneEdit.getText().toString();
        address = addressText.getText().toString();
        detailAddress = detailEdit.getText().toString();

        if (!TextUtils.isEmpty(name)) {
            if (isValidPhone(mobile)) {
                if (!TextUtils.isEmpty(address)) {
                    if (!TextUtils.isEmpty(detailAddress)) {
                        submitNewAddress();
                    } else {
                        ToastUtil.showToast(this, "请输入详细地址");
                    }
                } else {
                    ToastUtil.showToast(this, "未选择地址");
                }
            }
        } else {
            ToastUtil.showToast(this, "请输入名字");
        }
    }

    private void submitNewAddress() {
        // sex is always sent as "1", and area is the search result's area, which stays null until
        // a search result arrives.
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        params.put("token", AuthPrefs.getToken(this));
        params.put("address", address);
        params.put("mobile", mobile);
        params.put("name", name);
        params.put("sex", "1");
        params.put("lng", longitude);
        params.put("lat", latitude);
        params.put("detail_adres", detailAddress);
        params.put("area", areaFromIntent);

        // Both pickers used: send the chosen names, falling back to the saved location only when
        // neither name is set. Province only: send it with the city cityText shows, the first city
        // once the city list loads. Neither: send the saved location shown by setupViews.
        if (provinceClicked && cityClicked) {
            if (provinceName == null && cityName == null) {
                params.put("pro", SpUtil.getString(this, "curprovince"));
                params.put("city", SpUtil.getString(this, "curCity"));
            } else {
                params.put("pro", provinceName);
                params.put("city", cityName);
            }
        } else if (provinceClicked) {
            if (provinceName == null && cityText.getText().length() == 0) {
                params.put("pro", SpUtil.getString(this, "curprovince"));
                params.put("city", SpUtil.getString(this, "curCity"));
            } else {
                params.put("pro", provinceName);
                params.put("city", cityText.getText().toString());
            }
        } else {
            params.put("pro", SpUtil.getString(this, "curprovince"));
            params.put("city", SpUtil.getString(this, "curCity"));
        }

        requestHttpData(ApiConfig.ApiUrls.addressAddUrl, REQUEST_ADD_ADDRESS, FProtocol.HttpMethod.POST, params);
    }

    /**
     * 验证手机号
     *
     * @param phone 手机号
     * @return 是否是有效的手机号
     */
    private boolean isValidPhone(String phone) {
        // Rejects in order: an empty value, a first character other than 1, a trimmed length other
        // than 11, then PhoneValidator; each failure shows a toast and returns false. For example,
        // 13800138000 starts with 1 and has 11 characters, so only PhoneValidator decides it,
        // while 23800138000 stops at the first-character check. The checks trim the text, but
        // callers post it untrimmed.
        boolean isPhone = false;

        if (FileUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "请输入手机号!");
        } else if (!"1".equals(phone.trim().substring(0, 1))) {
            ToastUtil.showToast(this, "请输入正确手机号");
        } else if (phone.trim().length() != 11) {
            ToastUtil.showToast(this, "请输入正确手机号");
        } else if (!PhoneValidator.isValid(phone)) {
            ToastUtil.showToast(this, "请输入正确手机号");
        } else {
            isPhone = true;
        }

        return isPhone;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The search reply is read only when the result code is 5 (REQUEST_SEARCH_CITY). Any other
        // result, including a cancel, leaves the address, area and coordinates unchanged.
        if (resultCode == REQUEST_SEARCH_CITY) {
            String name = data.getStringExtra("name");
            // Area and coordinates are overwritten even when the reply lacks them, while the shown
            // address changes only for a non-null name.
            areaFromIntent = data.getStringExtra("area");
            longitude = data.getStringExtra("longitude");
            latitude = data.getStringExtra("latitude");
            if (name != null) {
                addressText.setText(name);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, meaning those no child view handled, hide the soft
        // keyboard.
        KeyboardUtil.hideKeyboard(this);
        return super.onTouchEvent(event);
    }
}
