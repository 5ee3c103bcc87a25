/*
 * Runs the member screens against the backend's seeded data: the card list, buying a card,
 * recharging the bought card, and the paged cash-back and integral records. Purchase tests read
 * the payment orders the backend stored to check what the client sent. Record tests trigger
 * load-more and refresh on FootLoadingListView, switching the stored token to get a reply with no
 * records. Payment goes through PayTask, whose next result a test may set before confirming.
 * Outcomes that may arrive late are polled with waitFor rather than read after one settle.
 */
package com.dalsabex.laundry.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.common.widget.FootLoadingListView;
import com.dalsabex.laundry.backend.Backend;
import com.dalsabex.laundry.client.main.login.AuthPrefs;
import com.dalsabex.laundry.client.person.ui.CashBackRecordActivity;
import com.dalsabex.laundry.client.person.ui.MemberBuyActivity;
import com.dalsabex.laundry.client.person.ui.MemberCardActivity;
import com.dalsabex.laundry.client.person.ui.MemberRechargeActivity;
import com.dalsabex.laundry.client.person.ui.UerIntegralActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Member cards, buying and recharging a card, cash-back and integral records. */
public class MemberJobsTest extends AppTestBase {

    private static String rowText(Activity activity, int listId, int position, int id) {
        return ((TextView) row(activity, listId, position).findViewById(id)).getText().toString();
    }

    private static int count(Activity activity, int listId) {
        ListView list = list(activity, listId);
        // Only data rows are counted: for example, 12 adapter entries with one header and one
        // footer count as 10.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** Opens the card list and taps a card's button (row 0 the bought gold card, 1 the diamond one). */
    private Intent tapCard(int position) {
        login();
        MemberCardActivity cards = start(MemberCardActivity.class);
        // The freshly drawn row carries the adapter's listener, so tapping its card_mold view
        // starts the next screen even though the row isn't shown.
        row(cards, R.id.member_card_list, position).findViewById(R.id.card_mold).performClick();
        return nextStarted();
    }

    /** The first payment order of this kind ("card", "recharge") the backend holds, with its id. */
    private static JsonObject payment(String kind) {
        // Scans the payments object in entry order and returns the first match, with its key added
        // as "id" so a test can confirm that order later; it returns null when no order of that
        // kind exists, which the check tests assert.
        for (Map.Entry<String, JsonElement> e : Backend.data().getAsJsonObject("payments").entrySet()) {
            JsonObject pay = e.getValue().getAsJsonObject();
            if (pay.get("kind").getAsString().equals(kind)) {
                pay.addProperty("id", e.getKey());
                return pay;
            }
        }
        return null;
    }

    private static void waitForToast(String text) {
        // Polls for up to about ten seconds, then asserts, so a timeout fails and reports the
        // toast that was actually shown.
        waitFor(() -> text.equals(toast()));
        assertEquals(text, toast());
    }

    @Test
    public void memberCardsLeadToRechargeAndBuy() {
        login();
        MemberCardActivity cards = start(MemberCardActivity.class);
        // Row 0 is the bought card with its number, holder and balance; row 1 is a card not yet
        // owned, with a masked number and its price.
        assertEquals(2, count(cards, R.id.member_card_list));
        assertEquals("NO.QX100001", rowText(cards, R.id.member_card_list, 0, R.id.card_num));
        assertEquals("持卡人：小清新", rowText(cards, R.id.member_card_list, 0, R.id.card_manager));
        assertEquals("￥260.00", rowText(cards, R.id.member_card_list, 0, R.id.card_price));
        assertEquals("NO.***********", rowText(cards, R.id.member_card_list, 1, R.id.card_num));
        assertEquals("￥1000", rowText(cards, R.id.member_card_list, 1, R.id.card_price));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.ll_member_need_know).getVisibility());

