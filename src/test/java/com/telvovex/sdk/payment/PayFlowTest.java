/*
 * Drives the payment screen end to end against the in-process fake server. pay() calls NoxSdk.pay
 * and builds the NoxActivity from the intent it started; the helpers then find pages by their
 * class-name tag, find views by id name and click rows of the offer picker. Each test sets server
 * state (balance, offers, paid flags) before or between clicks. It then reads the shown texts, the
 * ConsumeData model, the server's orders and logs, and the last answer handed to the game. Amounts
 * are in hundredths of a coin, so 300 shows as 3.00 coins.
 */
package com.telvovex.sdk.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.NoxSdk;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.payment.ui.consume.ConsumeData;
import com.telvovex.sdk.payment.ui.controller.PaySuccessPage;
import com.telvovex.sdk.payment.ui.view.ConsumeFragment;
import com.telvovex.sdk.payment.ui.view.OfferListFragment;
import com.telvovex.sdk.payment.ui.view.QrPaymentFragment;
import com.telvovex.sdk.share.ui.page.ConfirmDialog;
import com.telvovex.sdk.share.ui.widget.prompt.WeakErrorPrompt;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.telvovex.sdk.SdkTestSupport.idle;
import static com.telvovex.sdk.SdkTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * Holds the last response handed to the game's pay callback; one instance per test, since
     * JUnit makes a new test object for each method.
     */
    private final SdkTestSupport.Answer<KSConsumeEntity> answer = new SdkTestSupport.Answer<KSConsumeEntity>();
    private NoxServer server;
    private KSUserEntity player;
    private ActivityController<NoxActivity> controller;
    private NoxActivity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        server = NoxServer.getInstance();
        player = SdkTestSupport.signIn("alice", "secret");
        // Every test starts with 300, shown as "Balance: 3.00 coins", and the balance and
        // remaining amounts checked below are derived from it.
        server.setBalance(player.getUid(), 300);
    }

    /**
     * payedType picks the route in these tests: 1 goes straight to the success page for a paid
     * order, 25 leads to the QR page and 27 to the web pay dialog.
     */
    private void pay(String orderId, long coin, int payedType) {
        KSConsumeEntity order = new KSConsumeEntity();
        order.setOrderId(orderId);
        order.setProductName("Gem pack");
        order.setOrderCoin(coin);
        order.setPayedType(payedType);
        Activity game = SdkTestSupport.game();
        NoxSdk.pay(game, order, answer);
        // Robolectric only records the intent the game started, so the activity is built from it
        // by hand and idled until its first page has loaded.
        Intent started = shadowOf(game).getNextStartedActivity();
        controller = Robolectric.buildActivity(NoxActivity.class, started).setup();
        activity = controller.get();
        idle();
    }

    private <T> T page(Class<T> type) {
        // Pages are added under their class name as tag; a missing page yields null, since
        // Class.cast passes null through.
        return type.cast(activity.getFragmentManager().findFragmentByTag(type.getName()));
    }

    private ConsumeFragment consume() {
        return page(ConsumeFragment.class);
    }

    private View view(String id) {
        return SdkTestSupport.view(activity.getWindow().getDecorView(), id);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(String id) {
        view(id).performClick();
        idle();
    }

    /**
     * Clicking the row opens OfferListFragment, and the index is a position in its list; with the
     * picker's extra last row, two offers give rows 0 to 2.
     */
    private void pick(String row, int index) {
        click(row);
        ListView list = (ListView) page(OfferListFragment.class).getView();
        list.performItemClick(null, index, 0);
        idle();
    }

    private void confirm(String button) {
        SdkTestSupport.view(page(ConfirmDialog.class).getView(), button).performClick();
        idle();
    }

    /**
     * Reads the consume page's weak error prompt, where load and pay failures put their message.
     */
    private String error() {
        return consume().getDialogHelper().weakErrorPrompt.getText();
    }

    @Test
    public void consumePageLoadsAndEachOfferChangesTheSplit() {
        server.addExclusive(player.getUid(), SdkTestSupport.APP_ID, "Game coins", 200);
        server.addVoucher(player.getUid(), "v1", "Ten off", 100);
        server.addVoucher(player.getUid(), "v2", "Quarter off", 250);
        server.addDiscount(player.getUid(), "d1", "Eighty", 80);
        server.addDiscount(player.getUid(), "d2", "Half", 50);
        server.setRebateRule("5% back in coins");
        // Order of 1000 against a balance of 300; once loading ends the spinner is gone and both
        // offer lists are filled.
        pay("o1", 1000, 1);
        ConsumeData data = consume().getConsumeData();
        assertEquals(View.GONE, view("pb_consume_loading").getVisibility());
        assertEquals(2, data.getVouchers().size());
        assertEquals(2, data.getDiscounts().size());
        assertEquals("Balance: 3.00 coins", text("tv_consume_balance"));
        assertEquals("5% back in coins", text("tv_consume_rebate"));

        // Row 1 is the second voucher added, v2 worth 250: 1000 - 250 = 750 to pay, all 300 of
        // balance used, 750 - 300 = 450 left.
        pick("tv_consume_voucher", 1);
        assertEquals("v2", data.getConsume().getVoucherKey());
        assertEquals("To pay: 7.50 coins", text("tv_consume_payed"));
        assertEquals("From balance: 3.00 coins", text("tv_consume_balance_used"));
        assertEquals("Left to pay: 4.50 coins", text("tv_consume_remain"));
        assertEquals("Voucher: Quarter off", text("tv_consume_voucher"));

        // Offers exclude each other: discount d1 (80) drops the voucher and prices the order at
        // 1000 × 80 / 100 = 800, and the voucher row reads None again.
        pick("tv_consume_discount", 0);
        assertEquals("d1", data.getConsume().getDisKey());
        assertNull(data.getConsume().getVoucherKey());
        assertEquals(800L, (long) data.getConsume().getPayedMoney());
        assertEquals("Voucher: None", text("tv_consume_voucher"));

        // Checking the exclusive coins drops the discount too, and the price goes back to 1000;
        // 200 exclusive plus 300 balance leave 1000 - 200 - 300 = 500.
        click("cb_consume_exclusive");
        assertEquals(SdkTestSupport.APP_ID, data.getConsume().getExKey());
        assertNull(data.getConsume().getDisKey());
        assertNull(data.getConsume().getVoucherKey());
        assertEquals("To pay: 10.00 coins", text("tv_consume_payed"));
        assertEquals("From exclusive coins: 2.00 coins", text("tv_consume_exclusive_used"));
        assertEquals("From balance: 3.00 coins", text("tv_consume_balance_used"));
        assertEquals("Left to pay: 5.00 coins", text("tv_consume_remain"));

        // A voucher clears the exclusive coins, and the box shows it once the page is back.
        pick("tv_consume_voucher", 0);
        assertNull(data.getConsume().getExKey());
        assertFalse(((CheckBox) view("cb_consume_exclusive")).isChecked());
        click("cb_consume_exclusive");
        assertEquals(SdkTestSupport.APP_ID, data.getConsume().getExKey());

        // The picker's last row uses no voucher: only the voucher key goes, the price is whole.
        pick("tv_consume_voucher", 0);
        pick("tv_consume_voucher", 2);
        assertNull(data.getConsume().getVoucherKey());
        assertEquals(1000L, (long) data.getConsume().getPayedMoney());
    }

    @Test
    public void aFailedLoadShowsItsMessageAndHidesTheLoadingView() {
        // An order of 0 coins is refused while loading, and the loading view still hides.
        pay("o1", 0, 1);

        assertEquals("The order is not valid", error());
        assertEquals(View.GONE, view("pb_consume_loading").getVisibility());
    }

    @Test
    public void anUnpaidOrderShowsWhyAndTheGameHearsTheCode() {
        pay("o1", 1000, 1);
        // An offer the server no longer knows shows the detail message (10162-10164).
        consume().getConsumeData().getConsume().setExKey("gone");
        click("btn_consume_pay");
        assertEquals("No exclusive coins of gone", error());

        // Clearing the stale key lets the pay click reach the server, which answers that the order
        // is unpaid.
        consume().getConsumeData().toggleExclusive(false);
        click("btn_consume_pay");
        assertEquals("The order is not paid", error());

        // The game hears the outcome only when the screen closes: the code of the last failure,
        // the unpaid order, and the order it was for.
        activity.finish();
        assertEquals(10161, answer.response.getCode());
        assertEquals("o1", answer.response.getData().getOrderId());
    }

    @Test
    public void aPaidOrderShowsTheSuccessPageWithTheRemainingCoins() {
        // The order is marked paid before the screen opens, so the first pay click succeeds; the
        // success page is looked for only after 2000 ms of idle time.
        server.markPaid("o1");
        pay("o1", 1000, 1);
        click("btn_consume_pay");
        idleFor(2000);

        assertNotNull(page(PaySuccessPage.class));
        assertEquals("Remaining coins: 7.00 coins", text("tv_pay_success_remain"));
        // Done on the success page answers the game with 0.
        click("btn_pay_success_done");
        assertEquals(0, answer.response.getCode());
    }

    /**
     * Total of the player's orders on the server, used to show whether a payment was booked and
     * booked only once.
     */
    private long orders() {
        return server.orders(player.getAccessToken(), 1, 10).getTotal();
    }

    @Test
    public void anUnpaidQrOrderShowsItsCodeAndIsChargedOnceItsResultIsPaid() {
        // 500 to pay against 300 of balance leaves 200, the "Left to pay" the QR page shows.
        pay("o2", 500, 25);
        click("btn_consume_pay");
        assertEquals("Order placed", consume().getDialogHelper().weakSuccessPrompt.getText());
        idleFor(2000);

        QrPaymentFragment qr = page(QrPaymentFragment.class);
        assertEquals("pay://o2", qr.getPayModel().getConsume().getQrCode());
        assertNotNull(((ImageView) view("iv_qr_code")).getDrawable());
        assertEquals("Left to pay: 2.00 coins", text("tv_qr_amount"));
        // Claiming payment while the server still has the order unpaid shows the error, opens no
        // success page and books no order.
        click("btn_qr_paid");
        assertEquals("The order is not paid", qr.getLoadingView().weakErrorPrompt.getText());
        assertNull(page(PaySuccessPage.class));
        assertEquals(0, orders());

        // Once the server marks it paid, the same button opens the success page and books exactly
        // one order.
        server.markPaid("o2");
        click("btn_qr_paid");
        assertNotNull(page(PaySuccessPage.class));
        assertEquals("Remaining coins: 2.00 coins", text("tv_pay_success_remain"));
        assertEquals(1, orders());
        activity.finish();
        assertEquals(0, answer.response.getCode());
    }

    @Test
    public void anUnpaidH5OrderOpensThePayPageAndItsResultOpensTheSuccessPageOncePaid() {
        pay("o3", 500, 27);
        click("btn_consume_pay");
        idleFor(2000);

        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        // The pay dialog is shown and its WebView has loaded the order's H5 pay page.
        assertEquals("https://pay.vendor.example/h5?order=o3", shadowOf(findWebView(web)).getLastLoadedUrl());
        // The player comes back from the pay app without paying.
        controller.pause().resume();
        idle();
        // On return the result is checked with the server; unpaid shows the error prompt and books
        // nothing.
        assertEquals("The order is not paid", page(WeakErrorPrompt.class).getText());
        assertEquals(0, orders());
        // After 31000 ms of idle time the pay dialog is gone, and no success page was shown.
        idleFor(31000);
        assertFalse(web.isShowing());
        assertNull(page(PaySuccessPage.class));

        // Second attempt: this time the server has the order paid when the player returns, so
        // after the wait the success page shows and one order is booked.
        click("btn_consume_pay");
        idleFor(2000);
        server.markPaid("o3");
        controller.pause().resume();
        idleFor(31000);
        assertEquals("Remaining coins: 2.00 coins", text("tv_pay_success_remain"));
        assertEquals(1, orders());
        activity.finish();
        assertEquals(0, answer.response.getCode());
    }

    /**
     * Takes the first child of the dialog's content frame, so the WebView must be the dialog's
     * whole content.
     */
    private static WebView findWebView(Dialog dialog) {
        return (WebView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void cancelAsksFirstThenHandsTheGame1509AndReportsThePayInfo() {
        server.addVoucher(player.getUid(), "v1", "Ten off", 100);
        pay("o1", 1000, 1);
        // Row 0 chooses v1, the voucher the pay-info log below reports.
        pick("tv_consume_voucher", 0);

        // The first confirm dialog is left with its cancel button, which closes only the dialog
        // and keeps the pay screen open.
        click("btn_consume_cancel");
        confirm("btn_confirm_cancel");
        assertNull(page(ConfirmDialog.class));
        assertFalse(activity.isFinishing());

        click("btn_consume_cancel");
        View dialog = page(ConfirmDialog.class).getView();
        assertEquals("Do you want to drop this payment?",
                ((TextView) SdkTestSupport.view(dialog, "tv_confirm_message")).getText().toString());
        // Confirming drops the payment: the screen finishes, the game gets 1509 with the order,
        // and the chosen voucher and the click are logged and tracked.
        confirm("btn_confirm_ok");

        assertTrue(activity.isFinishing());
        assertEquals(1509, answer.response.getCode());
        assertEquals("Gem pack", answer.response.getData().getProductName());
        assertTrue(server.getLogs().contains("90:orderId=o1,pay={\"VOUCHER\":\"v1\"}"));
        assertTrue(server.getLogs().contains("90:consume/ConsumeFragment/btn_pay_cancel"));
        assertTrue(server.getEvents().contains("consume_click:ConsumeFragment/btn_pay_cancel"));
    }
}
