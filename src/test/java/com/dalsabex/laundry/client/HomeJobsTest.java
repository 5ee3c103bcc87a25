/*
 * Drives the home tab of MainActivity against the backend. Before every test, the stored city and
 * province are both set to the same value and any mock location is cleared. Tests change the
 * stored city, set a location fix, or stop the backend to make the first load fail. They then
 * check the banner page count, the dialog text, the stored city values and the screens that taps
 * start. After a failure they restart the backend and tap the loading layout to retry. The city
 * picker's result is handed back to the home screen by hand with receiveResult, because the two
 * activities are built separately.
 */
package com.dalsabex.laundry.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.dalsabex.laundry.backend.Backend;
import com.dalsabex.laundry.client.base.WebViewActivity;
import com.dalsabex.laundry.client.home.ui.ChangeCityActivity;
import com.dalsabex.laundry.client.home.ui.FeedbackActivity;
import com.dalsabex.laundry.client.home.ui.HomeFragment;
import com.dalsabex.laundry.client.main.MainActivity;
import com.dalsabex.laundry.client.store.ui.StoreListActivity;
import com.dalsabex.laundry.client.util.IndexLetterUtil;
import com.dalsabex.laundry.client.util.SpUtil;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banner list, location check, change city, feedback, tiles. */
public class HomeJobsTest extends AppTestBase {

    @Before
    public void inBeijing() {
        // Both keys get the same value, which also matches the fix in
        // aFixInTheStoredCityAsksNothing, so that fix raises no dialog.
        SpUtil.putString(app, "curCity", "北京市");
        SpUtil.putString(app, "curprovince", "北京市");
        // Reset before each test; the location tests set their own fix after this.
        AMapLocationClient.setMockLocation(null);
    }

    private MainActivity home() {
        return start(MainActivity.class);
    }

    /** The banner's page dots: one a page. */
    private static int pages(Activity a) {
        ViewGroup indicator = (ViewGroup) a.findViewById(R.id.infinite_anim_circle);
        // The banner view holds the pager as child 0 and the dot row as child 1, so the dot row's
        // child count is the page count.
        return ((ViewGroup) indicator.getChildAt(1)).getChildCount();
    }

