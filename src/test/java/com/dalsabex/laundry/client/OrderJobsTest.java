/*
 * Exercises the order screens against the backend replacement. Each test logs in, may set order
 * states through Backend, opens a screen and clicks through it. It then asserts both the shown
 * text and the JSON that Backend.data() holds afterwards. Small helpers dig the ListViews out of
 * the pager fragments, scroll rows into view and read the latest dialog's message, so assertions
 * follow the path a user takes. The price tests trace how points, the gold card and the balance
 * combine into the payable amount.
 */
package com.dalsabex.laundry.client;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.widget.FootLoadingListView;
import com.dalsabex.laundry.backend.Backend;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.person.ui.BigImageActivity;
import com.dalsabex.laundry.client.person.ui.CancelOrderActivity;
import com.dalsabex.laundry.client.person.ui.GoEvaluateActivity;
import com.dalsabex.laundry.client.person.ui.OrderDetailActivity;
import com.dalsabex.laundry.client.person.ui.PayOrderActivity;
import com.dalsabex.laundry.client.person.ui.PersonOrderActivity;
import com.dalsabex.laundry.client.store.ui.StoreDetailActivity;
import com.dalsabex.laundry.client.util.SpUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, order actions, order detail, cancel, evaluate, pay; then paging and the pay-price rules. */
public class OrderJobsTest extends AppTestBase {

