/*
 * Opens the user center from a game activity against a server filled in setUp. It checks the
 * loaded screen, each button's page, the back paths, the rules pages, the profile refresh, ad
 * opening, logout, coupon reloading and the exit dialog's result codes. setUp signs a user in and
 * adds config, two exclusives, a download activity, two ads, two paid orders and a balance, so
 * every load has something to show. Pages are fragments in fragment_root; top reads the current
 * one, and click and back idle the looper so a switch has finished before the next assertion.
 */
package com.telvovex.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.noxpay.ui.loader.UserCenterLoader;
import com.telvovex.sdk.noxpay.ui.view.ExitDialog;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.payment.ui.controller.CouponListController;
import com.telvovex.sdk.payment.ui.view.CouponListFragment;
import com.telvovex.sdk.payment.ui.view.ExclusiveListFragment;
import com.telvovex.sdk.payment.ui.view.ExclusiveLogFragment;
import com.telvovex.sdk.payment.ui.view.NewsListFragment;
import com.telvovex.sdk.payment.ui.view.NoxCoinLogFragment;
import com.telvovex.sdk.payment.ui.view.OrderListFragment;
import com.telvovex.sdk.payment.ui.view.SettingsFragment;
import com.telvovex.sdk.payment.ui.view.UserCenterView;
import com.telvovex.sdk.payment.ui.view.VoucherListFragment;
import com.telvovex.sdk.share.ui.view.CommonWebViewFragment;
import com.telvovex.sdk.share.ui.view.QrDownloadFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static com.telvovex.sdk.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private final SdkTestSupport.Answer<Object> answer = new SdkTestSupport.Answer<Object>();
    private NoxServer server;
    private KSUserEntity user;
    private NoxActivity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        server = NoxServer.getInstance();
        user = SdkTestSupport.signIn("amy", "pw123456");
        server.setConfig("notice", "Double coins today");
        server.setConfig("servicePhone", "400-100");
        // Two exclusives for the user, shown as two rows in the center and as two items in the
        // exclusive list.
        server.addExclusive(user.getUid(), "g1", "Game one", 300);
        server.addExclusive(user.getUid(), "g2", "Game two", 700);
        server.setDownloadActive("Invite friends");
        server.addAd("Spring sale", "https://app.vendor.example/ad/1");
        server.addAd("New server", "https://app.vendor.example/ad/2");
        // Each order is marked paid and then paid with the user's token, giving the two lines that
        // the orders text and the order list expect.
        for (int i = 0; i < 2; i++) {
            KSConsumeEntity consume = new KSConsumeEntity();
            consume.setOrderId("order" + i);
            consume.setProductName("Gems " + i);
            // An amount of 500 shows as 5.00 coins, the same hundredths scale that turns the
            // balance of 1234 into 12.34.
            consume.setOrderCoin(500L);
            consume.setPayedMoney(500L);
            server.markPaid("order" + i);
            server.pay(user.getAccessToken(), consume);
        }
        server.setBalance(user.getUid(), 1234);
    }

    /**
     * A real 4 by 4 PNG in Base64, so the QR image can decode it.
     */
    private static String png() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    private void openUserCenter() {
        Activity game = SdkTestSupport.game();
        NoxSdk.showUserCenter(game, answer);
        activity = SdkTestSupport.launched(game);
    }

    private View find(String id) {
        return SdkTestSupport.view(activity.getWindow().getDecorView(), id);
    }

    private String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    private Fragment top() {
        // fragment_root is resolved by name through ResourceUtil, and findFragmentById returns the
        // fragment currently in that container.
        return activity.getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "fragment_root"));
    }

    private void click(String id) {
        find(id).performClick();
        idle();
    }

    /**
     * back asserts that the user center is on top again, so each button check returns to the
     * center before the next click.
     */
    private void back() {
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof UserCenterFragment);
    }

    @Test
    public void allLoadsShowAndTheProgressBarHides() {
        server.setDownloadInfo("https://app.vendor.example/download", png());
        openUserCenter();

        // Checked first, since the bar is expected to hide once every load has shown.
        assertEquals(View.GONE, activity.getProgressBar().getVisibility());
        assertEquals("amy", text("tv_user"));
        assertEquals("Balance: 12.34 coins", text("tv_balance"));
        assertEquals("Double coins today\nService phone: 400-100", text("tv_config"));
        assertEquals(2, ((LinearLayout) find("ll_exclusives")).getChildCount());
        assertNotNull(((ImageView) find("iv_qr")).getDrawable());
        assertEquals("Invite friends", text("tv_qr"));
        assertEquals(2, ((LinearLayout) find("ll_ads")).getChildCount());
        // The orders text is a count line followed by one line per order, giving the name and then
        // the amount.
        assertEquals("2 orders in progress\nGems 0  5.00 coins\nGems 1  5.00 coins", text("tv_orders"));
        // The message view stays gone when every load succeeded.
        assertEquals(View.GONE, find("tv_message").getVisibility());
        assertTrue(find("btn_share").isEnabled());
    }

    @Test
    public void anUndecodableQrCodeShowsItsMessageAndTheRestStillShow() {
        server.setDownloadInfo("https://app.vendor.example/download", "not base64 !");
        openUserCenter();

        // A bad QR string puts its message in tv_message and leaves iv_qr without a drawable,
        // while the other loads still fill their views.
        assertEquals("The QR code is not valid", text("tv_message"));
        assertNull(((ImageView) find("iv_qr")).getDrawable());
        assertEquals(View.GONE, activity.getProgressBar().getVisibility());
        assertEquals("Balance: 12.34 coins", text("tv_balance"));
        assertEquals(2, ((LinearLayout) find("ll_ads")).getChildCount());
        assertTrue(find("btn_share").isEnabled());
    }

    @Test
    public void eachButtonOpensItsPageWithoutTheNewsBar() {
        server.setDownloadInfo("https://app.vendor.example/download", png());
        openUserCenter();
        // The news bar exists on the center itself, and once a button opens a page, find returns
        // null for it.
        assertNotNull(find("rl_news"));

        click("btn_recharge");
        assertTrue(top() instanceof NoxCoinLogFragment);
        assertNull(find("rl_news"));
        back();
        click("btn_settings");
        assertTrue(top() instanceof SettingsFragment);
        back();
        click("btn_coupon");
        assertTrue(top() instanceof CouponListFragment);
        back();
        click("btn_news");
        assertTrue(top() instanceof NewsListFragment);
        back();
        click("btn_purchase");
        assertTrue(top() instanceof OrderListFragment);
        assertEquals("Orders of amy", text("title"));
        assertEquals(2, ((android.widget.ListView) find("lv_list")).getAdapter().getCount());
        back();
        click("btn_voucher");
        assertTrue(top() instanceof VoucherListFragment);
        back();

        // The exclusive log is of the exclusive chosen as the wallet.
        ((LinearLayout) find("ll_exclusives")).getChildAt(1).performClick();
        assertEquals("g2", server.getSelectedWallet(user.getUid()));
        click("btn_exclusive_log");
        assertEquals("g2", ((ExclusiveLogFragment) top()).getModel().getExclusiveId());
        back();

        // The QR code opens the QR download page.
        click("iv_qr");
        assertTrue(top() instanceof QrDownloadFragment);
        back();

        click("btn_share");
        assertTrue(top() instanceof CommonWebViewFragment);
        assertEquals("Share", text("title"));
    }

    @Test
    public void exclusiveLogWithNoneChosenOpensTheListWhereARowOpensItsLog() {
        openUserCenter();
        click("btn_exclusive_log");
        assertTrue(top() instanceof ExclusiveListFragment);
        ListView list = (ListView) find("lv_list");
        assertEquals(2, list.getAdapter().getCount());

        // Clicking position 1 opens the log of the second exclusive.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("g2", ((ExclusiveLogFragment) top()).getModel().getExclusiveId());
    }

    /**
     * Opens a page that shows the right icon and then its rules page, where the icon hides. It
     * backs out twice: first to the page with the icon shown again, then to the center where the
     * icon is gone. It returns the URL loaded in the rules page's web view.
     */
    private String rulesFrom(String button) {
        click(button);
        assertEquals(View.VISIBLE, find("icon_right").getVisibility());
        click("icon_right");
        assertEquals("Rules of use", text("title"));
        assertEquals(View.GONE, find("icon_right").getVisibility());
        String url = shadowOf((WebView) SdkTestSupport.view(top().getView(), "webview")).getLastLoadedUrl();
        click("icon_back");
        assertEquals(View.VISIBLE, find("icon_right").getVisibility());
        click("icon_back");
        assertTrue(top() instanceof UserCenterFragment);
        assertEquals(View.GONE, find("icon_right").getVisibility());
        return url;
    }

    @Test
    public void theExclusiveLogsRightIconOpensTheExclusiveRules() {
        openUserCenter();
        ((LinearLayout) find("ll_exclusives")).getChildAt(0).performClick();
        assertEquals("http://events.example/sdk/rules/exclusive", rulesFrom("btn_exclusive_log"));
    }

    @Test
    public void theVoucherListsRightIconOpensTheTicketRules() {
        openUserCenter();
        assertEquals("http://events.example/sdk/rules/ticket", rulesFrom("btn_voucher"));
    }

    @Test
    public void refreshingTheProfileAndOpeningAnAd() {
        openUserCenter();
        // The phone is bound on the server directly with the SMS code it issued, so only the
        // refresh can bring it to the screen.
        server.sendSmsCode("13800000000");
        KSUserEntity form = new KSUserEntity();
        form.setTelephone("13800000000");
        form.setVerifyCode(server.getSmsCode("13800000000"));
        server.bindPhone(user.getAccessToken(), form);

        click("btn_refresh");
        assertEquals("amy  13800000000", text("tv_user"));
        // While the server is offline, the refresh shows a network toast and keeps the last
        // profile on screen.
        server.setOnline(false);
        click("btn_refresh");
        assertEquals("The network is not available", ShadowToast.getTextOfLatestToast());
        assertEquals("amy  13800000000", text("tv_user"));
        server.setOnline(true);

        ((LinearLayout) find("ll_ads")).getChildAt(1).performClick();
        idle();
        WebView page = (WebView) SdkTestSupport.view(top().getView(), "webview");
        assertEquals("https://app.vendor.example/ad/2", shadowOf(page).getLastLoadedUrl());
        back();
        UserCenterFragment center = (UserCenterFragment) top();
        // Index 2 is past the two ads and -1 is below them, so neither call adds to the single
        // opening made by the row click.
        center.getLoader().openActiveAd(2);
        center.getLoader().openActiveAd(-1);
        assertEquals(1, server.getOpenedAds().size());
        assertEquals("New server", server.activeAds(user.getAccessToken()).getData().get(1).getAdTitle());
        assertEquals(server.activeAds(user.getAccessToken()).getData().get(1).getAdId(), server.getOpenedAds().get(0));
    }

    @Test
    public void loggingOutInTheSettingsFinishesAndClearsTheUser() {
        openUserCenter();
        click("btn_settings");
        click("btn_logout");

        UserContext users = (UserContext) ServiceLocator.getService("user_context");
        assertTrue(activity.isFinishing());
        assertNull(users.getUser());

        // A logout answered after the user center is gone still signs the user out.
        users.login(SdkTestSupport.credentials("amy", "pw123456"), null);
        new UserCenterLoader(null).getLogoutTask().execute();
        assertNull(users.getUser());
    }

    @Test
    public void leavingCouponsReloadsTheUserCenter() {
        openUserCenter();

        // Each way out of coupons changes the balance while the coupon page is open and reads it
        // back on the center. This covers the back icon, popUserCenter and closeCoupons, and a
        // center that did not reload would still show the old value.
        click("btn_coupon");
        server.setBalance(user.getUid(), 100);
        click("icon_back");
        assertTrue(top() instanceof UserCenterFragment);
        assertEquals("Balance: 1.00 coins", text("tv_balance"));

        click("btn_coupon");
        server.setBalance(user.getUid(), 200);
        CouponListController.create(activity).popUserCenter(UserCenterView.getInstance(activity));
        idle();
        assertTrue(top() instanceof UserCenterFragment);
        assertEquals("Balance: 2.00 coins", text("tv_balance"));
        // popUserCenter also leaves the right icon hidden on the center.
        assertEquals(View.GONE, find("icon_right").getVisibility());

        click("btn_coupon");
        server.setBalance(user.getUid(), 300);
        CouponListController.create(activity).closeCoupons();
        idle();
        assertTrue(top() instanceof UserCenterFragment);
        assertEquals("Balance: 3.00 coins", text("tv_balance"));
    }

    @Test
    public void exitHandsTheGameZeroAndStayingHands4101() {
        Activity game = SdkTestSupport.game();
        // The exit dialog is found by a tag equal to its class name; exit hands the game 0 and
        // cancel hands 4101, and both finish the activity.
        NoxSdk.showExitDialog(game, answer);
        activity = SdkTestSupport.launched(game);
        ExitDialog dialog = (ExitDialog) activity.getFragmentManager().findFragmentByTag(ExitDialog.class.getName());
        SdkTestSupport.view(dialog.getView(), "btn_exit").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, answer.response.getCode());

        // The same game and listener are reused: launched takes the second start, and answer is
        // overwritten with the cancel result.
        NoxSdk.showExitDialog(game, answer);
        activity = SdkTestSupport.launched(game);
        dialog = (ExitDialog) activity.getFragmentManager().findFragmentByTag(ExitDialog.class.getName());
        SdkTestSupport.view(dialog.getView(), "btn_cancel").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(4101, answer.response.getCode());
    }
}