    private static void tapPage(Activity a) {
        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.infinite_anim_circle)).getChildAt(0);
        // Measured and laid out at a fixed 480 by 240 so the pages have positions; the page on
        // screen is the child whose left edge equals the pager's scroll offset.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 240);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
        // Reached when no child starts at the scroll offset, for example when the pager has no
        // pages.
        throw new AssertionError("no page shown");
    }

    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog isn't an AlertDialog or is no longer showing, which is what
        // aFixInTheStoredCityAsksNothing asserts.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void homeListShowsBannersAndOpensTheirPages() {
        MainActivity main = home();
        // Two banner pages for this city, and the loading layout is gone once the list has loaded.
        assertEquals(2, pages(main));
        assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
        tapPage(main);
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://laundry.example//index.php/Home/Special/integral.html", web.getStringExtra("URL"));
    }

    @Test
    public void homeListWithoutServiceShowsItsMessageAndAFailureRetries() throws Exception {
        SpUtil.putString(app, "curCity", "深圳市");
        home();
        // A city the backend doesn't serve gets its message in a dialog instead of a page list.
        assertEquals("该城市暂未开通服务，敬请期待", message(dialog()));

        // With the backend stopped the load fails and the refresh image shows; after a restart,
        // tapping the loading layout runs the load again and the two pages appear.
        Backend.stop();
        SpUtil.putString(app, "curCity", "北京市");
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_img_refresh).getVisibility());
        Backend.start();
        click(main, R.id.loading_layout);
        assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(2, pages(main));

        // an error reply without a data array shows the retry view too
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()))
                .onSuccess(1, "{\"retCode\":1,\"message\":\"系统繁忙\"}");
        // The reply is passed to onSuccess directly, with no request behind it; settle runs
        // whatever it posts.
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_img_refresh).getVisibility());
    }

    @Test
    public void aFixInAnotherCityOffersToSwitch() throws Exception {
        // The fix is in a different city than the stored one, and the backend is stopped so the
        // first list load fails and the later retry shows which city it used.
        AMapLocationClient.setMockLocation(new AMapLocation("广东省", "广州市", "020", "440100", 23.13, 113.26));
        Backend.stop();
        MainActivity main = home();
        AlertDialog d = dialog();
        assertEquals("检测到您当前城市为广州市,确定要切换吗？", message(d));
        // Confirming stores both the city and the province from the fix and shows the city in the
        // header.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("广州市", text(main, R.id.home_frg_city));
        assertEquals("广州市", SpUtil.getString(app, "curCity"));
        assertEquals("广东省", SpUtil.getString(app, "curprovince"));
        // the failed first load's retry loads the switched city's list
        Backend.start();
        click(main, R.id.loading_layout);
        // One page where the starting city had two, so the retry used the switched city.
        assertEquals(1, pages(main));
    }

    @Test
    public void aFixInTheStoredCityAsksNothing() {
        AMapLocationClient.setMockLocation(new AMapLocation("北京市", "北京市", "010", "110100", 39.9, 116.4));
        home();
        assertNull(dialog());
    }

    @Test
    public void aPickedCityIsShownStoredAndLoaded() throws Exception {
        MainActivity main = home();
        click(main, R.id.home_frg_city);
        Intent pick = nextStarted();
        ChangeCityActivity cities = start(pick, ChangeCityActivity.class);
        ListView list = (ListView) cities.findViewById(R.id.change_city_list);
        // The row is found by its text, so the list's order doesn't matter; -1 would mean no such
        // row.
        int at = shadowOf(list).findIndexOfItemContainingText("广州市");
        assertTrue(at >= 0);
        shadowOf(list).performItemClick(at);
        // Picking a city finishes the picker with a result, which the test hands to the home
        // screen itself.
        assertTrue(cities.isFinishing());
        // Stopped before the result arrives, so the reload it triggers fails and leaves the retry
        // view for the check below.
        Backend.stop();
        // Replays the picker's result code and intent into the home activity's onActivityResult,
        // for the intent that started the picker.
        shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        settle();
        assertEquals("广州市", text(main, R.id.home_frg_city));
        assertEquals("广州市", SpUtil.getString(app, "curCity"));
        assertEquals("广东省", SpUtil.getString(app, "curprovince"));
        // the failed reload's retry loads the picked city's list
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_img_refresh).getVisibility());
        Backend.start();
        click(main, R.id.loading_layout);
        assertEquals(1, pages(main));
    }

    @Test
    public void cityIndexHeaders() {
        // Keys starting with 1 and 0 get fixed headers instead of a letter, other keys get their
        // first letter upper-cased, and an empty key gets the same header as 0.
        assertEquals("热门", IndexLetterUtil.getIndexLetter("1beijing"));
        assertEquals("G", IndexLetterUtil.getIndexLetter("guangzhou"));
        assertEquals("定位", IndexLetterUtil.getIndexLetter("0hangzhou"));
        assertEquals("定位", IndexLetterUtil.getIndexLetter(""));
    }

    @Test
    public void feedbackFromHomeIsSentOnlyWithText() {
        login();
        MainActivity main = home();
        click(main, R.id.home_frg_feedback);
        Intent next = nextStarted();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        FeedbackActivity feedback = start(next, FeedbackActivity.class);

        // Submitting with no text only shows a toast: the backend's feedback array stays empty and
        // the screen stays open.
        click(feedback, R.id.feedback_submit);
        assertEquals("请输入反馈内容", toast());
        JsonArray sent = Backend.data().getAsJsonArray("feedback");
        assertEquals(0, sent.size());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText(" 衬衫洗得很干净 ");
        // The text arrives trimmed, with the logged-in user's mobile, and the screen finishes
        // after the success toast.
        click(feedback, R.id.feedback_submit);
        sent = Backend.data().getAsJsonArray("feedback");
        assertEquals(1, sent.size());
        assertEquals("衬衫洗得很干净", sent.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(MOBILE, sent.get(0).getAsJsonObject().get("mobile").getAsString());
        assertEquals("反馈成功，感谢您的支持", toast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void tilesOpenTheStoreList() {
        MainActivity main = home();
        // nextStarted removes one start per tap, so each tile must start the store list itself; a
        // tile that started nothing would fail on a null intent.
        for (int tile : new int[]{R.id.home_frg_clothes, R.id.home_frg_house, R.id.home_frg_extravagant}) {
            click(main, tile);
            assertEquals(StoreListActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }
}
