/*
 * Covers the entry and shell screens: the launcher's location fix and timed hand-off, and the
 * guide pager with its dots. It also covers the main tab host and its back-to-exit rule, the
 * one-click order tab, and the more screen's agreement and log-off. The last test checks the web
 * pages opened from several screens. Helpers read prefs through SpUtil, open MainActivity on a
 * chosen tab, and click a view to return the intent it started. The launcher test shows the order
 * the app relies on: the fix is stored first, then after 2000 ms the guide or Main opens.
 */
package com.dalsabex.laundry.client;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.dalsabex.laundry.client.base.WebViewActivity;
import com.dalsabex.laundry.client.home.ui.HomeFragment;
import com.dalsabex.laundry.client.launcher.ui.GuideActivity;
import com.dalsabex.laundry.client.launcher.ui.LauncherActivity;
import com.dalsabex.laundry.client.main.MainActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.main.login.LoginActivity;
import com.dalsabex.laundry.client.network.ApiConfig;
import com.dalsabex.laundry.client.person.ui.MemberCardActivity;
import com.dalsabex.laundry.client.person.ui.PersonFeedbackActivity;
import com.dalsabex.laundry.client.person.ui.PersonMoreActivity;
import com.dalsabex.laundry.client.person.ui.PersonalFragment;
import com.dalsabex.laundry.client.store.ui.StoreDetailActivity;
import com.dalsabex.laundry.client.store.ui.StoreListActivity;
import com.dalsabex.laundry.client.util.GuidePrefs;
import com.dalsabex.laundry.client.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, guide, main tabs, one-click order, more, web pages. */
public class ShellJobsTest extends AppTestBase {

    private String pref(String key) {
        return SpUtil.getString(app, key);
    }

    /**
     * The tab index follows the host's order: 0 is home, 1 is one-click order and 2 is personal,
     * as the labels in mainTabsAndDoubleBackExit show. The tab is switched after the screen has
     * started.
     */
    private MainActivity main(int tab) {
        MainActivity main = start(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        settle();
        return main;
    }

    /**
     * This returns the next started intent, which is the one the click launched as long as no
     * earlier started intent was left unread.
     */
    private Intent opens(Activity screen, int id) {
        click(screen, id);
        return nextStarted();
    }

    @Test
    public void launcherStoresFixAndOpensGuideThenMain() {
        // The mock fix fills all six location prefs at once. The splash then waits 2000 ms before
        // moving on, so nothing has started until advance runs.
        AMapLocationClient.setMockLocation(new AMapLocation("北京市", "北京市", "010", "110100", 39.9, 116.4));
        start(LauncherActivity.class);
        assertEquals("北京市", pref("curCity"));
        assertEquals("北京市", pref("curprovince"));
        assertEquals("39.9", pref("curLatitude"));
        assertEquals("116.4", pref("curLongitude"));
        assertEquals("010", pref("cityCode"));
        assertEquals("110100", pref("adCode"));
        assertNull(shadowOf(app).peekNextStartedActivity());
        advance(2000);
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a failed fix clears the stored location; once the guide was seen the splash opens Main
        AMapLocationClient.setMockLocation(null);
        // Once the guide is marked seen, the splash's target changes from GuideActivity to
        // MainActivity.
        GuidePrefs.setGuideSeen(app, true);
        start(LauncherActivity.class);
        for (String key : new String[]{"curCity", "curprovince", "curLatitude", "curLongitude", "cityCode", "adCode"}) {
            // Each key is also the assertion message, so a failure names the pref that was left
            // behind.
            assertEquals(key, "", pref(key));
        }
        advance(2000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a fix that arrives after the splash is gone stores nothing
        SpUtil.putString(app, "curCity", "广州市");
        // The mock is still null, so a fix handled here would clear curCity. 广州市 surviving shows
        // that nothing was stored after destroy.
        Robolectric.buildActivity(LauncherActivity.class).create().destroy();
        settle();
        assertEquals("广州市", pref("curCity"));
    }

    @Test
    public void guideDotFollowsPageAndStartButtonOpensMain() {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.dot_container);
        assertEquals(3, pager.getAdapter().getCount());
        // For each page, only the dot whose view id equals the page index uses the selected
        // drawable. The start button is shown only on the last page, index 2.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            for (int i = 0; i < 3; i++) {
                int res = shadowOf(dots.findViewById(i).getBackground()).getCreatedFromResId();
                assertEquals(i == page ? R.drawable.guide_dot_icon_selected : R.drawable.guide_dot_icon, res);
            }
            assertEquals(page == 2, guide.findViewById(R.id.promptly_experience).isShown());
        }
        // The start button marks the guide seen, opens Main and finishes the guide, which is what
        // makes the launcher skip the guide next time.
        click(guide, R.id.promptly_experience);
        assertTrue(GuidePrefs.isGuideSeen(app));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void mainTabsAndDoubleBackExit() {
        MainActivity main = main(0);
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        // The home and personal tabs are tagged by their fragment class names, and the middle tab
        // by its label text.
        String[] tags = {HomeFragment.class.getName(), "一键下单", PersonalFragment.class.getName()};
        String[] labels = {"首页", "一键下单", "我的"};
        for (int i = 0; i < 3; i++) {
            View tab = shadowOf(shadowOf(tabHost).getSpecByTag(tags[i])).getIndicatorAsView();
            assertEquals(labels[i], ((TextView) tab.findViewById(R.id.txt_navigation)).getText().toString());
        }
        // The first press shows a toast. The second comes 2100 ms later, past the exit window, so
        // it counts as a new first press. The third follows at once and finishes the screen.
        main.onBackPressed();
        assertEquals("再按一次退出", toast());
        sleep(2100); // the app reads the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void oneClickOrderOpensPromotedStoreOrStoreList() {
        // With adCode 110100 the middle tab goes straight to store 1's detail. With 440100 it
        // falls back to the store list.
        SpUtil.putString(app, "adCode", "110100");
        main(1);
        Intent next = nextStarted();
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("storeId"));
        StoreDetailActivity detail = start(next, StoreDetailActivity.class);
        assertEquals("清新衣坊(国贸店)", text(detail, R.id.store_name));

