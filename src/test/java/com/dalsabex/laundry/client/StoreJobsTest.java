/*
 * Exercises the store screens against the backend replacement. Before each test the current place
 * is a Beijing location, and afterwards any mock fix is cleared. Lists are read row by row into
 * text lists, so a sort or filter can be asserted as one ordered list. texts joins several views'
 * text with spaces, so one assertion covers a whole header or row. Results from picker screens are
 * fed back with receiveResult, and backend state such as favourites and new orders is read as JSON
 * through Backend.data().
 */
package com.dalsabex.laundry.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.common.widget.FootLoadingListView;
import com.dalsabex.laundry.backend.Backend;
import com.dalsabex.laundry.client.main.login.LoginActivity;
import com.dalsabex.laundry.client.person.ui.*;
import com.dalsabex.laundry.client.store.adapter.TimeSlot;
import com.dalsabex.laundry.client.store.timer.TimerDialog;
import com.dalsabex.laundry.client.store.ui.*;
import com.dalsabex.laundry.client.util.DateUtil;
import com.dalsabex.laundry.client.util.SpUtil;
import com.google.gson.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

/** Store list, search, detail, comments, map, appointment, favourites, list fragment. */
public class StoreJobsTest extends AppTestBase {
    /**
     * These are store names as the rows show them. The first three are the Beijing stores the
     * store list shows by default, and JINGAN appears only in the fragment test.
     */
    private static final String GUOMAO = "清新衣坊(国贸店)", WANGJING = "洁丽干洗(望京店)", ZGC = "白领洗衣(中关村店)",
            JINGAN = "申城洗衣(静安店)";

    @Before
    public void inBeijing() {
        SpUtil.putString(app, "curCity", "北京市");
        SpUtil.putString(app, "adCode", "110100");
        SpUtil.putString(app, "curLatitude", "39.9050");
        SpUtil.putString(app, "curLongitude", "116.4590");
    }

    @After
    public void noFix() {
        AMapLocationClient.setMockLocation(null);
    }

    @Test
    public void storeListSortsAndLeadsOn() {
        // A controller is kept so the screen can be paused and resumed, which checks that the
        // chosen sort survives a return.
        ActivityController<StoreListActivity> screen = Robolectric.buildActivity(StoreListActivity.class).setup();
        settle();
        StoreListActivity list = screen.get();
        // The default, most popular and by-rating orders are three different orders of the same
        // three stores.
        assertEquals(asList(GUOMAO, WANGJING, ZGC), stores(list));
        click(list, R.id.most_popular);
        assertEquals(asList(WANGJING, GUOMAO, ZGC), stores(list));
        click(list, R.id.evaluating);
        assertEquals(asList(ZGC, GUOMAO, WANGJING), stores(list));
        // back from a store: the chosen sort stays
        screen.pause().resume();
        settle();
        assertEquals(asList(ZGC, GUOMAO, WANGJING), stores(list));

        // While logged out, the address row asks to log in first, and confirming opens
        // LoginActivity. After login the same row opens the address picker instead.
        click(list, R.id.rl_send_address);
        confirm();
        started(LoginActivity.class);
        login();
        click(list, R.id.rl_send_address);
        Intent pick = started(OftenAddressActivity.class);
        OftenAddressActivity addresses = start(pick, OftenAddressActivity.class);
        clickRow(addresses, R.id.often_address_list, 1);
        // The picker's result intent is delivered as if it had returned RESULT_OK to this request,
        // and the header then shows the chosen address.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("送至：中关村软件园", text(list, R.id.send_address));

        click(list, R.id.rl_search_store);
        started(SearchStoreActivity.class);
        // Row 0 is ZGC under the rating sort still in force. Its map icon passes that store's
        // longitude and name, and row 1 is GUOMAO, store 1.
        row(list, R.id.store_list, 0).findViewById(R.id.store_location_img).performClick();
        Intent map = started(StoreLocationActivity.class);
        assertEquals("116.3160" + ZGC, map.getStringExtra("lng") + map.getStringExtra("storeName"));
        clickRow(list, R.id.store_list, 1);
        assertEquals("1", started(StoreDetailActivity.class).getStringExtra("storeId"));
    }

