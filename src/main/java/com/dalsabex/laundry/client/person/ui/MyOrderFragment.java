/*
 * Shows one tab of the user's laundry orders as a paged list and turns taps on each row's buttons
 * into order actions. The host must call init before the fragment loads anything, because every
 * request reads the stored context and tabType. The list, load-more, cancel and
 * receipt-confirmation requests all go out through requestHttpData with a request code. Their
 * replies come back to onRequestSuccess or onRequestError, which branch on that code. A non-empty
 * refresh builds a new adapter, load-more appends to it, and a successful cancel or receipt
 * confirmation reloads page one.
 */
package com.dalsabex.laundry.client.person.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.common.network.FProtocol;
import com.common.widget.FootLoadingListView;
import com.common.widget.PullToRefreshBase;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.util.SpUtil;
import com.dalsabex.laundry.client.base.BaseActivity.LoadingStatus;
import com.dalsabex.laundry.client.base.BaseFragment;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.MyOrderInfoEntities;
import com.dalsabex.laundry.client.network.parser.ResponseParser;
import com.dalsabex.laundry.client.person.adapter.OrderListAdapter;
import com.dalsabex.laundry.client.store.ui.StoreDetailActivity;

import java.util.IdentityHashMap;

/**
 * Also serves as the click listener for the loading view and, through the adapter, for the
 * store-name, cancel and contact buttons in each row. onClick tells them apart by view id.
 */
