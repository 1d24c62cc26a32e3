/*
 * Drives each wallet list page through a NoxActivity that Robolectric launches from a fake game
 * activity, with rows seeded straight into the NoxServer singleton. The pages covered are coupons,
 * exclusive coins and their logs, news, the coin log, orders and vouchers. setUp resets SDK state
 * and signs in a user whose uid and access token every seeding call and server query then uses.
 * open wraps a Page in a NoxSdk.Flow so the page is shown once the activity starts, and it stores
 * that activity for the view helpers, so open must run before find, list, item, status or top.
 * Paging is checked by counts: with 12 rows the list holds 10 at first, 12 after one scroll, and
 * still 12 after another scroll, because the last page is short.
 */
package com.telvovex.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nox.client.entity.KSAppMsgEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.payment.ui.controller.CouponListController;
import com.telvovex.sdk.payment.ui.controller.ExclusiveLogController;
import com.telvovex.sdk.payment.ui.controller.NewsListController;
import com.telvovex.sdk.payment.ui.controller.NoxCoinLogController;
import com.telvovex.sdk.payment.ui.controller.PageHost;
import com.telvovex.sdk.payment.ui.view.CouponHistoryListFragment;
import com.telvovex.sdk.payment.ui.view.ExclusiveListFragment;
import com.telvovex.sdk.payment.ui.view.ExclusiveLogFragment;
import com.telvovex.sdk.payment.ui.view.OrderListFragment;
import com.telvovex.sdk.payment.ui.view.VoucherListFragment;
import com.telvovex.sdk.share.ui.view.CommonWebViewFragment;
import com.telvovex.sdk.share.ui.widget.prompt.WeakErrorPrompt;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.telvovex.sdk.SdkTestSupport.idle;
import static com.telvovex.sdk.SdkTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet's list pages, each opened the way the user center opens it, paged by scrolling to
 * the end of the list (page size 10).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletListsTest {
    /**
     * Used both to seed rows before a page opens and to query the stored state after the page has
     * acted.
     */
    private NoxServer server;
    private KSUserEntity user;
    /**
     * Set by open and replaced on every call, so the helpers below always read the activity
     * launched most recently.
     */
    private NoxActivity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        server = NoxServer.getInstance();
        user = SdkTestSupport.signIn("amy", "pw123456");
    }

    /**
     * Lets each test choose which controller or fragment goes on screen from inside the flow's
     * start callback, once the activity exists.
     */
    private interface Page {
        void show(NoxActivity activity);
    }

    private NoxActivity open(final Page page) {
        Activity game = SdkTestSupport.game();
        // The flow's Answer is never inspected here, so these tests check only what the pages show
        // and what the server stores.
        NoxSdk.open(game, new NoxSdk.Flow(new SdkTestSupport.Answer<Object>()) {
            @Override
            public void start(NoxActivity activity) {
                page.show(activity);
            }
        });
        activity = SdkTestSupport.launched(game);
        return activity;
    }

    private View find(String id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    private ListView list() {
        return (ListView) find("lv_list");
    }

    /**
     * Builds a fresh row view with no recycled view, so any loaded position can be read whether or
     * not it is laid out on screen; it assumes each row's root view is a TextView.
     */
    private String item(int position) {
        return ((TextView) list().getAdapter().getView(position, null, list())).getText().toString();
    }

    /**
     * Scrolls to the last item, which asks for the next page.
     */
    private int scrollToEnd() {
        // With 10 rows this selects index 9, which triggers the next-page request. idle lets that
        // load and the adapter update finish before the count is read, so 10 becomes 12 when 12
        // rows exist, and a second call stays at 12.
        list().setSelection(list().getAdapter().getCount() - 1);
        idle();
        return list().getAdapter().getCount();
    }

    private String status() {
        TextView status = (TextView) find("tv_status");
        // A hidden status view gives null, so assertNull(status()) means no message is shown, not
        // that the message is empty.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
    }

    private Fragment top() {
        // The page currently in the fragment_root container, that is, the page on top after a
        // navigation.
        return activity.getFragmentManager().findFragmentById(ResourceUtil.getId(activity, "fragment_root"));
    }

    /**
     * Builds a paid record of 500 coins, which the order list shows as "5.00 coins". A null
     * discount means the payment uses no coupon, and a non-null one moves that coupon into the
     * used list.
     */
    private void pay(String orderId, String discount) {
        KSConsumeEntity consume = new KSConsumeEntity();
        consume.setOrderId(orderId);
        consume.setProductName("Gems " + orderId);
        consume.setOrderCoin(500L);
        consume.setPayedMoney(500L);
        consume.setDisKey(discount);
        server.markPaid(orderId);
        server.pay(user.getAccessToken(), consume);
    }

    @Test
    public void couponsComePageByPageAndTheRightIconOpensTheUsedOnes() {
        // Seeds 24 coupons, d0 to d23, all at 80 percent.
        for (int i = 0; i < 24; i++) {
            server.addDiscount(user.getUid(), "d" + i, "Coupon " + i, 80);
        }
        // Paying with d12 to d23 uses up those twelve, so twelve remain usable (Coupon 0 to 11)
        // and twelve land in the used list (Coupon 12 to 23).
        for (int i = 12; i < 24; i++) {
            pay("o" + i, "d" + i);
        }
        open(new Page() {
            public void show(NoxActivity activity) {
                CouponListController.create(activity).showFragment();
            }
        });
        assertEquals(10, list().getAdapter().getCount());
        assertEquals("Coupon 0  80% of the price", item(0));
        assertEquals(12, scrollToEnd());
        assertEquals("Coupon 11  80% of the price", item(11));
        // A second scroll adds nothing, because the second page already held the last two rows.
        assertEquals(12, scrollToEnd());

        // The right icon replaces the page, so list() now finds the used-coupon fragment's own
        // list, which pages the same way from 10 to 12.
        find("icon_right").performClick();
        idle();
        assertTrue(top() instanceof CouponHistoryListFragment);
        assertEquals(10, list().getAdapter().getCount());
        assertEquals(12, scrollToEnd());
        assertEquals("Coupon 23  80% of the price", item(11));
    }

    @Test
    public void anExclusiveCoinOpensItsLogPageByPage() {
        // Amounts are in hundredths: 700 shows as "7.00 coins", and the log entries -1 to -11 show
        // as "-0.01" to "-0.11".
        server.addExclusive(user.getUid(), "g1", "Game one", 300);
        server.addExclusive(user.getUid(), "g2", "Game two", 700);
        // Only g2 gets entries. g1 with none still shows one row, and g2 with eleven shows twelve,
        // so each coin's log has one row more than the entries added here, which puts "Spent 11"
        // at index 11.
        for (int i = 1; i < 12; i++) {
            server.addExclusiveLog(user.getUid(), "g2", -i, "Spent " + i);
        }
        open(new Page() {
            public void show(NoxActivity activity) {
                FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), new ExclusiveListFragment());
            }
        });
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Game two  7.00 coins", item(1));

        // Clicking position 1 opens the log for the coin in that row, and the new fragment's model
        // carries its id, g2.
        list().performItemClick(null, 1, 1);
        idle();
        assertTrue(top() instanceof ExclusiveLogFragment);
        assertEquals("g2", ((ExclusiveLogFragment) top()).getModel().getExclusiveId());
        assertEquals(10, list().getAdapter().getCount());
        assertEquals(12, scrollToEnd());
        assertEquals("Spent 11  -0.11 coins", item(11));

        // The back icon pops the log and returns to the coin list underneath.
        find("icon_back").performClick();
        idle();
        assertTrue(top() instanceof ExclusiveListFragment);
        // Opens the log of the first listed coin, g1, through the controller instead of a click;
        // its single row shows that the page loads per coin, and dismissLog pops back to the list.
        ExclusiveLogController.create(activity).showExclusiveLog(server.exclusiveList(user.getAccessToken()).getData().get(0));
        idle();
        assertEquals(1, list().getAdapter().getCount());
        ExclusiveLogController.create(activity).dismissLog();
        idle();
        assertTrue(top() instanceof ExclusiveListFragment);
    }

    @Test
    public void newsOpenInTheWebPageAndAreReadWhenTheListIsLeft() {
        for (int i = 0; i < 12; i++) {
            server.addMessage(user.getUid(), "News " + i, "https://app.vendor.example/news/" + i);
        }
        final NewsListController[] controller = new NewsListController[1];
        open(new Page() {
            public void show(NoxActivity activity) {
                controller[0] = NewsListController.create(activity);
                controller[0].showNewsList(user);
            }
        });
        assertEquals(10, list().getAdapter().getCount());
        assertEquals(12, scrollToEnd());

        // Row 11 exists only after the second page has loaded. Clicking it opens the web page with
        // that message's address and uses the message text as the title.
        list().performItemClick(null, 11, 11);
        idle();
        assertTrue(top() instanceof CommonWebViewFragment);
        assertEquals("https://app.vendor.example/news/11", shadowOf((android.webkit.WebView) find("webview")).getLastLoadedUrl());
        assertEquals("News 11", ((TextView) find("title")).getText().toString());
        // One page of 20 covers all 12 messages. Every one is marked read, not only the opened
        // one, and the unread count drops to zero.
        List<KSAppMsgEntity> messages = server.messages(user.getAccessToken(), 1, 20).getData();
        for (KSAppMsgEntity message : messages) {
            assertEquals(Integer.valueOf(1), message.getReadStatus());
        }
        assertEquals(0, server.unreadCounts(user.getAccessToken()).getData().get(0).getMsgCount().intValue());
    }

    @Test
    public void theCoinLogShowsTheStoredPageWhenTheSyncFails() {
        for (int i = 0; i < 12; i++) {
            // Amounts 100 to 111 in hundredths, so Deal 11 shows as "1.11 coins".
            server.addDeal(user.getUid(), 100 + i, "Deal " + i);
        }
        Page coinLog = new Page() {
            public void show(NoxActivity activity) {
                NoxCoinLogController.create(activity).showCoinLog();
            }
        };
        open(coinLog);
        assertEquals(10, list().getAdapter().getCount());
        assertEquals(12, scrollToEnd());
        assertEquals("Deal 11  1.11 coins", item(11));
        assertNull(status());

        // With the server offline, reopening still shows ten rows. These are the first page kept
        // from the earlier open, shown next to the network message, and the spinner is hidden.
        server.setOnline(false);
        open(coinLog);
        assertEquals(10, list().getAdapter().getCount());
        assertEquals("The network is not available", status());
        assertEquals(View.GONE, find("pb_loading").getVisibility());
    }

    @Test
    public void ordersComePageByPageAndAFailureShowsItsMessage() {
        for (int i = 0; i < 12; i++) {
            pay("order" + i, null);
        }
        Page orders = new Page() {
            public void show(NoxActivity activity) {
                FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), OrderListFragment.newInstance(PageHost.newInstance(activity)));
            }
        };
        open(orders);
        assertEquals(10, list().getAdapter().getCount());
        assertEquals(12, scrollToEnd());
        assertEquals("Gems order11  5.00 coins", item(11));

        server.setOnline(false);
        open(orders);
        // On the order page a failure appears as a WeakErrorPrompt fragment, tagged with its class
        // name, instead of in the status text.
        WeakErrorPrompt prompt = (WeakErrorPrompt) activity.getFragmentManager().findFragmentByTag(WeakErrorPrompt.class.getName());
        assertEquals("The network is not available", prompt.getText());
    }

    @Test
    public void theTickedVoucherIsUsedAndNoneWithoutOne() {
        for (int i = 0; i < 12; i++) {
            server.addVoucher(user.getUid(), "v" + i, "Voucher " + i, 100);
        }
        open(new Page() {
            public void show(NoxActivity activity) {
                FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), VoucherListFragment.newInstance(PageHost.newInstance(activity)));
            }
        });
        assertEquals(10, list().getAdapter().getCount());
        assertEquals(12, scrollToEnd());
        // Pressing use with nothing ticked selects no voucher at all.
        find("btn_use").performClick();
        assertNull(server.getSelectedVoucher(user.getUid()));

        // Two ticks in a row leave only the later one, so v3 is used and not v11.
        list().performItemClick(null, 11, 11);
        list().performItemClick(null, 3, 3);
        find("btn_use").performClick();
        assertEquals("v3", server.getSelectedVoucher(user.getUid()));
    }

    @Test
    public void anEmptyListAndAFailedRequestShowTheirMessage() {
        open(new Page() {
            public void show(NoxActivity activity) {
                CouponListController.create(activity).showFragment();
            }
        });
        // No coupons were seeded, so the list is empty and shows the empty message with the
        // spinner hidden.
        assertEquals(0, list().getAdapter().getCount());
        assertEquals("Nothing here yet", status());
        assertEquals(View.GONE, find("pb_loading").getVisibility());

        // The offline state lasts for the rest of the test, so the news page opened next fails its
        // first request and shows the network message.
        server.setOnline(false);
        open(new Page() {
            public void show(NoxActivity activity) {
                NewsListController.create(activity).showNewsList(user);
            }
        });
        assertEquals("The network is not available", status());
        assertEquals(View.GONE, find("pb_loading").getVisibility());
    }
}