    @Test
    public void searchStore() {
        SearchStoreActivity search = start(SearchStoreActivity.class);
        assertEquals(asList(WANGJING, GUOMAO, ZGC), found(search));
        click(search, R.id.btn_start_search);
        assertEquals("请输入搜索商家名称", toast());
        type(search, R.id.edit_search, "国贸");
        click(search, R.id.btn_start_search);
        assertEquals(asList(GUOMAO), found(search));
        clickRow(search, R.id.search_store_name, 0);
        assertEquals("1", started(StoreDetailActivity.class).getStringExtra("storeId"));
        type(search, R.id.edit_search, "苏州");
        click(search, R.id.btn_start_search);
        assertEquals(0, found(search).size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_data_info).getVisibility());
    }

    @Test
    public void storeDetail() throws Exception {
        SpUtil.putString(app, "curCity", "上海市");
        Backend.stop();
        // With the backend stopped the first load fails. Clicking the loading layout after the
        // restart loads store 2.
        StoreDetailActivity detail = open(StoreDetailActivity.class, "storeId", "2");
        Backend.start();
        click(detail, R.id.loading_layout);
        assertEquals(WANGJING + " 4.5 评论( 1 ) 预约下单", texts(detail.getWindow().getDecorView(), R.id.store_name,
                R.id.collect_star_info, R.id.store_detail_evaluate, R.id.now_order));
        View group = row(detail, R.id.store_detail_wash, 0);
        ListView inner = group.findViewById(R.id.store_detail_inner);
        View service = inner.getAdapter().getView(1, null, inner);
        assertEquals("洗衣 大衣 50.00元 预计3天", texts(group, R.id.serve_name) + " "
                + texts(service, R.id.clothes_name, R.id.clothes_price, R.id.clothes_time));

        // Collecting while logged out only shows the login prompt. Once logged in, the button
        // toggles: store 2 is appended to favourites 1 and 4, then removed.
        click(detail, R.id.store_detail_collect);
        assertEquals("您还尚未登录，请先登录。", dialogText());
        login();
        click(detail, R.id.store_detail_collect);
        assertEquals("收藏成功", toast());
        assertEquals("[\"1\",\"4\",\"2\"]", favouriteIds());
        click(detail, R.id.store_detail_collect);
        assertEquals("取消收藏成功", toast());
        assertEquals("[\"1\",\"4\"]", favouriteIds());

        click(detail, R.id.store_detail_phone);
        assertEquals("确定拨打电话010-64781234吗？", dialogText());
        click(detail, R.id.store_location_img);
        assertEquals("116.4706", started(StoreLocationActivity.class).getStringExtra("lng"));
        click(detail, R.id.store_detail_evaluate);
        assertEquals("2", started(PublishCommentActivity.class).getStringExtra("storeId"));

        // Ordering without a saved address asks for one. Confirming opens the new-address screen
        // with from set to ADDRESS_FROM_STORE.
        click(detail, R.id.now_order);
        assertEquals("请先设置收货地址", dialogText());
        confirm();
        assertEquals(StoreDetailActivity.ADDRESS_FROM_STORE, started(NewAddressActivity.class).getIntExtra("from", 0));
    }

    @Test
    public void storeCommentsArePaged() {
        PublishCommentActivity comments = open(PublishCommentActivity.class, "storeId", "5");
        // Store 5 has 11 comments. The first page shows 10 with 第11单 first, and loading more
        // appends the oldest, 第1单, as row 10.
        List<String> shown = rows(comments, R.id.publish_comment_list, R.id.evaluate_content);
        assertEquals(10, shown.size());
        assertEquals("133****0011 5分 第11单洗得不错。", texts(row(comments, R.id.publish_comment_list, 0),
                R.id.person_phone_num, R.id.assess_num, R.id.evaluate_content));
        ((FootLoadingListView) comments.findViewById(R.id.publish_comment_list)).setLoadingMore();
        settle();
        shown = rows(comments, R.id.publish_comment_list, R.id.evaluate_content);
        assertEquals(11, shown.size());
        assertEquals("第1单洗得不错。", shown.get(10));

        // a row that showed a comment without reply, reused for one with a reply, shows the reply
        PublishCommentActivity replied = open(PublishCommentActivity.class, "storeId", "1");
        ListView inner = list(replied, R.id.publish_comment_list);
        // getView(0) builds a fresh row for a comment without a reply. Handing that same view to
        // getView(1) must turn the reply view back on.
        View recycled = inner.getAdapter().getView(0, null, inner);
        inner.getAdapter().getView(1, recycled, inner);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.store_reply_content).getVisibility());
        // a failed pull-down stops its header
        Backend.stop();
        FootLoadingListView pulled = comments.findViewById(R.id.publish_comment_list);
        pulled.setRefreshing();
        settle();
        assertEquals(View.GONE, pulled.getChildAt(0).getVisibility());
    }

    @Test
    public void storeLocationCentresOnTheStore() {
        // The mock fix is near the store but not at it. A camera target equal to the lat and lng
        // extras shows the map centres on the store, at zoom 18, with a single marker there.
        AMapLocationClient.setMockLocation(new AMapLocation("北京市", "北京市", "010", "110100", 39.9050, 116.4590));
        StoreLocationActivity location = open(StoreLocationActivity.class, "lat", "39.9087", "lng", "116.4605",
                "storeName", GUOMAO, "address", "北京市朝阳区建国门外大街1号");
        AMap map = ((MapView) location.findViewById(R.id.map)).getMap();
        LatLng marker = map.getMarkers().get(0).getPosition();
        assertEquals("39.9087 116.4605 18.0 1 39.9087 116.4605", map.getCameraTarget().latitude + " "
                + map.getCameraTarget().longitude + " " + map.getCameraZoom() + " " + map.getMarkers().size() + " "
                + marker.latitude + " " + marker.longitude);
        assertEquals(GUOMAO + " 北京市朝阳区建国门外大街1号", texts(location.getWindow().getDecorView(),
                R.id.store_name_location, R.id.store_address_location));
    }

    @Test
    public void appointmentOrder() {
        login();
        StoreDetailActivity detail = open(StoreDetailActivity.class, "storeId", "1");
        click(detail, R.id.now_order);
        AppointmentOrderActivity order = start(started(AppointmentOrderActivity.class), AppointmentOrderActivity.class);
        assertEquals("北京市北京市朝阳区建外SOHOA座1201 满50元免运费，不满收取运费5元", texts(order.getWindow().getDecorView(),
                R.id.appointment_address, R.id.appointment_prompt));
        // Submitting before a time is chosen only shows a toast.
        click(order, R.id.now_order);
        assertEquals("请选择预约时间", toast());

        click(order, R.id.rl_appointment_info);
        Intent pick = started(OftenAddressActivity.class);
        OftenAddressActivity addresses = start(pick, OftenAddressActivity.class);
        // Here the row's ll_address child is clicked rather than the row, and the picker still
        // returns a result.
        row(addresses, R.id.often_address_list, 1).findViewById(R.id.ll_address).performClick();
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("北京市北京市海淀区中关村软件园二期3号楼", text(order, R.id.appointment_address));

        click(order, R.id.rl_appointment_time);
        Dialog timer = ShadowDialog.getLatestDialog();
        // One right-arrow tap moves to the next day. The expected slot is that day's text, two
        // spaces, and the range of slot 2, which is 8 + 2 = 10:00~11:00.
        timer.findViewById(R.id.ll_right_bt).performClick();
        String slot = texts(timer.getWindow().getDecorView(), R.id.time) + "  10:00~11:00";
        ((GridView) timer.findViewById(R.id.timer_gv2)).performItemClick(null, 2, 2);
        settle();
        assertEquals(slot, text(order, R.id.appointment_time));

        click(order, R.id.rl_appointment_remarks);
        Intent ask = started(RemarksActivity.class);
        RemarksActivity remarks = start(ask, RemarksActivity.class);
        type(remarks, R.id.remarks_content, "请按门铃");
        click(remarks, R.id.remarks_button);
        shadowOf(order).receiveResult(ask, Activity.RESULT_OK, shadowOf(remarks).getResultIntent());
        assertEquals("请按门铃", text(order, R.id.appointment_remarks));

        click(order, R.id.now_order);
        assertEquals("下单成功，请等待我们工作人员上门取件", dialogText());
        confirm();
        JsonArray orders = Backend.data().getAsJsonArray("orders");
        JsonObject made = orders.get(orders.size() - 1).getAsJsonObject();
        // The new order is the last in the backend array. It holds store 1, address id 2, the slot
        // string and the remark.
        assertEquals("1 2 " + slot + " 请按门铃", made.get("store").getAsString() + " " + made.get("address").getAsString() + " "
                + made.get("time").getAsString() + " " + made.get("content").getAsString());
        assertEquals(made.get("id").getAsString(), started(OrderDetailActivity.class).getStringExtra("id"));
        // A second order at the same store is refused while the first is still open.
        click(order, R.id.now_order);
        assertEquals("您在该店铺还有未处理的单子，请联系店铺处理后才能继续下单", dialogText());
    }

    @Test
    public void favourites() throws Exception {
        // With the backend stopped, the edit toggle and cancel still answer with the
        // nothing-selected toast.
        Backend.stop();
        MyCollectionActivity offline = start(MyCollectionActivity.class);
        click(offline, R.id.status);
        click(offline, R.id.cancel_collection);
        assertEquals("请选择要取消的店铺", toast());
        Backend.start();
        login();
        MyCollectionActivity favourites = start(MyCollectionActivity.class);
        assertEquals("您收藏了2个店家", text(favourites, R.id.collection_store_num));
        assertEquals(asList(GUOMAO, "清新衣坊(天河店)"), rows(favourites, R.id.my_collection_list, R.id.collect_store_name));
        clickRow(favourites, R.id.my_collection_list, 1);
        assertEquals("4", started(StoreDetailActivity.class).getStringExtra("storeId"));

        click(favourites, R.id.status);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.rl_cancel_collect).getVisibility());
        click(favourites, R.id.cancel_collection);
        assertEquals("请选择要取消的店铺", toast());
        // Collecting stores 2, 3, 5 and 6 from their detail pages brings the favourites to six. On
        // the reopened list, one iv_select_status tap and then cancel remove all six, leaving [].
        for (String id : asList("2", "3", "5", "6")) {
            click(open(StoreDetailActivity.class, "storeId", id), R.id.store_detail_collect);
        }
        favourites = start(MyCollectionActivity.class);
        click(favourites, R.id.status);
        click(favourites, R.id.iv_select_status);
        advance(100);
        click(favourites, R.id.cancel_collection);
        assertEquals("[]", favouriteIds());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.loading_txt_empty).getVisibility());
    }

    @Test
    public void storeListFragmentLoadsAndSorts() {
        login();
        // A bare FragmentActivity hosts StoreListFragment, so the fragment is tested on its own.
        // Here JINGAN also appears, fourth by default.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = screen.get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StoreListFragment()).commitNow();
        settle();
        assertEquals(asList(GUOMAO, WANGJING, ZGC, JINGAN), stores(host).subList(0, 4));
        click(host, R.id.most_popular);
        assertEquals(asList(WANGJING, JINGAN, GUOMAO), stores(host).subList(0, 3));
        screen.pause().resume();
        settle();
        assertEquals(asList(WANGJING, JINGAN, GUOMAO), stores(host).subList(0, 3));
        // Under the popular sort, row 0 is WANGJING and row 1 is JINGAN, store 6.
        row(host, R.id.store_list, 0).findViewById(R.id.store_location_img).performClick();
        Intent map = started(StoreLocationActivity.class);
        assertEquals("39.9965 116.4706 " + WANGJING, map.getStringExtra("lat") + " " + map.getStringExtra("lng") + " "
                + map.getStringExtra("storeName"));
        clickRow(host, R.id.store_list, 1);
        assertEquals("6", started(StoreDetailActivity.class).getStringExtra("storeId"));
    }

    /** The picker: today and two more days, 12 hour slots, today's started ones not offered. */
    @Test
    public void timerDialogOffersThreeDaysOfHourSlots() {
        String[] picked = new String[1];
        // The current hour decides which of today's slots are offered.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The handler callback catches the text the dialog sends when a slot is picked. Returning
        // true marks the message as handled.
        TimerDialog timer = new TimerDialog(start(FragmentActivity.class), R.style.timerDialog, new Handler(msg -> {
            picked[0] = (String) msg.obj;
            return true;
        }));
        timer.initViews();
        timer.show();
        TextView day = timer.findViewById(R.id.time);
        String today = DateUtil.formatNow(DateUtil.DATE_FORMAT);
        assertEquals(today, day.getText().toString());
        GridView first = timer.findViewById(R.id.timer_gv1);
        // Slot i covers i + 8 to i + 9 o'clock. Status 0 marks a slot whose start hour has come:
        // at 10 o'clock, slots 0 to 2 (8, 9 and 10) are 0 and the rest are 1.
        for (int i = 0; i < first.getCount(); i++) {
            TimeSlot slot = (TimeSlot) first.getAdapter().getItem(i);
            assertEquals((i + 8) + ":00~" + (i + 9) + ":00", slot.getTime());
            assertEquals(hour >= i + 8 ? 0 : 1, slot.getStatus());
        }
        assertEquals(12, first.getCount());
        // Three right taps end two days past today, so the extra tap does not move beyond the last
        // day.
        for (int i = 0; i < 3; i++) {
            timer.findViewById(R.id.ll_right_bt).performClick();
        }
        assertEquals(2, DateUtil.daysBetweenStrings(today, day.getText().toString(), DateUtil.DATE_FORMAT));
        ((GridView) timer.findViewById(R.id.timer_gv3)).performItemClick(null, 0, 0);
        settle();
        assertEquals(day.getText() + "  8:00~9:00", picked[0]);
    }

    private <T extends Activity> T open(Class<T> type, String... extras) {
        // Extras come as key and value pairs, so an odd count makes extras[i + 1] run past the
        // end.
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(intent, type);
    }

    private static String favouriteIds() {
        // Returns the first user's favourites as a JSON array string, such as ["1","4"].
        return Backend.data().getAsJsonArray("users").get(0).getAsJsonObject().get("favourites").toString();
    }

    private static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private static String texts(View root, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // A separator is added only once the builder holds text. An empty first view therefore
            // adds no leading space, and the next text starts the string.
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private static List<String> stores(Activity activity) {
        return rows(activity, R.id.store_list, R.id.store_name);
    }

    private static List<String> found(Activity activity) {
        return rows(activity, R.id.search_store_name, R.id.store_name_search);
    }

    private static List<String> rows(Activity activity, int listId, int textId) {
        ListView list = list(activity, listId);
        List<String> texts = new ArrayList<>();
        // Reads textId from every data row in order, skipping footers.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            texts.add(texts(row(activity, listId, i), textId));
        }
        return texts;
    }

    private static void clickRow(Activity activity, int listId, int position) {
        // The position is passed as the item id as well.
        list(activity, listId).performItemClick(row(activity, listId, position), position, position);
        settle();
    }
}