public class MyOrderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes that route replies in onRequestSuccess and onRequestError. Each must stay distinct.
     */
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_LOAD_MORE = 2;
    private static final int REQUEST_CANCEL=3;
    private static final int REQUEST_RECEIVE=4;

    /**
     * Null until the first refresh that returns at least one order. loadOrders reads its page to
     * work out the next page to request.
     */
    private OrderListAdapter orderAdapter;
    /**
     * Holds the result of the latest non-empty refresh. The item-click and expand handlers index
     * into its order list by position when they fire, not when they are created.
     */
    private MyOrderInfoEntities orderInfo;
    private FootLoadingListView orderList;

    private RadioButton sellingTab;
    private RadioButton otherTab;

    /**
     * 0 selects the selling tab and 1 the other tab. With any other value, resume, visibility
     * changes and pull gestures load nothing, though a tap on the loading view still loads the
     * unfiltered list.
     */
    private int tabType;
    private Context context;
    private Resources resources;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view to the container
        // afterwards.
        View view = inflater.inflate(R.layout.my_order_frg, null);
        initView(view);
        return view;
    }

    /**
     * Shows the loading state before any data arrives. Pull-down then reloads page one and pull-up
     * asks for the next page, both filtered by tabType.
     */
    private void initView(View view) {
        setLoadingClickListener(this, view);
        setLoadingStatus(LoadingStatus.LOADING);
        orderList = (FootLoadingListView) view.findViewById(R.id.order_list);

        loadingLayout.setOnClickListener(this);
        orderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (tabType==1){
                    loadOrders(false, false);
                }else if (tabType==0){
                    loadOrders(true, false);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (tabType==1){
                    loadOrders(false, true);
                }else if (tabType==0){
                    loadOrders(true, true);
                }

            }
        });
    }

    /**
     * Stores the host context and tab. Call it before the fragment resumes or becomes visible,
     * since both of those load at once and use these fields.
     */
    public void init(Context context, int tabType, RadioButton sellingTab, RadioButton otherTab) {
        this.tabType = tabType;
        this.context = context;

        this.sellingTab = sellingTab;
        this.otherTab = otherTab;

        resources = context.getResources();
    }

    /**
     * Runs on each visibility change. The loading state is set on every call, but page one is
     * reloaded only when the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        setLoadingStatus(LoadingStatus.LOADING);
        if (visible) {
            if (tabType==1){
                loadOrders(false, false);
            }else if (tabType==0){
                loadOrders(true, false);
            }
        }
    }

    /**
     * Reloads page one on every resume, so changes made in the detail, cancel, payment or
     * evaluation screens started from here show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tabType==1){
            setLoadingStatus(LoadingStatus.LOADING);
            loadOrders(false, false);
        }else if (tabType==0){
            setLoadingStatus(LoadingStatus.LOADING);
            loadOrders(true, false);
        }
    }



    /**
     * 获取订单列表信息
     */
    private void loadOrders(boolean selling, boolean loadMore) {//参数,是否加载更多
        // Builds the POST body for the list. page is "1" for a refresh and the adapter's page plus
        // one for load-more; if getPage() returns 2, the request asks for page 3. The request code
        // records which case it is, so the reply either replaces the list or appends to it. Each
        // key is a separate literal, so each key appears once in the IdentityHashMap.
        IdentityHashMap<String, String> param = new IdentityHashMap<String, String>();
        int requestType;
        param.put("token", AuthPrefs.getToken(context));
        if (loadMore) {
            param.put("page", String.valueOf(orderAdapter.getPage() + 1));
            requestType = REQUEST_LOAD_MORE;
        } else {
            param.put("page", "1");
            requestType = REQUEST_REFRESH;
        }
        // Only the selling tab sends a status. The other tab leaves the key out instead of sending
        // an empty value.
        if (selling) {
            param.put("status", "selling");
        }
        // Every page asks for at most 10 orders.
        param.put("limit", "10");
        requestHttpData(ApiConfig.ApiUrls.orderListUrl, requestType, FProtocol.HttpMethod.POST, param);
    }


    @Override
    public void onRequestSuccess(int requestType, String response) {
        switch (requestType) {
            case REQUEST_REFRESH:
                if (response != null) {
                    // The pull-down spinner is stopped for any reply. A null response shows the
                    // empty state.
                    orderList.finishLoading();
                    orderInfo = ResponseParser.parseOrderInfo(response);
                    // Only a list with at least one order replaces the adapter. Otherwise the
                    // empty view is shown and orderAdapter keeps whatever value it had before.
                    if (orderInfo != null && orderInfo.getOrders() != null && orderInfo.getOrders().size() > 0) {
                        setLoadingStatus(LoadingStatus.GONE);
                        // A new adapter on each refresh drops any pages appended earlier. The
                        // adapter also receives this fragment as the listener for the row buttons
                        // handled in onClick.
                        orderAdapter = new OrderListAdapter(context, orderInfo.getOrders(), tabType, this);
                        orderList.setAdapter(orderAdapter);
                        // Both this row click and the adapter's onOrderClick open the order
                        // detail. They pass the order id under the extra key "id" and read
                        // orderInfo at click time.
                        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(context, OrderDetailActivity.class);
                                intent.putExtra("id", orderInfo.getOrders().get(position).getId());//传入订单ID,解析订单id
                                startActivity(intent);
                            }
                        });

                        orderAdapter.setItemClickListener(new OrderListAdapter.OnItemClickListener() {

                            @Override
                            public void onOrderClick(int position) {
                                Intent intent=new Intent(context,OrderDetailActivity.class);
                                intent.putExtra("id",orderInfo.getOrders().get(position).getId());
                                startActivity(intent);
                            }
                        });

                        // Pull-up stays enabled while the adapter's page is below getCount(). With
                        // page 1 and count 3 it is enabled; with page 3 and count 3 it is turned
                        // off.
                        if (orderAdapter.getPage() < orderInfo.getCount()) {//加载更多
                            orderList.setCanAddMore(true);
                        } else {
                            orderList.setCanAddMore(false);
                        }
                    } else {
                        setLoadingStatus(LoadingStatus.EMPTY);
                    }
                    // Runs after both branches above, so the expand listener is set on whichever
                    // adapter is current whenever a parsed result exists.
                    if (orderAdapter != null && orderInfo != null) {
                        orderAdapter.setExpandListener(new OrderListAdapter.OnExpandListener() {

                            @Override
                            public void onToggle(int index, ImageView desIcon,
                                                 TextView desInfo) {//"查看更多"和显示其他信息
                                // The selected flag is read here, not changed. The icon and label
                                // follow its current value, and notifyDataSetChanged redraws the
                                // rows.
                                if (orderInfo.getOrders().get(index).selected) {//将onclick的值换为true时执行"收起其他信息"
                                    desIcon.setBackgroundResource(R.drawable.ic_up_arrow);
                                    desInfo.setText("隐藏更多选项");
                                } else {
                                    desIcon.setBackgroundResource(R.drawable.ic_down_arrow);
                                    desInfo.setText("查看更多");
                                }
                                orderAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    orderList.finishLoading();
                    setLoadingStatus(LoadingStatus.EMPTY);
                }

                break;
            // The spinner stops for any reply. A null or unparsable reply leaves the list and the
            // load-more setting unchanged.
            case REQUEST_LOAD_MORE:
                orderList.finishLoading();
                if (response != null) {
                    MyOrderInfoEntities moreOrderInfo = ResponseParser.parseOrderInfo(response);
                    if (moreOrderInfo != null && moreOrderInfo.getOrders() != null) {
                        orderAdapter.appendPage(moreOrderInfo.getOrders());
                        // Same page-versus-count test as a refresh, but against the count in this
                        // newer page's reply.
                        if (orderAdapter.getPage() < moreOrderInfo.getCount()) {
                            orderList.setCanAddMore(true);
                        } else {
                            orderList.setCanAddMore(false);
                        }
                    }
                }
                break;
        // cancelOrder is only reached from the tab 0 dialogs, so the reload of page one uses the
        // selling filter.
        case REQUEST_CANCEL:
            loadOrders(true,false);
            break;
            // confirmReceipt is only reached from the other tab, so the reload uses no status
            // filter. The loading state is shown first.
            case REQUEST_RECEIVE:
                setLoadingStatus(LoadingStatus.LOADING);
                loadOrders(false,false);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.loading_layout://重新加载当前选项卡的订单
                setLoadingStatus(LoadingStatus.LOADING);
                loadOrders(tabType == 0, false);
                break;
            case R.id.rl_store_name://进入店铺详情
                MyOrderInfoEntities.OrderInfo currentOrder=(MyOrderInfoEntities.OrderInfo) v.getTag(R.id.tag_object);
                Intent intentStoreDetail=new Intent(context,StoreDetailActivity.class);
                intentStoreDetail.putExtra("storeId",currentOrder.getMerchantId());
                startActivity(intentStoreDetail);
                break;
            // On tab 0, only orders whose getEvaluate() is "0" get the delete prompt, and other
            // orders do nothing. On any other tab, every order not at DELIVERTHINGEND opens
            // CancelOrderActivity with its id.
            case R.id.cancel_order:
                MyOrderInfoEntities.OrderInfo orderInfodetail = (MyOrderInfoEntities.OrderInfo) v.getTag();
                if (tabType==0){
                    if (orderInfodetail.getEvaluate().equals("0")){
                        // The id is copied into a final local so the dialog callback can use it
                        // after onClick returns.
                        final String id = orderInfodetail.getId();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确定要删除订单");
                        builder.setNegativeButton("取消", null);
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                cancelOrder(id);

                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }else {
                    if (orderInfodetail.getOrderStatus()!= MyOrderInfoEntities.OrderStatus.DELIVERTHINGEND){
                        Intent cancelIntent = new Intent(context, CancelOrderActivity.class);
                        cancelIntent.putExtra("id", orderInfodetail.getId());
                        startActivity(cancelIntent);
                    }
                }
                break;
            case R.id.contact_store:
                final MyOrderInfoEntities.OrderInfo order = (MyOrderInfoEntities.OrderInfo) v.getTag();//取得当前点击对象的存储信息
                if (tabType==0){

                    // On tab 0 this button opens evaluation for COMPLETED orders not yet rated
                    // (getEvaluate() "0") and offers deletion for every other order.
                    if (order.getOrderStatus()== MyOrderInfoEntities.OrderStatus.COMPLETED && order.getEvaluate().equals("0")){
                        Intent intent=new Intent(context,GoEvaluateActivity.class);
                        intent.putExtra("orderId",order.getId());
                        startActivity(intent);
                    }else{
                        final String id = order.getId();
                        final AlertDialog.Builder build = new AlertDialog.Builder(context);
                        build.setMessage("确定要删除订单");
                        build.setNegativeButton("取消", null);
                        build.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                cancelOrder(id);

                            }
                        });
                        final AlertDialog dialog = build.create();
                        dialog.show();
                    }

                }else{

                    // On other tabs the action depends on status. TAKEORDER, CLEANORDER or
                    // CLEANORDEREND with getPayState() "0" goes to payment, DELIVERTHINGEND asks
                    // to confirm receipt, and anything else but a paid TAKEORDER offers to call
                    // the store.
                    if (order.getOrderStatus()== MyOrderInfoEntities.OrderStatus.TAKEORDER || (order.getOrderStatus()== MyOrderInfoEntities.OrderStatus.CLEANORDER
                            || order.getOrderStatus()== MyOrderInfoEntities.OrderStatus.CLEANORDEREND) && order.getPayState().equals("0")){
                        // A TAKEORDER that is already paid passes the outer test but stops here,
                        // so it does nothing.
                        if (order.getPayState().equals("0")){
                            Intent intentPay=new Intent(context,PayOrderActivity.class);
                            // The order id reaches the payment screen through SpUtil under the key
                            // payOrderBuyMember, not through an intent extra.
                            SpUtil.putString(context,"payOrderBuyMember",order.getId());
                            startActivity(intentPay);
                        }
                   }else if (order.getOrderStatus()== MyOrderInfoEntities.OrderStatus.DELIVERTHINGEND){
                       AlertDialog.Builder builder = new AlertDialog.Builder(context);
                       builder.setMessage("收件完成");
                       builder.setNegativeButton("", null);
                       builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               // order is final so this callback can read it. The reply to
                               // confirmReceipt triggers a reload through REQUEST_RECEIVE.
                               confirmReceipt(order.getId());

                          }
                       });
                       final AlertDialog dialog = builder.create();
                       dialog.show();
                   }else {

                        // The number is read before the dialog opens, so the callback dials the
                        // same number the message shows.
                        final String tel = order.getTel();
                        AlertDialog.Builder build = new AlertDialog.Builder(context);
                        build.setMessage("确定拨打电话" + tel + "吗？");
                        build.setNegativeButton("取消", null);
                        build.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callPhone(tel);
                            }
                        });
                        final AlertDialog dialog = build.create();
                        dialog.show();
                    }
                }
                break;
        }
    }

    /**
     * Posts to orderHandleUrl with state "6". cancelOrder posts to the same URL with state "1", so
     * the two calls differ only in the state value and the request code.
     */
    private void confirmReceipt(String orderId){//收件完成

        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        params.put("token", AuthPrefs.getToken(context));
        params.put("state","6");
        params.put("orderid",orderId);
        requestHttpData(ApiConfig.ApiUrls.orderHandleUrl, REQUEST_RECEIVE, FProtocol.HttpMethod.POST, params);
    }

    /**
     * The reply comes back as REQUEST_CANCEL and reloads page one of the selling list.
     */
    private void cancelOrder(String id) {//取消订单

        IdentityHashMap<String, String> params = new IdentityHashMap<>();
        params.put("token", AuthPrefs.getToken(context));
        params.put("orderid", id);
        params.put("state", "1");
        requestHttpData(ApiConfig.ApiUrls.orderHandleUrl, REQUEST_CANCEL, FProtocol.HttpMethod.POST, params);
    }


    @Override
    public void onRequestError(int requestType, FProtocol.NetDataProtocol.ResponseStatus responseStatus, String responseText) {
        // The base class handles the error first. The cases below only add handling for the list's
        // spinner and views.
        super.onRequestError(requestType, responseStatus, responseText);
        switch (requestType) {
            // Only a failed refresh shows the retry view. Tapping it reloads through onClick on
            // loading_layout. A failed refresh or load-more also stops its spinner; other failed
            // requests change nothing here beyond the base class handling.
            case REQUEST_REFRESH:
                orderList.finishLoading();
                setLoadingStatus(LoadingStatus.RETRY);
                break;
            case REQUEST_LOAD_MORE:
                orderList.finishLoading();
                break;

            default:
                break;
        }
    }
}
