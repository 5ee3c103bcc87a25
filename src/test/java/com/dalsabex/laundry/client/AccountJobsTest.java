/*
 * Robolectric tests that drive login, the personal tab, service feedback and the invite screen
 * against data served by Backend. They use AppTestBase helpers to start screens, type, click, run
 * queued work and read toasts and started intents. The tests that need a logged-in user call
 * login() first. The SMS test instead takes the real code from Backend and checks both a wrong and
 * a right entry.
 */
package com.dalsabex.laundry.client;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalsabex.laundry.backend.Backend;
import com.dalsabex.laundry.client.base.WebViewActivity;
import com.dalsabex.laundry.client.home.ui.FeedbackActivity;
import com.dalsabex.laundry.client.main.MainActivity;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.main.login.LoginActivity;
import com.dalsabex.laundry.client.person.ui.CashBackRecordActivity;
import com.dalsabex.laundry.client.person.ui.InviteFriendActivity;
import com.dalsabex.laundry.client.person.ui.MemberCardActivity;
import com.dalsabex.laundry.client.person.ui.MyCollectionActivity;
import com.dalsabex.laundry.client.person.ui.OftenAddressActivity;
import com.dalsabex.laundry.client.person.ui.PersonFeedbackActivity;
import com.dalsabex.laundry.client.person.ui.PersonMoreActivity;
import com.dalsabex.laundry.client.person.ui.PersonOrderActivity;
import com.dalsabex.laundry.client.person.ui.UerIntegralActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login, 我的, 服务反馈, 邀请好友, and the login's input rules. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void loginWithTheSmsCode() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_put_num, MOBILE);
        click(login, R.id.gain_verify_code);
        // The code Backend issued for MOBILE is read here and used later as the correct answer.
        String code = Backend.codeFor(MOBILE);
        // One second in, the button must be disabled and show a countdown ending in 秒. After 60
        // more seconds it must read 重新获取 and be enabled again.
        advance(1000);
        assertFalse(login.findViewById(R.id.gain_verify_code).isEnabled());
        assertTrue(text(login, R.id.gain_verify_code).endsWith("秒"));
        advance(60000);
        assertEquals("重新获取", text(login, R.id.gain_verify_code));
        assertTrue(login.findViewById(R.id.gain_verify_code).isEnabled());

        // Picks a code that must differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(login, R.id.login_code_verify, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_bt);
        assertEquals("验证码错误", toast());
        // A wrong code gives the error toast and must not save a token.
        assertFalse(AuthPrefs.hasToken(login));

        type(login, R.id.login_code_verify, code);
        click(login, R.id.login_bt);
        // The right code both finishes the login screen and stores a token.
        assertTrue(login.isFinishing());
        assertTrue(AuthPrefs.hasToken(login));
    }

    @Test
    public void loginInputChecksToast() {
        LoginActivity login = start(LoginActivity.class);
        // Empty, blank, wrong first digit, ten digits and a second digit of 2 must each give their
        // toast on both buttons.
        String[][] cases = {{"", "请输入手机号!"}, {"   ", "请输入手机号!"}, {"23800000000", "请输入正确手机号"},
                {"1380000000", "请输入正确手机号"}, {"12800000000", "请输入正确手机号"}};
        for (String[] c : cases) {
            type(login, R.id.login_put_num, c[0]);
            for (int button : new int[]{R.id.gain_verify_code, R.id.login_bt}) {
                // Reset before each click so toast() reads only what this click showed.
                ShadowToast.reset();
                click(login, button);
                // The typed input is the assertion message, so a failure names its case.
                assertEquals(c[0], c[1], toast());
            }
        }
        // A valid number with no code stops at the code check and logs nobody in.
        type(login, R.id.login_put_num, MOBILE);
        click(login, R.id.login_bt);
        assertEquals("请输入验证码", toast());
        assertFalse(AuthPrefs.hasToken(login));
    }

    @Test
    public void personalTab() {
        // setup() runs create, start and resume; settle then lets the logged-out screen finish
        // loading.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // With no token, the personal tab must show the login prompt, zero values and a hidden
        // invite-code row.
        settle();
        assertEquals("您尚未登录，立即登录", text(main, R.id.person_name));
        assertEquals("积分:0", text(main, R.id.person_integral));
        assertEquals("0个", text(main, R.id.order_num));
        assertEquals("0张", text(main, R.id.associator_count));
        assertEquals("0.00元", text(main, R.id.balance_count));
        assertEquals(View.GONE, main.findViewById(R.id.invite_code_detail).getVisibility());

        // When logged out, the invite row asks for a login first. Confirming must start
        // LoginActivity.
        click(main, R.id.rl_person_invite);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还尚未登录，请先登录。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        started(LoginActivity.class);
        // Nothing else may have been started after LoginActivity.
        assertNull(nextStarted());

        login();
        // Pausing and resuming makes the tab load again, now using the token that login() saved.
        controller.pause().resume();
        settle();
        assertEquals("小清新", text(main, R.id.person_name));
        assertEquals("积分:350", text(main, R.id.person_integral));
        assertEquals("9个", text(main, R.id.order_num));
        assertEquals("1张", text(main, R.id.associator_count));
        assertEquals("120.00元", text(main, R.id.balance_count));
        assertEquals("QX8000", text(main, R.id.invite_code));
        assertEquals(View.VISIBLE, main.findViewById(R.id.invite_code_detail).getVisibility());

        // ids and screens are parallel arrays: clicking ids[i] must start screens[i]. The last two
        // rows both open WebViewActivity.
        int[] ids = {R.id.person_my_order, R.id.person_associator, R.id.person_balance, R.id.rl_person_invite,
                R.id.rl_person_address, R.id.rl_person_collection, R.id.rl_person_feedback, R.id.rl_person_more,
                R.id.rl_person_integral, R.id.rl_person_about_us, R.id.person_integral_guide};
        Class<?>[] screens = {PersonOrderActivity.class, MemberCardActivity.class, CashBackRecordActivity.class,
                InviteFriendActivity.class, OftenAddressActivity.class, MyCollectionActivity.class,
                PersonFeedbackActivity.class, PersonMoreActivity.class, UerIntegralActivity.class,
                WebViewActivity.class, WebViewActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            started(screens[i]);
        }
    }

    @Test
    public void serviceFeedback() {
        login();
        PersonFeedbackActivity screen = start(PersonFeedbackActivity.class);
        assertEquals("服务反馈", text(screen, R.id.toolbar_title));
        // A row inside the feedback screen leads on to FeedbackActivity.
        click(screen, R.id.rl_person_feedback);
        started(FeedbackActivity.class);
    }

    @Test
    public void inviteFriends() {
        login();
        InviteFriendActivity screen = start(InviteFriendActivity.class);
        assertEquals("QX8000", text(screen, R.id.invite_code));
        // The invite text must contain the same code shown in the code view, and the integral
        // reply's 50 fills the points sentence.
        assertTrue(((TextView) screen.findViewById(R.id.invite_content)).getText().toString().contains("QX8000"));
        assertEquals("邀请好友已获得50积分", text(screen, R.id.invite_integral));
    }
}
