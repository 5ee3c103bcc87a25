/*
 * Robolectric tests for the address list, for the new and edit address form with its province,
 * city and place-search pickers, and for a share callback screen. They drive screens through
 * AppTestBase helpers and check both what is shown and what Backend.data() holds for MOBILE's user
 * afterwards. Screens started for a result are run by hand: the test starts the recorded intent,
 * acts inside it, then gives the finished screen's result back to the caller with returnResult.
 */
package com.dalsabex.laundry.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsabex.laundry.backend.Backend;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.person.ui.NewAddressActivity;
import com.dalsabex.laundry.client.person.ui.OftenAddressActivity;
import com.dalsabex.laundry.client.person.ui.SearchCityActivity;
import com.dalsabex.laundry.client.store.ui.AppointmentOrderActivity;
import com.dalsabex.laundry.client.store.ui.StoreDetailActivity;
import com.dalsabex.laundry.client.store.ui.StoreListActivity;
import com.dalsabex.laundry.client.util.SpUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address list, a new or edited address, and the Weibo share callback. */
public class AddressJobsTest extends AppTestBase {

    /**
     * Scans Backend's users for a matching mobile and returns that user's address array, or null
     * if no user matches. Tests call it after each action to see what was stored.
     */
    private static JsonArray addresses(String mobile) {
        for (JsonElement u : Backend.data().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return u.getAsJsonObject().getAsJsonArray("addresses");
            }
        }
        return null;
    }

    /**
     * Throws if the row or the field is absent, which fails the test.
     */
    private static String field(JsonArray list, int i, String name) {
        return list.get(i).getAsJsonObject().get(name).getAsString();
    }

    /**
     * Counts adapter items rather than visible child views, so rows off screen still count.
     */
    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.often_address_list)).getAdapter().getCount();
    }

    /**
     * Clicks a view inside one row, then settles the work the click queued, such as requests or
     * dialogs.
     */
    private static void clickRow(View row, int id) {
        row.findViewById(id).performClick();
        settle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the latest single-choice dialog. */
    private static void pick(int which) {
        // Uses which as both position and id, as a tap on that list item would.
        ListView items = dialog().getListView();
        items.performItemClick(null, which, which);
        settle();
    }

    /** Returns the finished activity's result to the screen that started it for a result. */
    private static void returnResult(Activity caller, Intent request, Activity finished) {
        // The screen must already be finishing; its result code and data are then delivered to
        // caller as if it had returned from startActivityForResult.
        ShadowActivity done = shadowOf(finished);
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, done.getResultCode(), done.getResultIntent());
        settle();
    }

    @Test
    public void addressListDeleteAfterConfirmAndAdd() {
        login();
        OftenAddressActivity list = start(OftenAddressActivity.class);
        assertEquals("常用地址", text(list, R.id.toolbar_title));
        // MOBILE's user starts with two addresses.
        assertEquals(2, rows(list));
        assertEquals("北京市朝阳区建外SOHOA座1201", ((TextView) row(list, R.id.often_address_list, 0).findViewById(R.id.address)).getText().toString());

        // Delete asks first: until the dialog is confirmed, Backend still holds both addresses.
        clickRow(row(list, R.id.often_address_list, 0), R.id.bt_delete);
        assertEquals(2, addresses(MOBILE).size());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, one row is left and the remaining stored address has id 2, so the
        // first address was removed.
        settle();
        assertEquals(1, rows(list));
        assertEquals("2", field(addresses(MOBILE), 0, "id"));

        click(list, R.id.rl_add_address);
        Intent add = nextStarted();
        assertEquals(NewAddressActivity.class.getName(), add.getComponent().getClassName());
        // getIntExtra's default is also 0, so this check passes whether from is 0 or absent.
        assertEquals(0, add.getIntExtra("from", 0));
    }

    @Test
    public void pickAddressForAppointmentAndForStoreList() {
        login();
        // Preferences the appointment screen reads: a merchant id and the current city.
        SpUtil.putString(app, "merId", "1");
        SpUtil.putString(app, "curCity", "北京市");
        AppointmentOrderActivity appointment = start(AppointmentOrderActivity.class);
        click(appointment, R.id.rl_appointment_info);
        Intent request = nextStarted();
        // start(request, …) runs the list screen with the exact intent the caller sent.
        OftenAddressActivity list = start(request, OftenAddressActivity.class);
        // On this path a tap on row 1's address area picks it. The appointment then shows the city
        // followed by the address and saves id 2 under AddId.
        clickRow(row(list, R.id.often_address_list, 1), R.id.ll_address);
        returnResult(appointment, request, list);
        assertEquals("北京市北京市海淀区中关村软件园二期3号楼", text(appointment, R.id.appointment_address));
        assertEquals("2", SpUtil.getString(app, "AddId"));

        StoreListActivity stores = start(StoreListActivity.class);
        click(stores, R.id.rl_send_address);
        request = nextStarted();
        list = start(request, OftenAddressActivity.class);
        ListView rows = list.findViewById(R.id.often_address_list);
        // From the store list a whole-row click picks the address, and only the place name is
        // shown after 送至：.
        rows.performItemClick(null, 0, 0);
        returnResult(stores, request, list);
        assertEquals("送至：建外SOHO", text(stores, R.id.send_address));
    }

    @Test
    public void newAddressWithPickersAndTipsSearch() {
        login();
        SpUtil.putString(app, "curprovince", "北京市");
        SpUtil.putString(app, "curCity", "北京市");
        SpUtil.putString(app, "merId", "1");
        // A form opened with ADDRESS_FROM_STORE must, once saved, open the address list and then
        // an appointment.
        Intent fromStore = new Intent(app, NewAddressActivity.class).putExtra("from", StoreDetailActivity.ADDRESS_FROM_STORE);
        NewAddressActivity form = start(fromStore, NewAddressActivity.class);
        // The city field starts from the curCity preference.
        assertEquals("北京市", text(form, R.id.choose_city));

        // Province 2 then city 1, then province 1 again: both fields must end on 上海市.
        click(form, R.id.choose_province);
        pick(2);
        click(form, R.id.choose_city);
        pick(1);
        click(form, R.id.choose_province);
        pick(1);
        assertEquals("上海市", text(form, R.id.choose_province));
        assertEquals("上海市", text(form, R.id.choose_city));
        // Dismissing the city dialog leaves the chosen city as it was.
        click(form, R.id.choose_city);
        dialog().dismiss();

        click(form, R.id.rl_select_add);
        Intent request = nextStarted();
        SearchCityActivity search = start(request, SearchCityActivity.class);
        // The search screen opens on the form's current city, and its tips must be limited to that
        // city.
        assertEquals("上海市", text(search, R.id.search_city));
        type(search, R.id.search_address, "广场");
        settle();
        ListView tips = search.findViewById(R.id.search_list);
        assertEquals(2, tips.getAdapter().getCount()); // 人民广场, 陆家嘴广场: not 天安门广场 in 北京
        tips.performItemClick(null, 0, 0);
        returnResult(form, request, search);
        assertEquals("人民广场", text(form, R.id.et_add));

        // Name, phone and detail are typed. District, latitude and longitude are never typed, so
        // they must come from the picked search tip.
        type(form, R.id.et_name, "李四");
        type(form, R.id.et_phone_num, "13912345678");
        type(form, R.id.et_add_detail, "3号门");
        click(form, R.id.new_address_confirm);
        assertTrue(form.isFinishing());
        JsonArray saved = addresses(MOBILE);
        // The new address is stored last, at index 2.
        assertEquals(3, saved.size());
        // opened from a store's 预约下单: the list opens, and the picked address goes to a new appointment
        OftenAddressActivity list = start(nextStarted(), OftenAddressActivity.class);
        // Row 2 is the address just saved; picking it opens a new appointment that shows it.
        clickRow(row(list, R.id.often_address_list, 2), R.id.ll_address);
        AppointmentOrderActivity appointment = start(nextStarted(), AppointmentOrderActivity.class);
        assertEquals("上海市上海市黄浦区人民广场3号门", text(appointment, R.id.appointment_address));
        // All stored fields are joined into one string so a mismatch shows every one of them.
        JsonObject a = saved.get(2).getAsJsonObject();
        assertEquals("李四 13912345678 上海市 上海市 黄浦区 人民广场 3号门 31.2325 121.4757",
                a.get("name").getAsString() + " " + a.get("mobile").getAsString() + " " + a.get("pro").getAsString()
                        + " " + a.get("city").getAsString() + " " + a.get("area").getAsString() + " "
                        + a.get("address").getAsString() + " " + a.get("detail").getAsString() + " "
                        + a.get("lat").getAsString() + " " + a.get("lng").getAsString());
    }

    @Test
    public void editAddressFromTheList() {
        login();
        OftenAddressActivity list = start(OftenAddressActivity.class);
        // The edit button opens the form already filled from row 0.
        clickRow(row(list, R.id.often_address_list, 0), R.id.bt_editor);
        NewAddressActivity form = start(nextStarted(), NewAddressActivity.class);
        assertEquals("修改我的地址", text(form, R.id.toolbar_title));
        assertEquals("张三|13800000000|北京市|建外SOHO|A座1201", text(form, R.id.et_name) + "|" + text(form, R.id.et_phone_num)
                + "|" + text(form, R.id.choose_city) + "|" + text(form, R.id.et_add) + "|" + text(form, R.id.et_add_detail));

        // An emptied detail field must give its toast and not save.
        type(form, R.id.et_add_detail, "");
        click(form, R.id.new_address_confirm);
        assertEquals("请输入详细地址", toast());
        type(form, R.id.et_add_detail, "B座808");
        click(form, R.id.new_address_confirm);
        assertEquals("成功编辑地址", toast());
        assertTrue(form.isFinishing());
        JsonArray saved = addresses(MOBILE);
        // Editing keeps two addresses and id 1; only detail changes, while area and lat stay as
        // they were.
        assertEquals(2, saved.size());
        assertEquals("1 B座808 朝阳区 39.9050", field(saved, 0, "id") + " " + field(saved, 0, "detail") + " "
                + field(saved, 0, "area") + " " + field(saved, 0, "lat"));

        // a city tap before any province, then a new search: the searched place's district is saved
        clickRow(row(list, R.id.often_address_list, 0), R.id.bt_editor);
        form = start(nextStarted(), NewAddressActivity.class);
        // The city is tapped while no province has been picked in this form.
        click(form, R.id.choose_city);
        click(form, R.id.rl_select_add);
        Intent request = nextStarted();
        SearchCityActivity search = start(request, SearchCityActivity.class);
        type(search, R.id.search_address, "天安门");
        settle();
        ((ListView) search.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
        returnResult(form, request, search);
        click(form, R.id.new_address_confirm);
        // Both address and area must follow the new search result.
        assertEquals("天安门广场 东城区", field(addresses(MOBILE), 0, "address") + " " + field(addresses(MOBILE), 0, "area"));
    }

    /** The form's input checks: each missing or wrong field gives its toast and nothing is sent. */
    @Test
    public void newAddressInputChecks() {
        login();
        NewAddressActivity form = start(NewAddressActivity.class);
        // Dismissing the province dialog picks nothing, so the later city tap must toast 请选择省份.
        // The place search still opens without a province.
        click(form, R.id.choose_province);
        dialog().dismiss();
        click(form, R.id.rl_select_add);
        started(SearchCityActivity.class);
        click(form, R.id.choose_city);
        assertEquals("请选择省份", toast());

        // Each case fills the fields in order, and saving must stop at the first missing or wrong
        // one.
        String[][] cases = {
                {"", "", "", "", "请输入名字"},
                {"李四", "", "", "", "请输入手机号!"},
                {"李四", "23912345678", "", "", "请输入正确手机号"},
                {"李四", "1391234567", "", "", "请输入正确手机号"},
                {"李四", "12912345678", "", "", "请输入正确手机号"},
                {"李四", "13912345678", "", "", "未选择地址"},
                {"李四", "13912345678", "人民广场", "", "请输入详细地址"},
        };
        for (String[] c : cases) {
            type(form, R.id.et_name, c[0]);
            type(form, R.id.et_phone_num, c[1]);
            type(form, R.id.et_add, c[2]);
            type(form, R.id.et_add_detail, c[3]);
            ShadowToast.reset();
            click(form, R.id.new_address_confirm);
            // The phone input is the assertion message, so a failure names its case.
            assertEquals(c[1], c[4], toast());
        }
        // A token Backend doesn't accept makes an otherwise valid form fail: the toast is 添加失败,
        // the form stays open and nothing is stored.
        AuthPrefs.saveToken(app, "expired");
        type(form, R.id.et_add_detail, "3号门");
        click(form, R.id.new_address_confirm);
        assertEquals("添加失败", toast());
        assertFalse(form.isFinishing());
        assertEquals(2, addresses(MOBILE).size());
    }

    @Test
    public void emptyAddressListShowsNoData() {
        // This mobile has no saved addresses, so the list must show the no-data view and zero
        // rows.
        AuthPrefs.saveToken(app, Backend.tokenFor("13911112222"));
        OftenAddressActivity list = start(OftenAddressActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_info).getVisibility());
        assertEquals(0, rows(list));
    }

    @Test
    public void weiboShareCallbackToastsTheAuthorizationAnswer() {
        // Checks that no toast exists beforehand, so the toast read afterwards can only come from
        // starting the share screen.
        assertNull(toast());
        start(WBShareActivity.class);
        assertEquals("Authorize fail", toast());
    }
}
