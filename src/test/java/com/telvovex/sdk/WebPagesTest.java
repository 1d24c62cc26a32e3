/*
 * Opens the game's web page through NoxSdk.showWebPage and the ShareWebPanel pages inside a
 * NoxActivity, then inspects the WebView through its Robolectric shadow: the last loaded URL, the
 * back history, the WebViewClient, and the object registered for scripts under "NoxSdk".
 * showWebPage launches the activity from a fake game activity and returns it. The shared answer
 * receives the response sent back when the activity closes, so a test can check for RESULT_CLOSED
 * or for no response at all. setUp resets SDK state and signs in "ann", whose access token must
 * reach the cookie store.
 */
package com.telvovex.sdk;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.ui.listener.WebViewCloseListener;
import com.telvovex.sdk.share.ui.page.ShareWebPanel;
import com.telvovex.sdk.share.ui.view.WebAppInterface;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's web page call, the page's script bridge, and the rules pages that other pages open.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final String URL = "http://events.example/sdk/news";
    /**
     * JUnit creates a new test instance per test, so each test starts with a new answer whose
     * response stays null until the flow is closed.
     */
    private final SdkTestSupport.Answer<Object> answer = new SdkTestSupport.Answer<Object>();
    private KSUserEntity user;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        user = SdkTestSupport.signIn("ann", "pw");
    }

    private NoxActivity showWebPage(String url) {
        Activity game = SdkTestSupport.game();
        NoxSdk.showWebPage(game, url, "News", answer);
        return SdkTestSupport.launched(game);
    }

    private static View view(Activity activity, String idName) {
        return SdkTestSupport.view(activity.getWindow().getDecorView(), idName);
    }

    private static ShadowWebView webView(Activity activity) {
        return shadowOf((WebView) view(activity, "webview"));
    }

    /**
     * The script bridge is read back from the shadow by the name the page registered it under,
     * then cast so its methods can be called directly.
     */
    private static WebAppInterface bridge(Activity activity) {
        return (WebAppInterface) webView(activity).getJavascriptInterface("NoxSdk");
    }

    @Test
    public void theGamesWebPageLoadsWithTheUsersTokenAndItsBridgeAnswersAndClosesIt() {
        NoxActivity activity = showWebPage(URL);

        assertEquals(URL, webView(activity).getLastLoadedUrl());
        assertEquals("News", ((TextView) view(activity, "title")).getText().toString());
        // The token reaches the cookie store as "_bt" under the login address built from the page
        // URL, in the same form WebViewUtils.syncCookies uses.
        assertTrue(CookieManager.getInstance().getCookie("https://passport.vendor.example/sso/login?service=" + URL)
                .contains("_bt=" + user.getAccessToken()));
        WebAppInterface bridge = bridge(activity);
        assertTrue(bridge.getUserInfo().contains("\"ann\""));
        assertTrue(bridge.getAppInfo().contains(SdkTestSupport.APP_ID));
        assertTrue(bridge.getDeviceInfo().length() > 2);
        assertTrue(bridge.getDisplayParams().length() > 0);
        bridge.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // The close request runs on the main looper, so idle is needed before the activity is
        // finishing and the answer holds RESULT_CLOSED.
        bridge.webviewClose();
        SdkTestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals(NoxActivity.RESULT_CLOSED, answer.response.getCode());
    }

    @Test
    public void anEmptyUrlLoadsThe404Page() {
        // An empty address does not leave the WebView blank; the page loads the 404 address
        // instead.
        assertEquals("https://events.example/404", webView(showWebPage("")).getLastLoadedUrl());
    }

    @Test
    public void aLinkThatNoInstalledAppOpensLeavesThePageAsItIs() {
        NoxActivity activity = showWebPage(URL);
        // With activity checking on, starting an intent that no activity resolves fails. The
        // client still consumes the unknown scheme, returning true, and the page stays on its URL
        // with the activity open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView page = (WebView) view(activity, "webview");

        assertTrue(webView(activity).getWebViewClient().shouldOverrideUrlLoading(page, "nopay://order/1"));
        assertEquals(URL, webView(activity).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backStepsBackInThePageAndClosesItOnItsFirstPageAsFinishDoes() {
        NoxActivity activity = showWebPage(URL);
        // The close icon is hidden first, so that a back step inside the page can be seen making
        // it visible again.
        view(activity, "icon_close").setVisibility(View.GONE);
        webView(activity).setCanGoBack(true);

        // While the history can go back, webviewBack calls goBack once instead of closing.
        bridge(activity).webviewBack();
        SdkTestSupport.idle();
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertEquals(View.VISIBLE, view(activity, "icon_close").getVisibility());
        assertFalse(activity.isFinishing());

        webView(activity).setCanGoBack(false);
        // With no history left, the back icon finishes the activity at once, with no idle needed.
        view(activity, "icon_back").performClick();
        assertTrue(activity.isFinishing());

        // A second page shows that the bridge's onFinished closes the activity the same way.
        NoxActivity finished = showWebPage(URL);
        bridge(finished).onFinished();
        SdkTestSupport.idle();
        assertTrue(finished.isFinishing());
    }

    @Test
    public void deviceBackStepsBackInThePageHistoryThenClosesIt() {
        NoxActivity activity = showWebPage(URL);
        // Two history entries allow exactly one back step; after it the shadow is on its first
        // entry, so the next press closes the activity and sends RESULT_CLOSED.
        webView(activity).pushEntryToHistory(URL);
        webView(activity).pushEntryToHistory(URL + "/next");

        activity.onBackPressed();
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(NoxActivity.RESULT_CLOSED, answer.response.getCode());
    }

    @Test
    public void rulesAndOtherPagesOpenInTheActivityAndCloseBackToIt() {
        // Records the close listener's callbacks in the order they fire.
        final List<String> heard = new ArrayList<String>();
        // A one-element array lets the anonymous start callback hand the panel back, since it can
        // only capture final locals.
        final ShareWebPanel[] panel = new ShareWebPanel[1];
        Activity game = SdkTestSupport.game();
        NoxSdk.open(game, new NoxSdk.Flow(answer) {
            @Override
            public void start(NoxActivity activity) {
                panel[0] = ShareWebPanel.create(activity);
            }
        });
        NoxActivity activity = SdkTestSupport.launched(game);

        panel[0].showExclusiveRules();
        assertEquals("http://events.example/sdk/rules/exclusive", webView(activity).getLastLoadedUrl());
        assertEquals("Rules of use", ((TextView) view(activity, "title")).getText().toString());
        ShareWebPanel.create(activity).showTicketRules();
        assertEquals("http://events.example/sdk/rules/ticket", webView(activity).getLastLoadedUrl());
        ShareWebPanel.create(activity).showPage(URL, "Page");
        assertEquals(URL, webView(activity).getLastLoadedUrl());
        ShareWebPanel.create(activity).showNewView(user, URL + "/2", "New");
        assertEquals(URL + "/2", webView(activity).getLastLoadedUrl());
        // Each of the four pages adds one back stack entry instead of replacing the page before
        // it.
        assertEquals(4, activity.getFragmentManager().getBackStackEntryCount());

        // The close icon fires only the close callbacks, not the finish ones. The back stack count
        // returns to its earlier 4, the activity stays open, and no response is sent, so closing
        // ends this page but not the flow.
        ShareWebPanel.create(activity).showFragment(URL + "/3", "Listened", user, new WebViewCloseListener() {
            public void onBeforeClose() { heard.add("beforeClose"); }
            public void onAfterClose() { heard.add("afterClose"); }
            public void onBeforeFinish() { heard.add("beforeFinish"); }
            public void onAfterFinish() { heard.add("afterFinish"); }
        });
        view(activity, "icon_close").performClick();
        SdkTestSupport.idle();

        assertEquals("[beforeClose, afterClose]", heard.toString());
        assertFalse(activity.isFinishing());
        assertEquals(4, activity.getFragmentManager().getBackStackEntryCount());
        assertNull(answer.response);
    }
}