        SpUtil.putString(app, "adCode", "440100");
        main(1);
        assertEquals(StoreListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void moreShowsAgreementAndLogOffLogsOut() {
        login();
        // A controller is kept so that this same Main instance can be paused and resumed after
        // logging off.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        settle();
        assertEquals("小清新", text(main, R.id.person_name));
        Intent next = opens(main, R.id.rl_person_more);
        assertEquals(PersonMoreActivity.class.getName(), next.getComponent().getClassName());
        PersonMoreActivity more = start(next, PersonMoreActivity.class);
        Intent web = opens(more, R.id.rl_person_more_protocol);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiConfig.ApiUrls.agreementUrl, web.getStringExtra("URL"));
        assertEquals("用户协议", web.getStringExtra("title"));
        // Log off clears the token and finishes the more screen. Main's header shows the
        // logged-out name, zero points and no invite code only after pause().resume().
        click(more, R.id.log_off);
        assertTrue(more.isFinishing());
        assertFalse(AuthPrefs.hasToken(app));
        controller.pause().resume();
        settle();
        assertEquals("您尚未登录，立即登录", text(main, R.id.person_name));
        assertEquals("积分:0", text(main, R.id.person_integral));
        assertEquals(View.GONE, main.findViewById(R.id.invite_code).getVisibility());
    }

    @Test
    public void webPagesShowTheirTitleAndLoadTheirUrl() {
        login();
        MainActivity main = main(2);
        // Each row pairs an intent opened from a different screen with the title and URL the web
        // screen must show. All intents are collected before any web screen starts.
        Object[][] pages = {{opens(main, R.id.rl_person_about_us), "关于我们", ApiConfig.ApiUrls.aboutUsUrl},
                {opens(main, R.id.person_integral_guide), "积分指南", ApiConfig.ApiUrls.integralUrl},
                {opens(start(LoginActivity.class), R.id.person_protocol), "用户协议", ApiConfig.ApiUrls.agreementUrl},
                {opens(start(PersonFeedbackActivity.class), R.id.rl_person_feedback_question), "常见问题", ApiConfig.ApiUrls.cjwtUrl},
                {opens(start(MemberCardActivity.class), R.id.member_know), "会员需知", ApiConfig.ApiUrls.noticeUrl}};
        for (Object[] page : pages) {
            WebViewActivity web = start((Intent) page[0], WebViewActivity.class);
            assertEquals(page[1], text(web, R.id.toolbar_title));
            // The URL is read from the WebView's shadow, which records the last URL loaded.
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(page[2], url);
        }
    }
}