        row(cards, R.id.member_card_list, 0).findViewById(R.id.card_mold).performClick();
        Intent recharge = nextStarted();
        assertEquals(MemberRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The bought card leads to recharge with its order id; the unowned card leads to buy with
        // its card type.
        assertEquals("1", recharge.getStringExtra("orderId"));

        row(cards, R.id.member_card_list, 1).findViewById(R.id.card_mold).performClick();
        Intent buy = nextStarted();
        assertEquals(MemberBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("2", buy.getStringExtra("cardType"));
    }

    @Test
    public void buyADiamondCardLeftUnpaid() {
        MemberBuyActivity buy = start(tapCard(1), MemberBuyActivity.class);
        assertEquals("￥1000", text(buy, R.id.money_num));
        ((EditText) buy.findViewById(R.id.manager_name)).setText("李四");
        // No PayTask result is set before this confirm; the backend still records the order, with
        // paid left at 0.
        click(buy, R.id.pay_mode_payment_treasure);
        click(buy, R.id.confirm_pay);
        waitForToast("支付失败");
        JsonObject pay = payment("card");
        assertEquals("2", pay.get("cardType").getAsString());
        assertEquals("李四", pay.get("manager").getAsString());
        // Stored with two decimals, while the screen shows ￥1000.
        assertEquals("1000.00", pay.get("amount").getAsString());
        assertEquals("0", pay.get("paid").getAsString());
    }

    @Test
    public void buyChecksNameThenPayMode() {
        MemberBuyActivity buy = start(tapCard(1), MemberBuyActivity.class);
        // The name is checked before the pay mode, and no order reaches the backend until both
        // checks pass.
        click(buy, R.id.confirm_pay);
        assertEquals("请输入用户姓名", toast());
        ((EditText) buy.findViewById(R.id.manager_name)).setText("李四");
        click(buy, R.id.confirm_pay);
        assertEquals("请选择支付方式", toast());
        assertNull(payment("card"));
    }

    @Test
    public void rechargeTheGoldCardPaid() {
        MemberRechargeActivity recharge = start(tapCard(0), MemberRechargeActivity.class);
        click(recharge, R.id.recharge_money_five);
        click(recharge, R.id.pay_mode_payment_treasure);
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        // The result map is set before confirming; with it, the screen finishes and shows a toast
        // whose custom view holds toast_img.
        PayTask.setNextResult(paid);
        click(recharge, R.id.confirm_pay);
        waitFor(recharge::isFinishing);
        assertTrue(recharge.isFinishing());
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_img));
        JsonObject pay = payment("recharge");
        assertEquals("1", pay.get("cardId").getAsString());
        // The amount tapped above is sent for card 1 as 500.00.
        assertEquals("500.00", pay.get("amount").getAsString());

