/*
 * Shows the user's saved addresses and, depending on how the screen was opened, lets one be picked
 * or lets the list be managed. The "extra_from" and "is_from" extras choose among four list modes.
 * An address can be picked and returned to the caller for an appointment, picked to open
 * AppointmentOrderActivity, or picked to return its text and coordinates to StoreListActivity; the
 * fourth mode is a plain list with edit and delete. The list is requested in onResume, so it loads
 * on first show and reloads each time the user comes back from adding or editing in
 * NewAddressActivity. Edits open NewAddressActivity with the entity packed into a string list, and
 * a delete posts the address id and then reloads.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.utils.LogUtil;
import com.common.viewinject.annotation.InjectView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.util.ViewInjector;
import com.dalsabex.laundry.client.base.ToolBarActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.OftenAddressEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.adapter.OftenAddressAdapter;
import com.dalsabex.laundry.client.store.ui.AppointmentOrderActivity;
import com.dalsabex.laundry.client.store.ui.StoreListActivity;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class OftenAddressActivity extends ToolBarActivity implements View.OnClickListener {
    /**
     * These tags route replies in onRequestSuccess; a delete reply of any content leads to a
     * reload.
     */
    private static final int REQUEST_LOAD_ADDRESSES = 1;
    private static final int REQUEST_DELETE_ADDRESS = 3;

    /**
     * FROM_NEW_ADDRESS is also the "from" value that puts NewAddressActivity into edit mode, and
     * FROM_APPOINTMENT is the "extra_from" value for appointment picking.
     */
    public static final int FROM_NEW_ADDRESS = 2;
    public static final int FROM_APPOINTMENT = 3;

    @InjectView(id = R.id.often_address_list)
    private ListView addressListView;

    @InjectView(id = R.id.rl_add_address)
    private RelativeLayout addAddressLayout;

    @InjectView(id = R.id.no_data_info)
    private TextView noDataText;

    @InjectView(id = R.id.left_button)
    private ImageView backButton;

    private OftenAddressAdapter adapter;

    /**
     * This holds the current server list. Every listener reads positions from this field, so after
     * a reload they index the new list.
     */
    private List<OftenAddressEntities> addressList;

    /**
     * This is the id saved under "AddId" when a pick is made in an appointment mode. It is read
     * once at start and passed to the adapter only in those modes.
     */
    private String selectedAddressId;

    /**
     * fromType holds "extra_from" and sourceType holds "is_from"; both are 0 when absent.
     */
    private int fromType;
    private int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.often_address_act);

        // Inject views and dependencies
        ViewInjector.inject(this);

        Intent intent = getIntent();
        fromType = intent.getIntExtra("extra_from", 0);
        // Both extras are read before the first load in onResume, which branches on them.
        sourceType = intent.getIntExtra("is_from", 0);

        // Initialize views and listeners
        setupViews();
    }

    /**
     * 获取常用地址列表
     */
    private void requestAddressList() {
        IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
        params.put("token", AuthPrefs.getToken(this));

        requestHttpData(ApiConfig.ApiUrls.addressUrl, REQUEST_LOAD_ADDRESSES, FProtocol.HttpMethod.POST, params);
    }

    /**
     * 初始化
     */
    private void setupViews() {
        setToolbarTitle("常用地址");

        addAddressLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        selectedAddressId = SpUtil.getString(this, "AddId");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and on every return to this screen, so the list is fetched
        // here and not in onCreate.
        requestAddressList();
    }

    @Override
    protected void onRequestSuccess(int tag, String result) {
        super.onRequestSuccess(tag, result);

        switch (tag) {
            case REQUEST_LOAD_ADDRESSES:
                if (result != null) {
                    addressList = ResponseParser.parseAddressList(result);

                    // The first branch takes appointment mode with is_from 0. The third takes
                    // appointment mode with is_from 2, the pair NewAddressActivity sends after a
                    // successful add opened from a store. Any pair that matches neither those nor
                    // store-list mode falls to the plain list.
                    if (addressList != null && addressList.size() > 0) {
                        // 如果是预约跳转过来
                        if (fromType == FROM_APPOINTMENT && sourceType == 0) {
                            // 隐藏无内容显示
                            noDataText.setVisibility(View.GONE);

                            // The appointment modes pass FROM_APPOINTMENT and the saved id to the
                            // adapter; the other modes pass 0 and an empty id.
                            adapter = new OftenAddressAdapter(this, addressList, FROM_APPOINTMENT, selectedAddressId);
                            addressListView.setAdapter(adapter);

                            adapter.setSelectListener(new OftenAddressAdapter.AddressSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    // Saving the id before finishing means the next opening of
                                    // this screen reads it back in setupViews as the selected
                                    // address.
                                    String id = addressList.get(position).getAddressId();
                                    SpUtil.putString(OftenAddressActivity.this, "AddId", id);
                                    // 将所选地址返回给预约订单界面
                                    Intent intent = new Intent(OftenAddressActivity.this,
                                            AppointmentOrderActivity.class);
                                    // 传递实体类
                                    intent.putExtra("data", addressList.get(position));
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void onEdit(int position) {
                                    // Editing from an appointment list opens the same edit screen
                                    // as the plain list does.
                                    openEditAddress(position);
                                }
                            });
                        }
                        // 选择地址后返回门店列表
                        else if (fromType == StoreListActivity.SEND_ADDRESS_SOURCE) {
                            // 隐藏无内容显示
                            noDataText.setVisibility(View.GONE);

                            // Store-list mode uses row taps instead of the adapter's select
                            // listener, and it keeps the edit and delete actions.
                            adapter = new OftenAddressAdapter(this, addressList, 0, "");
                            addressListView.setAdapter(adapter);

                            setAdapterListeners();

                            addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // 返回所选地址信息
                                    Intent intent = new Intent(OftenAddressActivity.this, StoreListActivity.class);
                                    // The address, city, latitude and longitude go back as
                                    // separate extras instead of the entity.
                                    intent.putExtra("address_select", addressList.get(position).getAddress());
                                    intent.putExtra("address_city", addressList.get(position).getCity());
                                    intent.putExtra("lat", addressList.get(position).getLatitude());
                                    intent.putExtra("lng", addressList.get(position).getLongitude());
                                    setResult(RESULT_OK, intent);

                                    // Calling finish after setResult hands the chosen address back
                                    // to the screen that opened this one.
                                    finish();
                                }
                            });
                        }
                        // 选择地址后打开预约订单界面
                        else if (fromType == OftenAddressActivity.FROM_APPOINTMENT && sourceType == FROM_NEW_ADDRESS) {
                            // 隐藏无内容显示
                            noDataText.setVisibility(View.GONE);

                            adapter = new OftenAddressAdapter(this, addressList, FROM_APPOINTMENT, selectedAddressId);
                            addressListView.setAdapter(adapter);

                            adapter.setSelectListener(new OftenAddressAdapter.AddressSelectListener() {
                                @Override
                                public void onSelect(int position) {
                                    String id = addressList.get(position).getAddressId();
                                    SpUtil.putString(OftenAddressActivity.this, "AddId", id);
                                    // 跳转到预约订单界面
                                    Intent intent = new Intent(OftenAddressActivity.this,
                                            AppointmentOrderActivity.class);
                                    // 传递实体类
                                    intent.putExtra("data", addressList.get(position));
                                    // 从选择城市过来
                                    intent.putExtra("from_selected_city", 1);
                                    // Unlike the first appointment mode, this one starts
                                    // AppointmentOrderActivity itself with from_selected_city set
                                    // to 1 instead of returning a result.
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onEdit(int position) {
                                    openEditAddress(position);
                                }
                            });
                        } else {
                            // 隐藏无内容显示
                            noDataText.setVisibility(View.GONE);

                            adapter = new OftenAddressAdapter(this, addressList, 0, "");
                            addressListView.setAdapter(adapter);

                            setAdapterListeners();
                        }

                    } else {
                        // 显示无内容显示
                        noDataText.setVisibility(View.VISIBLE);
                        // An empty list still gets a new adapter, so rows from an earlier load are
                        // cleared.
                        adapter = new OftenAddressAdapter(this, addressList, 0, "");
                        addressListView.setAdapter(adapter);
                    }
                } else {
                    // 显示无内容显示
                    noDataText.setVisibility(View.VISIBLE);
                    // A null reply is shown as an empty list, and addressList is reset so later
                    // position lookups read it and not the old data.
                    addressList = new ArrayList<OftenAddressEntities>();
                    adapter = new OftenAddressAdapter(this, addressList, 0, "");
                    addressListView.setAdapter(adapter);
                }
                break;
            case REQUEST_DELETE_ADDRESS:
                // The delete reply is not parsed; the list is reloaded to show the server's
                // current state.
                requestAddressList();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            case R.id.rl_add_address:
                // No "from" extra is set, so NewAddressActivity opens in new mode, and the new
                // address appears here through the reload in onResume.
                Intent intent = new Intent(this, NewAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 设置操作监听
     */
    public void setAdapterListeners() {
        // Edit and delete actions are wired only in store-list and plain modes, after their
        // adapter is created; the appointment modes use the select listener instead.
        if (adapter != null) {
            adapter.setActionListener(new OftenAddressAdapter.AddressActionListener() {
                @Override
                public void onEditClick(int position, TextView textView) {
                    openEditAddress(position);
                }

                @Override
                public void onDeleteClick(final int position, TextView textView) {
                    // A delete asks for confirmation first, and cancel does nothing.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(OftenAddressActivity.this);
                    builder.setMessage("是否要删除地址");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.log("dev", "删除");
                            // adid comes from getAddressId(), the same getter whose value is saved
                            // under "AddId" on selection.
                            String adid = addressList.get(position).getAddressId();

                            IdentityHashMap<String, String> params = new IdentityHashMap<String, String>();
                            params.put("token", AuthPrefs.getToken(OftenAddressActivity.this));
                            params.put("adid", adid);

                            requestHttpData(ApiConfig.ApiUrls.addressDelUrl, REQUEST_DELETE_ADDRESS, FProtocol.HttpMethod.POST, params);
                        }
                    });

                    builder.create().show();
                }
            });
        }
    }

    /**
     * 由修改按钮打开下一个Activity
     *
     * @param position 该数据在位置
     */
    private void openEditAddress(int position) {
        // Reads every field of the chosen entity for the edit screen. position indexes the list
        // currently held in addressList.
        String address = addressList.get(position).getAddress();
        String mobile = addressList.get(position).getMobile();
        String proId = addressList.get(position).getProId();
        String sex = addressList.get(position).getSex();
        String name = addressList.get(position).getName();
        String provinceName = addressList.get(position).getProvince();
        String cityName = addressList.get(position).getCity();
        String areaName = addressList.get(position).getArea();
        String addressId = addressList.get(position).getAddressId();
        String detailAdd = addressList.get(position).getDetailAddress();
        String latitude = addressList.get(position).getLatitude();
        String longitude = addressList.get(position).getLongitude();

        // This order is the contract with NewAddressActivity.setupViews, which reads the values by
        // position. proId and sex, at positions 2 and 3, are packed but not read there.
        List<String> strings = new ArrayList<String>();
        strings.add(address);
        strings.add(mobile);
        strings.add(proId);
        strings.add(sex);
        strings.add(name);
        strings.add(provinceName);
        strings.add(cityName);
        strings.add(areaName);
        strings.add(detailAdd);
        strings.add(addressId);
        strings.add(latitude);
        strings.add(longitude);

        Intent intent = new Intent(this, NewAddressActivity.class);
        // Setting "from" to FROM_NEW_ADDRESS (2) puts NewAddressActivity into edit mode.
        intent.putExtra("from", FROM_NEW_ADDRESS);
        // The cast holds because strings was created as an ArrayList.
        intent.putStringArrayListExtra("extraStrings", (ArrayList<String>) strings);
        startActivity(intent);
    }
}
