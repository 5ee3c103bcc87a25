/*
 * One page of an order's detail. The arguments pick the order and the page type, and when the view
 * is created a POST with the token and order id is sent. On success the reply is parsed into a
 * Profile and, depending on the type, fills either the progress list or the scroll view holding
 * store, totals, clothes and the image grid. A null parse shows EMPTY, and a request failure shows
 * RETRY, whose tap resends the request. Each page instance makes its own request, so the two pages
 * of OrderDetailActivity each fetch the same order.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.network.FProtocol.HttpMethod;
import com.common.network.FProtocol.NetDataProtocol.ResponseStatus;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.base.BaseActivity.LoadingStatus;
import com.dalsabex.laundry.client.base.BaseFragment;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.Profile;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.adapter.OrderClothesAdapter;
import com.dalsabex.laundry.client.person.adapter.OrderImageAdapter;
import com.dalsabex.laundry.client.person.adapter.OrderScheduleAdapter;
import com.dalsabex.laundry.client.util.PhoneValidator;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * One page of the order detail, loaded from orderDetail: TYPE_SCHEDULE shows the progress,
 * TYPE_DETAIL the store, clothes, prices and images. An image opens BigImageActivity.
 */
public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These values also serve as pager positions in OrderDetailActivity.
     */
    public static final int TYPE_SCHEDULE = 0;
    public static final int TYPE_DETAIL = 1;
    /**
     * This is the only request this fragment sends, so the callbacks don't check the code.
     */
    private static final int REQUEST_DETAIL = 1;

    private View rootView;
    private String orderId;
    private int type;

    /**
     * The values go into the arguments Bundle so they survive fragment re-creation; onCreateView
     * reads them back.
     */
    public static OrderDetailFragment newInstance(String orderId, int type) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", orderId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before loadDetail runs below, which needs orderId.
        orderId = getArguments().getString("id");
        type = getArguments().getInt("type");
        rootView = inflater.inflate(R.layout.order_detail_frg, container, false);
        // Attaches the loading overlay found inside rootView, so its clicks reach onClick.
        setLoadingClickListener(this, rootView);
        setLoadingStatus(LoadingStatus.LOADING);
        // Sent on every view creation, so a re-created view fetches the order again.
        loadDetail();
        return rootView;
    }

    private void loadDetail() {
        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        params.put("token", AuthPrefs.getToken(getActivity()));
        params.put("orderid", orderId);
        requestHttpData(ApiConfig.ApiUrls.orderDetailUrl, REQUEST_DETAIL, HttpMethod.POST, params);
    }

    @Override
    protected void onRequestSuccess(int requestCode, String data) {
        super.onRequestSuccess(requestCode, data);
        // Cleared first; a null parse then switches to EMPTY.
        setLoadingStatus(LoadingStatus.GONE);
        Profile profile = ResponseParser.parseProfile(data);
        if (profile == null) {
            setLoadingStatus(LoadingStatus.EMPTY);
        } else if (type == TYPE_SCHEDULE) {
            // Only the view for this page's type is made visible, and the other keeps its laid-out
            // visibility.
            ListView scheduleList = (ListView) rootView.findViewById(R.id.order_schedule_list);
            scheduleList.setVisibility(View.VISIBLE);
            scheduleList.setAdapter(new OrderScheduleAdapter(getActivity(), profile.getSchedules()));
        } else {
            // The detail page shows the store name, order number, time and a four-line block of
            // amount, freight, discount and amount paid, each prefixed with ￥.
            rootView.findViewById(R.id.order_detail_scroll).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.order_detail_store)).setText(profile.getName());
            ((TextView) rootView.findViewById(R.id.order_detail_sn)).setText("订单编号：" + profile.getOrderSn());
            ((TextView) rootView.findViewById(R.id.order_detail_time)).setText("下单时间：" + profile.getCreateTime());
            ((TextView) rootView.findViewById(R.id.order_detail_price)).setText("订单金额：￥" + profile.getAmount()
                    + "\n运费：￥" + profile.getFreight() + "\n优惠：￥" + profile.getCouponPrice()
                    + "\n实付：￥" + profile.getPayAmount());
            // Orders not yet picked up have no clothes.
            if (profile.getItems() != null) {
                OrderClothesAdapter clothesAdapter = new OrderClothesAdapter(getActivity(), profile.getItems());
                // setMode is called before the adapter is attached to the list.
                clothesAdapter.setMode(1);
                ((ListView) rootView.findViewById(R.id.order_detail_clothes)).setAdapter(clothesAdapter);
            }
            // Copied into a final ArrayList so the click listener can pass this same list to
            // BigImageActivity as a string-array extra.
            final ArrayList<String> images = new ArrayList<>(profile.getImages());
            // Grid rows round up: 5 images give (5+3)/4 = 2 rows, so the height is 2 × dip2px(88).
            // 4 images give 1 row and 0 images give a height of 0.
            GridView imageGrid = (GridView) rootView.findViewById(R.id.order_detail_images);
            imageGrid.setAdapter(new OrderImageAdapter(getActivity(), images));
            // Inside the scroll view the grid is as high as its rows of four 88dp cells.
            imageGrid.getLayoutParams().height = PhoneValidator.dip2px(getActivity(), 88.0F) * ((images.size() + 3) / 4);
            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Both the whole list and the tapped position are sent, so the large-image
                    // screen can open at that image.
                    Intent intent = new Intent(getActivity(), BigImageActivity.class);
                    intent.putStringArrayListExtra("imagePath", images);
                    intent.putExtra("imagePosition", position);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onRequestError(int requestCode, ResponseStatus status, String message) {
        super.onRequestError(requestCode, status, message);
        // Any failure shows RETRY. Tapping it calls onClick, which resends the request.
        setLoadingStatus(LoadingStatus.RETRY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.loading_layout:
                // The request is sent before the overlay is set back to LOADING.
                loadDetail();
                setLoadingStatus(LoadingStatus.LOADING);
                break;
            default:
                break;
        }
    }
}
