/*
 * Binds each order in the "my orders" list to a row: merchant logo and name, order number, status
 * text, freight, creation time, item count, and a nested clothing list built by bindSubItems. The
 * mode given to the constructor picks which action buttons a row gets. Mode 0 lays out cancelled
 * and completed orders with delete and review actions, and gives every other status a single
 * delete button. Mode 1 lays out in-progress orders with cancel, pay, paid, confirm-receipt and
 * contact actions. The merchant header and both buttons carry the order as a tag and share one
 * click listener supplied by the caller, and each order's selected flag remembers whether its
 * nested list is expanded.
 */
package com.dalsabex.laundry.client.person.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.adapter.BaseArrayAdapter;
import com.common.adapter.ViewHolder;
import com.common.utils.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalsabex.laundry.client.R;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.network.entity.MyOrderInfoEntities;
import com.dalsabex.laundry.client.util.PhoneValidator;
import com.dalsabex.laundry.client.view.WrapHeightListView;

import java.util.ArrayList;
import java.util.List;

/** 文件说明 :我的订单列表适配器
 */
public class OrderListAdapter extends BaseArrayAdapter<MyOrderInfoEntities.OrderInfo> {
    /**
     * These five row views are looked up again on every setViewData call and then read by
     * bindSubItems, so bindSubItems must run only after setViewData has assigned them for the same
     * row.
     */
    private RelativeLayout priceItemLayout;
    private WrapHeightListView moreListView;
    private TextView showMoreText;
    private ImageView showMoreArrow;
    private RelativeLayout showMoreLayout;
    /**
     * Order currently being bound; bindSubItems reads its status when the order has no item list.
     */
    private MyOrderInfoEntities.OrderInfo order;
    /**
     * Fixed at construction; only 0 and 1 have branches in setViewData, so any other value leaves
     * both buttons as the layout or an earlier bind left them.
     */
    private int mode;
    private Context context;
    /**
     * Optional; when null, taps on nested clothing rows do nothing.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Optional; when null, the expand toggle still flips the order's selected flag and the nested
     * adapter's mode.
     */
    private OnExpandListener expandListener;
    /**
     * Same list given to the base adapter; the selected flag of its entries is read and written
     * here to keep each order's expansion across rebinds.
     */
    private List<MyOrderInfoEntities.OrderInfo> orders;
    /**
     * Shared by the merchant header and both buttons of every row; it finds the order through the
     * tag set on the clicked view.
     */
    private View.OnClickListener clickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setExpandListener(OnExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * The listener is only stored here and attached to views during binding.
     */
    public OrderListAdapter(Context context, List<MyOrderInfoEntities.OrderInfo> orders, int mode,final View.OnClickListener onClickListener) {
        super(context, orders);
        this.context = context;
        this.orders = orders;
        this.mode = mode;
        this.clickListener = onClickListener;
    }

    /**
     * Every row uses the same layout regardless of position.
     */
    @Override
    protected int getLayoutId(int position) {
        return R.layout.my_order_list_item;
    }

    @Override
    protected void setViewData(View view, final int position) {
        // Kept in a field rather than a local so that bindSubItems can read the order's status.
        order = getItem(position);
        final RelativeLayout storeNameLayout = ViewHolder.findView(view, R.id.rl_store_name);
        //商家头像
        SimpleDraweeView orderImg = ViewHolder.findView(view, R.id.iv_order_img);
        TextView storeName = ViewHolder.findView(view, R.id.store_name);
        //订单编号
        TextView orderNum = ViewHolder.findView(view, R.id.order_num);
        //订单状态
        TextView orderStatus = ViewHolder.findView(view, R.id.order_status);
        //共多少件
        TextView allNum = ViewHolder.findView(view, R.id.in_all_num);
        //优惠多少钱
        TextView favourableNum = ViewHolder.findView(view, R.id.favourable_num);
        //优惠
        TextView favourable = ViewHolder.findView(view, R.id.favourable);
        //运费多少钱
        TextView freightNum = ViewHolder.findView(view, R.id.freight_num);
        //实际支付多少
        TextView actualPayment = ViewHolder.findView(view, R.id.actual_payment);
        //订单创建日期
        TextView createTime = ViewHolder.findView(view, R.id.order_create_time);
        //取消订单按钮
        TextView cancelOrder = ViewHolder.findView(view, R.id.cancel_order);
        //联系商家按钮
        TextView contactStore = ViewHolder.findView(view, R.id.contact_store);
        //实付
        TextView factMoney = ViewHolder.findView(view, R.id.fact_money);

        //展开收起TV控件
        showMoreText = ViewHolder.findView(view, R.id.show_surplus_num);
        priceItemLayout = ViewHolder.findView(view, R.id.rl_price_item);
        showMoreLayout = ViewHolder.findView(view, R.id.rl_show_more);
        showMoreArrow = ViewHolder.findView(view, R.id.show_surplus_num_img);
        moreListView = ViewHolder.findView(view, R.id.order_list_more);

        // A null item attaches no listeners and leaves the row's views as they were.
        if (order != null) {
            orderImg.setImageURI(Uri.parse(ApiConfig.ApiUrls.baseUrl + order.getMerchantLogo()));
            storeName.setText(order.getName());
            orderNum.setText("订单编号：" + order.getOrderSn());
            //订单状态
            MyOrderInfoEntities.OrderStatus orderType = order.getOrderStatus();
            // Switching on an enum needs a non-null status; a status with no case here leaves the
            // previous status text in place.
            switch (orderType) {
                case DOWNORDER:
                    orderStatus.setText(context.getResources().getString(R.string.downorder));
                    break;
                case STORECONFIRMORDER:
                    orderStatus.setText(context.getResources().getString(R.string.storeconfirmorder));
                    break;
                case TAKEORDER:
                    orderStatus.setText(context.getResources().getString(R.string.takeorder));
                    break;
                case CLEANORDER:
                    orderStatus.setText(context.getResources().getString(R.string.cleanorder));
                    break;
                case CLEANORDEREND:
                    orderStatus.setText(context.getResources().getString(R.string.cleanorderend));
                    break;
                case DELIVERTHINGEND:
                    orderStatus.setText(context.getResources().getString(R.string.deliverthingend));
                    break;
                case COMPLETED:
                    orderStatus.setText(context.getResources().getString(R.string.completed));
                    break;
                case STORECANCELORDER:
                    orderStatus.setText(context.getResources().getString(R.string.storecancelorder));
                    break;
                case USERCANCELORDER:
                    orderStatus.setText(context.getResources().getString(R.string.usercancelorder));
                    break;
            }
            freightNum.setText("￥" + String.valueOf(order.getFreight()));//运费
            createTime.setText(order.getCreateTime());//创建时间
            // May be null; bindSubItems handles both the null and the non-null case.
            final List<MyOrderInfoEntities.OrderInfo.OrderItem> clothesOder = order.getItems();
            //设置更多控件数据
            bindSubItems(clothesOder,position);

            // For a null or empty item list the count text is not set and keeps its earlier value.
            if(clothesOder!=null&&clothesOder.size()>0){
                allNum.setText("共"+order.getItems().size()+"件");
            }
            // Each branch sets only some properties of the buttons and price views; anything a
            // branch leaves alone keeps its previous state.
            switch (mode) {
                case 0:
                    // A user-cancelled order shows no items, prices or cancel button, only a
                    // delete action on the contact button.
                    if (orderType == MyOrderInfoEntities.OrderStatus.USERCANCELORDER) {
                        moreListView.setVisibility(View.GONE);//更多适配器
                        showMoreLayout.setVisibility(View.GONE);//查看更多
                        priceItemLayout.setVisibility(View.GONE);//价格布局
                        cancelOrder.setVisibility(View.INVISIBLE);//取消订单
                        contactStore.setText("删除订单");
                        contactStore.setTextColor(context.getResources().getColor(R.color.black_text));
                        contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.order_cancel));
                        // Padding is set again after the background because setting a background
                        // drawable can replace the view's padding with the drawable's own: 6dp
                        // left and right, 3dp top and bottom.
                        contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                    } else if (orderType == MyOrderInfoEntities.OrderStatus.COMPLETED) {
                        // Evaluate "0" gives both a delete and a review button; any other value
                        // gives a single delete button. getEvaluate must return non-null for this
                        // call.
                        if (order.getEvaluate().equals("0")) {
                            moreListView.setVisibility(View.VISIBLE);
                            cancelOrder.setVisibility(View.VISIBLE);//取消订单
                            cancelOrder.setText("删除订单");
                            cancelOrder.setTextColor(context.getResources().getColor(R.color.black_text));
                            cancelOrder.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.order_cancel));
                            cancelOrder.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                            contactStore.setText("去评价");
                            contactStore.setTextColor(context.getResources().getColor(R.color.base_color));
                            contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_store));
                            contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                            actualPayment.setText("￥" + order.getAmount());
                            // setFlags replaces all paint flags with strike-through, so the full
                            // amount appears struck out beside the amount actually paid.
                            actualPayment.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                            actualPayment.setTextColor(Color.parseColor("#cccccc"));
                            factMoney.setVisibility(View.VISIBLE);
                            factMoney.setText("实付：￥" + order.getPayAmount());
                            factMoney.setTextColor(context.getResources().getColor(R.color.black_text));
                            // The coupon row is hidden only for the exact text "0.00"; "5.00"
                            // shows "-￥5.00".
                            if (order.getCouponPrice().equals("0.00")) {//优惠券
                                favourableNum.setVisibility(View.GONE);
                                favourable.setVisibility(View.GONE);
                            } else {
                                favourableNum.setVisibility(View.VISIBLE);
                                favourable.setVisibility(View.VISIBLE);
                                favourableNum.setText("-￥" + order.getCouponPrice());//优惠
                            }
                            // Only this branch wires the cancel button in mode 0; the contact
                            // button is wired below for every mode-0 status.
                            cancelOrder.setTag(order);
                            cancelOrder.setOnClickListener(clickListener);

                        } else {
                            // Already-reviewed completed order: struck-out full amount, paid
                            // amount, and a single delete action on the contact button.
                            actualPayment.setText("￥" + order.getAmount());
                            actualPayment.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                            actualPayment.setTextColor(Color.parseColor("#cccccc"));
                            factMoney.setText("实付：￥" + order.getPayAmount());
                            factMoney.setTextColor(context.getResources().getColor(R.color.black_text));
                            moreListView.setVisibility(View.VISIBLE);
                            cancelOrder.setVisibility(View.GONE);
                            contactStore.setText("删除订单");
                            contactStore.setTextColor(context.getResources().getColor(R.color.black_text));
                            contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.order_cancel));
                            contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                            if (order.getCouponPrice().equals("0.00")) {//优惠券
                                favourableNum.setVisibility(View.GONE);
                                favourable.setVisibility(View.GONE);
                            } else {
                                favourableNum.setVisibility(View.VISIBLE);
                                favourable.setVisibility(View.VISIBLE);
                                favourableNum.setText("-￥" + order.getCouponPrice());//优惠
                            }
                        }

                    } else {
                        // Any other status in mode 0 gets a single delete action; INVISIBLE keeps
                        // the cancel button's space in the layout.
                        moreListView.setVisibility(View.VISIBLE);
                        cancelOrder.setVisibility(View.INVISIBLE);//取消订单
                        contactStore.setText("删除订单");
                        contactStore.setTextColor(context.getResources().getColor(R.color.black_text));
                        contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.order_cancel));
                        contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                    }
                    // Whatever the status, the contact button carries the order and the shared
                    // listener.
                    contactStore.setTag(order);
                    contactStore.setOnClickListener(clickListener);
                    break;
                case 1:
                    // Cancel is hidden for store-confirmed orders and shown otherwise. The
                    // TAKEORDER, CLEANORDER and CLEANORDEREND branches below hide it again, so it
                    // ends up visible for DELIVERTHINGEND and for fallback statuses other than
                    // STORECONFIRMORDER.
                    if (orderType == MyOrderInfoEntities.OrderStatus.STORECONFIRMORDER) {
                        cancelOrder.setVisibility(View.INVISIBLE);//取消订单

                    } else {
                        cancelOrder.setVisibility(View.VISIBLE);//取消订单
                    }
                    if (orderType == MyOrderInfoEntities.OrderStatus.TAKEORDER) {
                        cancelOrder.setVisibility(View.INVISIBLE);//取消订单
                        // Pay state "0" shows a pay action and the plain total with the paid
                        // amount hidden; any other value shows a paid badge, the struck-out total
                        // and the amount paid.
                        if (order.getPayState().equals("0")) {
                            contactStore.setText("去支付");
                            contactStore.setTextColor(context.getResources().getColor(R.color.base_color));
                            contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_store));
                            contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                            actualPayment.setText("总计：￥" + order.getAmount());
                            // Clearing all flags removes any strike-through set for another order,
                            // so the unpaid total shows plain.
                            actualPayment.getPaint().setFlags(0);
                            actualPayment.setTextColor(context.getResources().getColor(R.color.black_text));
                            factMoney.setVisibility(View.GONE);
                        } else {
                            contactStore.setText("已支付");
                            contactStore.setTextColor(Color.parseColor("#c2c2c2"));
                            contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.paid));
                            contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                            actualPayment.setText("￥" + order.getAmount());
                            actualPayment.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                            actualPayment.setTextColor(Color.parseColor("#cccccc"));
                            factMoney.setVisibility(View.VISIBLE);
                            factMoney.setText("实付：￥" + order.getPayAmount());
                            factMoney.setTextColor(context.getResources().getColor(R.color.black_text));
                        }
                        // The coupon row follows the same "0.00" rule in every mode-1 branch that
                        // has prices.
                        if (order.getCouponPrice().equals("0.00")) {//优惠券
                            favourableNum.setVisibility(View.GONE);
                            favourable.setVisibility(View.GONE);
                        } else {
                            favourableNum.setVisibility(View.VISIBLE);
                            favourable.setVisibility(View.VISIBLE);
                            favourableNum.setText("-￥" + order.getCouponPrice());//优惠
                        }
                    } else if (orderType == MyOrderInfoEntities.OrderStatus.CLEANORDER) {
                        cancelOrder.setVisibility(View.INVISIBLE);//取消订单
                        if (order.getPayState().equals("0")) {
                            contactStore.setTextColor(context.getResources().getColor(R.color.base_color));
                            contactStore.setText("去支付");
                            contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_store));
                            contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                            actualPayment.setText("总计：￥" + order.getAmount());
                            actualPayment.getPaint().setFlags(0);
                            actualPayment.setTextColor(context.getResources().getColor(R.color.black_text));
                            factMoney.setVisibility(View.GONE);
                        } else {
                            contactStore.setTextColor(Color.parseColor("#c2c2c2"));
                            contactStore.setText("已支付");
                            contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.paid));
                            contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                            actualPayment.setText("￥" + order.getAmount());
                            actualPayment.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                            actualPayment.setTextColor(Color.parseColor("#cccccc"));
                            factMoney.setVisibility(View.VISIBLE);
                            factMoney.setText("实付：￥" + order.getPayAmount());
                            factMoney.setTextColor(context.getResources().getColor(R.color.black_text));
                        }
                        if (order.getCouponPrice().equals("0.00")) {//优惠券
                            favourableNum.setVisibility(View.GONE);
                            favourable.setVisibility(View.GONE);
                        } else {
                            favourableNum.setVisibility(View.VISIBLE);
                            favourable.setVisibility(View.VISIBLE);
                            favourableNum.setText("-￥" + order.getCouponPrice());//优惠
                        }
                    } else if (orderType == MyOrderInfoEntities.OrderStatus.CLEANORDEREND) {
                        cancelOrder.setVisibility(View.INVISIBLE);//取消订单
                        if (order.getPayState().equals("0")) {
                            contactStore.setTextColor(context.getResources().getColor(R.color.base_color));
                            contactStore.setText("去支付");
                            contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_store));
                            contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                            actualPayment.setText("总计：￥" + order.getAmount());
                            actualPayment.getPaint().setFlags(0);
                            actualPayment.setTextColor(context.getResources().getColor(R.color.black_text));
                            factMoney.setVisibility(View.GONE);
                        } else {
                            contactStore.setTextColor(Color.parseColor("#c2c2c2"));
                            contactStore.setText("已支付");
                            contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.paid));
                            contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                            actualPayment.setText("￥" + order.getAmount());
                            actualPayment.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                            actualPayment.setTextColor(Color.parseColor("#cccccc"));
                            factMoney.setVisibility(View.VISIBLE);
                            factMoney.setText("实付：￥" + order.getPayAmount());
                            factMoney.setTextColor(context.getResources().getColor(R.color.black_text));
                        }
                        if (order.getCouponPrice().equals("0.00")) {//优惠券
                            favourableNum.setVisibility(View.GONE);
                            favourable.setVisibility(View.GONE);
                        } else {
                            favourableNum.setVisibility(View.VISIBLE);
                            favourable.setVisibility(View.VISIBLE);
                            favourableNum.setText("-￥" + order.getCouponPrice());//优惠
                        }

                    } else if (orderType == MyOrderInfoEntities.OrderStatus.DELIVERTHINGEND) {
                        cancelOrder.setText("已支付");
                        cancelOrder.setTextColor(Color.parseColor("#c2c2c2"));
                        cancelOrder.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.paid));
                        cancelOrder.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                        contactStore.setText("确认收件");
                        contactStore.setTextColor(context.getResources().getColor(R.color.black_text));
                        contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.order_cancel));
                        contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                        actualPayment.setText("￥" + order.getAmount());
                        actualPayment.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                        actualPayment.setTextColor(Color.parseColor("#cccccc"));
                        factMoney.setVisibility(View.VISIBLE);
                        factMoney.setText("实付：￥" + order.getPayAmount());
                        factMoney.setTextColor(context.getResources().getColor(R.color.black_text));

                        if (order.getCouponPrice().equals("0.00")) {//优惠券
                            favourableNum.setVisibility(View.GONE);
                            favourable.setVisibility(View.GONE);
                        } else {
                            favourableNum.setVisibility(View.VISIBLE);
                            favourable.setVisibility(View.VISIBLE);
                            favourableNum.setText("-￥" + order.getCouponPrice());//优惠
                        }
                    } else {
                        cancelOrder.setText("取消订单");
                        cancelOrder.setTextColor(context.getResources().getColor(R.color.black_text));
                        cancelOrder.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.order_cancel));
                        cancelOrder.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                        contactStore.setText("联系商家");
                        contactStore.setTextColor(context.getResources().getColor(R.color.black_text));
                        contactStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.order_cancel));
                        contactStore.setPadding(PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F),PhoneValidator.dip2px(context,6.0F),PhoneValidator.dip2px(context,3.0F));
                    }
                    // Both buttons are tagged and wired in every mode-1 case, including cases
                    // where the cancel button is hidden.
                    contactStore.setTag(order);
                    cancelOrder.setTag(order);
                    cancelOrder.setOnClickListener(clickListener);
                    contactStore.setOnClickListener(clickListener);
                    break;
            }


            // The header uses a keyed tag under R.id.tag_object while the buttons use the plain
            // tag, so the shared listener must read each one the matching way.
            storeNameLayout.setTag(R.id.tag_object,order);
            storeNameLayout.setOnClickListener(clickListener);
        }
    }

    //设置更多控件的数据
    private void bindSubItems(final List<MyOrderInfoEntities.OrderInfo.OrderItem> subItems, final int position) {
        // Any non-null list, even an empty one, takes this branch and shows the price layout.
        if (subItems != null) {//当前item的子item是否存在的情况，存在进入if
            // Only three or more items need the toggle, because the collapsed nested adapter shows
            // at most two; with 2 items the toggle is hidden, with 3 it is shown.
            if (subItems.size() <= 2) { //如果子item小于等于2个就隐藏展开控件
                showMoreLayout.setVisibility(View.GONE);
            } else {
                showMoreLayout.setVisibility(View.VISIBLE);
                showMoreArrow.setVisibility(View.VISIBLE);
            }
            showMoreText.setText("查看更多");
            // A new nested adapter is built on every bind and starts in collapsed mode 0; it is
            // switched to mode 1 below when the order's selected flag is set.
            final OrderClothesAdapter adapter = new OrderClothesAdapter(context, subItems);
            moreListView.setAdapter(adapter);
            // Tapping any nested clothing row reports the parent order's position, not the index
            // of the tapped item.
            moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    if (itemClickListener != null) {
                        itemClickListener.onOrderClick(position);
                    }
                }
            });
            // Restores the expansion from the order's flag, so a rebound row gets the matching
            // arrow, label and row count.
            if (orders.get(position).selected) {//父item是否点击的判断条件，用来界面效果的启用
                //图标变为向上箭头
                showMoreArrow.setBackgroundResource(R.drawable.ic_up_arrow);
                //字段变为隐藏更多
                showMoreText.setText("隐藏更多");
                adapter.setMode(1);//子item模式，1为全部显示
                adapter.notifyDataSetChanged();
            } else {
                //图标变为向下箭头
                showMoreArrow.setBackgroundResource(R.drawable.ic_down_arrow);
                //字段变为展开
                showMoreText.setText("查看更多");
            }

            //打开关闭的点击监测
            showMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the order's flag and the nested adapter's mode together. The handler
                    // changes neither the arrow nor the label itself; it passes the views held in
                    // the showMoreArrow and showMoreText fields to the expand listener.
                    if (orders.get(position).selected) {//如果父item点击状态是true，点击后进入此if
                        LogUtil.e("alex", "隐藏更多");
                        adapter.setMode(0);//子item模式，0为最多两条显示
                        adapter.notifyDataSetChanged();
                        orders.get(position).selected = false;//设置父item点击状态
                    } else {//反之进入else
                        LogUtil.e("alex", "查看更多");
                        adapter.setMode(1);//子item模式，1为全部显示
                        adapter.notifyDataSetChanged();
                        orders.get(position).selected = true;//设置父item点击状态
                    }
                    if (expandListener != null) {
                        expandListener.onToggle(position, showMoreArrow, showMoreText);
                    }
                }
            });
            // The price layout is shown whenever the order has an item list.
            priceItemLayout.setVisibility(View.VISIBLE);
        } else {
            // With no item list, an empty nested adapter replaces whatever adapter the nested list
            // held, so it shows no rows.
            List<MyOrderInfoEntities.OrderInfo.OrderItem> emptyItems = new ArrayList<MyOrderInfoEntities.OrderInfo.OrderItem>();
            final OrderClothesAdapter adapter = new OrderClothesAdapter(context, emptyItems);
            moreListView.setAdapter(adapter);
            // Kept the same as in the non-null case, though an empty list has no rows to tap.
            moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    if (itemClickListener != null) {
                        itemClickListener.onOrderClick(position);
                    }
                }
            });
            // In mode 0 the toggle area is hidden. In mode 1 it is reused as a status message with
            // the arrow hidden: one text for store-confirmed orders and another text for any other
            // status.
            if(mode==0){
                showMoreLayout.setVisibility(View.GONE);
            }else{
                // Reads the order field set in setViewData, which has not yet changed for this
                // row.
                if(order.getOrderStatus()== MyOrderInfoEntities.OrderStatus.STORECONFIRMORDER){
                    showMoreText.setText("取件员正飞奔过来，请耐心等待。。。");
                }else{
                    showMoreText.setText("已下单，请等待店家确认。。。");
                }
                showMoreLayout.setVisibility(View.VISIBLE);
                showMoreArrow.setVisibility(View.GONE);
            }


            // With no item list there is nothing to price, so the price layout is hidden.
            priceItemLayout.setVisibility(View.GONE);//子item不存在时隐藏价格布局
        }
    }


    /**
     * Called after the expand toggle has flipped the order's state, with the row position and the
     * arrow and label views.
     */
    public interface OnExpandListener {
        void onToggle(int position, ImageView arrow, TextView content);
    }

    /**
     * Receives the parent row position when any item in a nested clothing list is tapped.
     */
    public interface OnItemClickListener {
        void onOrderClick(int position);
    }

}