        // the billing side confirms it: the card list shows the new balance
        Backend.confirmPayment(pay.get("id").getAsString());
        MemberCardActivity cards = start(MemberCardActivity.class);
        // The seeded 260.00 plus the confirmed 500.00 gives 760.00; a new card list is started so
        // that it loads again.
        assertEquals("￥760.00", rowText(cards, R.id.member_card_list, 0, R.id.card_price));
    }

    @Test
    public void rechargeChecksAmountThenPayMode() {
        MemberRechargeActivity recharge = start(tapCard(0), MemberRechargeActivity.class);
        click(recharge, R.id.confirm_pay);
        // The amount is checked before the pay mode.
        assertEquals("请选择充值金额。。。", toast());
        click(recharge, R.id.recharge_money_three);
        click(recharge, R.id.confirm_pay);
        assertEquals("请选择支付方式", toast());
        // a pay mode or amount tapped twice no longer counts
        click(recharge, R.id.pay_mode_payment_treasure);
        // The second tap deselects the pay mode, so the next confirm shows the pay-mode toast;
        // tapping the amount again deselects it too, and the last confirm fails the amount check
        // first.
        click(recharge, R.id.pay_mode_payment_treasure);
        click(recharge, R.id.confirm_pay);
        click(recharge, R.id.recharge_money_three);
        click(recharge, R.id.confirm_pay);
        assertEquals("请选择充值金额。。。", toast());
        assertNull(payment("recharge"));
    }

    @Test
    public void cashBackTotalsAndPagedRecords() {
        login();
        CashBackRecordActivity screen = start(CashBackRecordActivity.class);
        // Totals come first: 35.00 cashed back from 1 person, and the first page holds 10 records.
        assertEquals("35.00", text(screen, R.id.cash_back_record_money));
        assertEquals("1", text(screen, R.id.cash_back_record_person));
        assertEquals(10, count(screen, R.id.cash_back_record_list));
        assertEquals("135****3333", rowText(screen, R.id.cash_back_record_list, 0, R.id.cash_back_name));
        assertEquals("￥3.30", rowText(screen, R.id.cash_back_record_list, 0, R.id.cash_back_num));

        FootLoadingListView list = (FootLoadingListView) screen.findViewById(R.id.cash_back_record_list);
        // a next page asked with an expired sign-in brings no records: the list stays as it was
        AuthPrefs.saveToken(app, "expired");
        // Asks for the next page under the expired token; no records come back and the count stays
        // at 10.
        list.setLoadingMore();
        settle();
        assertEquals(10, count(screen, R.id.cash_back_record_list));
        login();
        list.setLoadingMore();
        settle();
        // With a valid token the next page adds one record, 11 in all, and a further load adds
        // nothing.
        assertEquals(11, count(screen, R.id.cash_back_record_list));
        assertEquals("￥4.30", rowText(screen, R.id.cash_back_record_list, 10, R.id.cash_back_num));
        list.setLoadingMore();
        settle();
        assertEquals(11, count(screen, R.id.cash_back_record_list));

        // A refresh reloads the first page and replaces the rows instead of adding to them, so the
        // count is 10 again.
        list.setRefreshing();
        settle();
        assertEquals(10, count(screen, R.id.cash_back_record_list));
    }

    @Test
    public void failedLoadMoreShowsRetryWhichReloadsTheFirstPage() throws Exception {
        login();
        CashBackRecordActivity screen = start(CashBackRecordActivity.class);
        // Stopped after the first page, so the load-more fails and the retry view shows; the retry
        // then loads page one, giving 10 rows rather than 11.
        Backend.stop();
        ((FootLoadingListView) screen.findViewById(R.id.cash_back_record_list)).setLoadingMore();
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_img_refresh).getVisibility());

        Backend.start();
        login();
        click(screen, R.id.loading_layout);
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(10, count(screen, R.id.cash_back_record_list));
    }

    @Test
    public void integralRecordsPaged() {
        login();
        UerIntegralActivity screen = start(UerIntegralActivity.class);
        assertEquals(10, count(screen, R.id.user_integral_list));
        // Rows show signed amounts; the first row is positive and the fifth negative.
        assertEquals("+10", rowText(screen, R.id.user_integral_list, 0, R.id.invite_num));
        assertEquals("-100", rowText(screen, R.id.user_integral_list, 4, R.id.invite_num));

        FootLoadingListView list = (FootLoadingListView) screen.findViewById(R.id.user_integral_list);
        AuthPrefs.saveToken(app, "expired");
        list.setLoadingMore();
        settle();
        assertEquals(10, count(screen, R.id.user_integral_list));
        login();
        list.setLoadingMore();
        settle();
        // The second page adds three rows, 13 in all, and the last row's invite_friend text is
        // checked.
        assertEquals(13, count(screen, R.id.user_integral_list));
        assertEquals("注册赠送", rowText(screen, R.id.user_integral_list, 12, R.id.invite_friend));
        list.setRefreshing();
        settle();
        // The refresh replaces the rows with the first page, so the count is back to 10.
        assertEquals(10, count(screen, R.id.user_integral_list));
    }
}