    /**
     * The pull container's child 0 is the refresh header, as the spinner check in
     * ordersPagingAndRetry shows, so the ListView is child 1. Page 0 is the in-progress tab and
     * page 1 the finished tab.
     */
    private static ListView list(PersonOrderActivity activity, int page) {
        View pull = activity.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.order_list);
        return (ListView) ((ViewGroup) pull).getChildAt(1);
    }

    private static int rows(ListView list) {
        // This counts data rows only, because the load-more footer is a list item too and getCount
        // alone would count it.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // setSelection brings the position into the laid-out window. The child index is then the
        // position minus the first visible one: position 4 with first visible 2 gives child 2.
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        settle();
    }

    private static String dialogMessage() {
        // Confirm dialogs put their question in the standard message TextView of the most recent
        // dialog.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private static JsonObject order(String id) {
        // This is a linear scan of the backend's orders by id string. It returns null when nothing
        // matches, so a wrong id fails the calling assertion with a NullPointerException.
        for (JsonElement e : Backend.data().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject user() {
        // This is always the first entry of the backend's users array, whose balance and cards the
        // pay tests check.
        return Backend.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    private PayOrderActivity pay(String orderId) {
        // The pay screen takes its order id from the payOrderBuyMember preference, not from an
        // intent extra. The order rows in orderActions write that same key before opening it.
        SpUtil.putString(app, "payOrderBuyMember", orderId);
        return start(PayOrderActivity.class);
    }

    @Test
    public void myOrdersTabsSwipeAndExpand() {
        login();
        // The state is set before the screen starts, so the first load already sees 1003 in that
        // state.
        Backend.setOrderState("1003", 3);
        PersonOrderActivity activity = start(PersonOrderActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.order_content);
        ListView going = list(activity, 0);
        assertEquals(6, rows(going));
        assertEquals("订单编号：2024050109301001", text(row(going, 0), R.id.order_num));
        // unpaid 1003 (cleaning) and 1005 (cleaned) on the row view last used by paid 1004
        assertEquals("总计：￥81.00", text(going.getAdapter().getView(2, going.getAdapter().getView(3, null, going), going), R.id.actual_payment));
        // Each getView call gets the row built for position 3, a paid order, as its convertView.
        // The asserted totals show that the refill replaces what the paid row had set.
        assertEquals("总计：￥102.00", text(going.getAdapter().getView(4, going.getAdapter().getView(3, null, going), going), R.id.actual_payment));
        // Clicking the second radio button turns the pager to page 1. Setting the pager back to 0
        // below checks the other direction, where the radio group follows the page.
        click(activity, R.id.order_sold_out);
        assertEquals(1, pager.getCurrentItem());
        ListView done = list(activity, 1);
        assertEquals(3, rows(done));
        assertEquals("订单完成", text(row(done, 0), R.id.order_status));
        pager.setCurrentItem(0);
        settle();
        assertEquals(R.id.order_selling, ((RadioGroup) activity.findViewById(R.id.order_category)).getCheckedRadioButtonId());

        // order 1005 has three items: two show until it is expanded
        String[] labels = {"查看更多", "隐藏更多", "查看更多"};
        // Row 4 is looked up again on every pass rather than kept. Its inner list shows 2, 3 and
        // then 2 children as the toggle label flips.
        for (int i = 0; i < labels.length; i++) {
            View row = row(going, 4);
            assertEquals(labels[i], text(row, R.id.show_surplus_num));
            assertEquals(i == 1 ? 3 : 2, ((ListView) row.findViewById(R.id.order_list_more)).getChildCount());
            tap(row, R.id.rl_show_more);
        }

        // the store cancels 1003 after pickup: its items show, also on the row view last used by user-cancelled 1009
        Backend.setOrderState("1003", 11);
        // The tab click makes the finished list show 1003's new state. Position 0 is then built on
        // the view taken from position 3.
        click(activity, R.id.order_sold_out);
        View cancelled = done.getAdapter().getView(0, done.getAdapter().getView(3, null, done), done);
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.order_list_more).getVisibility());
    }

    @Test
    public void orderActions() {
        login();
        PersonOrderActivity activity = start(PersonOrderActivity.class);
        ListView going = list(activity, 0);
        // Row 0 is 1001. Its cancel button, its store name and the row itself lead to three
        // different screens, each carrying the order or store id as an extra.
        tap(row(going, 0), R.id.cancel_order);
        assertEquals("1001", started(CancelOrderActivity.class).getStringExtra("id"));
        tap(row(going, 0), R.id.rl_store_name);
        assertEquals("2", started(StoreDetailActivity.class).getStringExtra("storeId"));
        going.performItemClick(row(going, 0), 0, 0);
        assertEquals("1001", started(OrderDetailActivity.class).getStringExtra("id"));

        // What contact_store does depends on the row's order. Row 1 offers a call, rows 2 and 4
        // (1003 and 1005) open the pay screen, and row 5 asks for confirmation and moves 1006 to
        // state 6.
        tap(row(going, 1), R.id.contact_store);
        assertEquals("确定拨打电话010-65051234吗？", dialogMessage());
        confirm();
        assertEquals("tel:010-65051234", nextStarted().getData().toString());
        tap(row(going, 2), R.id.contact_store);
        started(PayOrderActivity.class);
        assertEquals("1003", SpUtil.getString(app, "payOrderBuyMember"));
        tap(row(going, 4), R.id.contact_store);
        started(PayOrderActivity.class);
        assertEquals("1005", SpUtil.getString(app, "payOrderBuyMember"));
        tap(row(going, 5), R.id.contact_store);
        confirm();
        // At state 6, order 1006 leaves the in-progress list, which drops from 6 rows to 5, and it
        // then heads the finished list.
        assertEquals("6", order("1006").get("state").getAsString());
        assertEquals(5, rows(going));

        click(activity, R.id.order_sold_out);
        ListView done = list(activity, 1);
        // Finished row 0 is now 1006. While it is unrated, its contact_store opens the evaluation
        // screen with the order id as orderId.
        tap(row(done, 0), R.id.contact_store);
        Intent evaluate = started(GoEvaluateActivity.class);
        assertEquals("1006", evaluate.getStringExtra("orderId"));
        // The evaluation is submitted straight away with whatever the screen starts with, which is
        // enough to mark 1006 as rated.
        click(start(evaluate, GoEvaluateActivity.class), R.id.confirm_button);
        // Row 1 is 1007. After confirmation its order stays in the backend with a deleted flag,
        // and the finished list drops from 4 rows to 3.
        tap(row(done, 1), R.id.cancel_order);
        assertEquals("确定要删除订单", dialogMessage());
        confirm();
        assertTrue(order("1007").has("deleted"));
        assertEquals(3, rows(done));
        // now rated, 1006 offers 删除订单 only
        tap(row(done, 0), R.id.contact_store);
        confirm();
        assertTrue(order("1006").has("deleted"));
    }

    @Test
    public void orderDetailAndBigImages() {
        login();
        // The id extra selects order 1003. The schedule fragment is index 0 in the fragment
        // manager and the detail fragment index 1.
        OrderDetailActivity activity = start(new Intent(app, OrderDetailActivity.class).putExtra("id", "1003"), OrderDetailActivity.class);
        View schedule = activity.getSupportFragmentManager().getFragments().get(0).getView();
        ListView steps = (ListView) schedule.findViewById(R.id.order_schedule_list);
        assertEquals(3, steps.getChildCount());
        assertEquals("已取件", text(steps.getChildAt(0), R.id.order_schedule_status));

        click(activity, R.id.order_detail_tab_detail);
        View detail = activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("清新衣坊(国贸店)", text(detail, R.id.order_detail_store));
        assertEquals("订单编号：2024042421001003", text(detail, R.id.order_detail_sn));
        assertEquals(2, ((ListView) detail.findViewById(R.id.order_detail_clothes)).getChildCount());
        assertTrue(text(detail, R.id.order_detail_price).endsWith("实付：￥81.00"));
        GridView images = (GridView) detail.findViewById(R.id.order_detail_images);
        // Clicking image 1 starts the big image screen from the next started intent. The gallery
        // holds both of the order's images and opens on index 1, the one clicked.
        images.performItemClick(images.getChildAt(1), 1, 1);
        Gallery gallery = (Gallery) start(nextStarted(), BigImageActivity.class).findViewById(R.id.big_image_gallery);
        assertEquals(2, gallery.getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
    }

    @Test
    public void cancelOrderByPickedOrTypedReason() {
        login();
        CancelOrderActivity activity = start(new Intent(app, CancelOrderActivity.class).putExtra("id", "1001"), CancelOrderActivity.class);
        // With no reason picked, the button only shows a toast. Picking reason row 2 stores that
        // row's text as the reason and moves the order to state 12.
        click(activity, R.id.cancel_order_bt);
        assertEquals("取消订单原因不能空", toast());
        ListView reasons = (ListView) activity.findViewById(R.id.cancel_order_list);
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        click(activity, R.id.cancel_order_bt);
        assertTrue(activity.isFinishing());
        assertEquals("12", order("1001").get("state").getAsString());
        assertEquals("地址填错了", order("1001").get("reason").getAsString());

        activity = start(new Intent(app, CancelOrderActivity.class).putExtra("id", "1002"), CancelOrderActivity.class);
        // The other-reason option lets the typed text stand as the reason instead of a list row,
        // as the stored reason for 1002 shows.
        click(activity, R.id.another_reason);
        ((EditText) activity.findViewById(R.id.cancel_order_content)).setText("临时出差");
        click(activity, R.id.cancel_order_bt);
        assertTrue(activity.isFinishing());
        assertEquals("临时出差", order("1002").get("reason").getAsString());
    }

    @Test
    public void evaluateOrder() {
        login();
        GoEvaluateActivity activity = start(new Intent(app, GoEvaluateActivity.class).putExtra("orderId", "1007"), GoEvaluateActivity.class);
        View stars = activity.findViewById(R.id.rating_bar_evaluate);
        // x is 70% across the area between the paddings, so the touch lands at the same point
        // whatever the bar's padding is. The bar reports 4.0 there.
        float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) * 0.7f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart, make a tap. A y of 5 only needs to be
        // inside the bar.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("4.0", text(activity, R.id.rating_num));
        click(activity, R.id.ll_ardent);
        click(activity, R.id.ll_highly_period);
        ((EditText) activity.findViewById(R.id.evaluate_content)).setText(" 很准时 ");
        click(activity, R.id.confirm_button);
        assertEquals("评论成功", toast());
        assertTrue(activity.isFinishing());
        // The loop leaves comment on the last array element, the one this submission appended.
        JsonObject comment = null;
        for (JsonElement e : Backend.data().getAsJsonArray("comments")) {
            comment = e.getAsJsonObject();
        }
        // The stored content is a tag's text followed by the typed text with its leading and
        // trailing spaces trimmed.
        assertEquals("高效准时很准时", comment.get("content").getAsString());
        assertEquals("4.0", comment.get("grade").getAsString());

        // no tag: the typed text is the comment; stars dragged to zero count as one
        Backend.setOrderState("1006", 6);
        activity = start(new Intent(app, GoEvaluateActivity.class).putExtra("orderId", "1006"), GoEvaluateActivity.class);
        stars = activity.findViewById(R.id.rating_bar_evaluate);
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, -10, 5, 0));
        type(activity, R.id.evaluate_content, "很干净");
        click(activity, R.id.confirm_button);
        // The last element of the comments array is read by index, because the new comment is
        // appended at the end.
        JsonElement last = Backend.data().getAsJsonArray("comments").get(Backend.data().getAsJsonArray("comments").size() - 1);
        assertEquals("很干净", last.getAsJsonObject().get("content").getAsString());
        assertEquals("1.0", last.getAsJsonObject().get("grade").getAsString());
    }

    @Test
    public void payOrderByMemberCardWithIntegral() {
        login();
        PayOrderActivity activity = pay("1003");
        // 81.00 is 1003's full price, and 350 points are worth 3.50.
        assertEquals("￥81.00", text(activity, R.id.payable_num));
        assertEquals("可用350积分抵用 3.5元", text(activity, R.id.integration_serve_the_purpose));
        assertEquals("金牌会员八折优惠卡", text(activity, R.id.platform_balance_name));
        click(activity, R.id.platform_member_selector);
        click(activity, R.id.iv_integration_selector);
        // With both chosen, the price is 81.00 - 3.50 = 77.50, and the gold card then takes 20%:
        // 77.50 × 0.8 = 62.00.
        assertEquals("￥62.00", text(activity, R.id.payable_num));
        click(activity, R.id.confirm_pay);
        // The success toast has a custom view, so its text is read from child 1 of that view
        // group.
        assertEquals("支付成功", ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString());
        assertTrue(activity.isFinishing());
        // Card 0's balance ends at 198.00 after the 62.00 payment, which shows the amount was
        // taken from the card.
        assertEquals("198.00", user().getAsJsonArray("cards").get(0).getAsJsonObject().get("balance").getAsString());
    }

    @Test
    public void payOrderByAlipayAndWechat() {
        login();
        PayOrderActivity activity = pay("1005");
        click(activity, R.id.pay_mode_payment_treasure);
        click(activity, R.id.confirm_pay);
        // The first payment mode answers asynchronously, so the test waits until a toast exists
        // before reading it. Here the toast reports a cancelled payment.
        waitFor(() -> toast() != null);
        assertEquals("取消支付", toast());
        click(activity, R.id.pay_mode_message);
        click(activity, R.id.confirm_pay);
        // The second mode creates a backend payment keyed by the prepay id of the last request
        // sent through IWXAPI. Its amount is the full 102.00, because no discount is selected.
        JsonObject payment = Backend.data().getAsJsonObject("payments").getAsJsonObject(IWXAPI.getLastReq().prepayId);
        assertEquals("1005", payment.get("orderId").getAsString());
        assertEquals("102.00", payment.get("amount").getAsString());
    }

    /** Paging: pull up appends the next page while pages remain, pull down starts again at page 1; a failed load shows the retry view. */
    @Test
    public void ordersPagingAndRetry() throws Exception {
        login();
        Backend.setOrderState("1001", 1);
        // One order per store id is posted straight to the backend over HTTP with the logged-in
        // token, bypassing the UI. With these, the in-progress tab holds 11 orders, one more than
        // the page of 10 that the first load shows.
        for (String store : new String[]{"1", "2", "4", "5", "6"}) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://laundry.example//app.php/Home/Index/do_order").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("token=" + AuthPrefs.getToken(app) + "&merid=" + store + "&adid=1&time=t&content=").getBytes("UTF-8"));
            }
            connection.getInputStream().close();
        }
        PersonOrderActivity activity = start(PersonOrderActivity.class);
        ListView going = list(activity, 0);
        FootLoadingListView pull = (FootLoadingListView) going.getParent();
        assertEquals(10, rows(going));
        // Pull-up loads page 2 and appends its single order (10 to 11). A second pull-up adds
        // nothing because no pages remain. Pull-down reloads page 1, and the list goes back to 10.
        pull.setLoadingMore();
        settle();
        assertEquals(11, rows(going));
        pull.setLoadingMore();
        settle();
        assertEquals(11, rows(going));
        pull.setRefreshing();
        settle();
        assertEquals(10, rows(going));

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // With no active network the refresh fails with the disconnected status and the retry view
        // appears. The saved NetworkInfo restores the connection before retrying.
        shadowOf(manager).setActiveNetworkInfo(null);
        pull.setRefreshing();
        settle();
        View retry = ((View) pull.getParent()).findViewById(R.id.loading_layout);
        assertEquals(View.VISIBLE, retry.findViewById(R.id.loading_img_refresh).getVisibility());
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility()); // the refresh spinner stopped
        shadowOf(manager).setActiveNetworkInfo(connected);
        // Clicking the retry view loads page 1 again and hides the view.
        retry.performClick();
        settle();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(10, rows(going));

        // a next page without an order list (the session ended) leaves the list as it was
        AuthPrefs.saveToken(app, "expired");
        pull.setLoadingMore();
        settle();
        assertEquals(10, rows(going));
    }

    /** Pay-price rules: points take off their cash value, the gold card 20% of the rest; the balance pays the full price, only when it covers it. */
    @Test
    public void payPriceRules() {
        login();
        PayOrderActivity activity = pay("1005");
        // Taps and expected prices go in step. Points on gives 102.00 - 3.50 = 98.50, off gives
        // 102.00, the card on gives 102.00 × 0.8 = 81.60, off gives 102.00, and selecting the
        // balance still shows 102.00.
        int[] taps = {R.id.iv_integration_selector, R.id.iv_integration_selector, R.id.platform_member_selector,
                R.id.platform_member_selector, R.id.rebates_balance_selector};
        String[] prices = {"￥98.50", "￥102.00", "￥81.60", "￥102.00", "￥102.00"};
        for (int i = 0; i < taps.length; i++) {
            click(activity, taps[i]);
            assertEquals(prices[i], text(activity, R.id.payable_num));
        }
        // a deselected balance no longer pays
        click(activity, R.id.rebates_balance_selector);
        // Confirming with the balance deselected keeps the screen open. With the balance selected
        // again, it pays and finishes.
        click(activity, R.id.confirm_pay);
        assertFalse(activity.isFinishing());
        click(activity, R.id.rebates_balance_selector);
        click(activity, R.id.confirm_pay);
        assertTrue(activity.isFinishing());
        // 18.00 left after a full 102.00 payment means the balance held 120.00 before.
        assertEquals("18.00", user().get("balance").getAsString());

        // 1003 costs 81.00, more than the 18.00 left, so the insufficient notice shows and the
        // balance selector is disabled.
        activity = pay("1003");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rebates_balance_insufficient).getVisibility());
        assertFalse(activity.findViewById(R.id.rebates_balance_selector).isEnabled());
    }
}
