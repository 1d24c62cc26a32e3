/*
 * Drives the gift page through its public entry point under Robolectric and checks what its web
 * view, cookie, tab bar, script bridge and back button do. Every test starts from setUp, which
 * resets the SDK, signs a user in, asks a game activity to show the gift page and then builds the
 * activity that call started. Each test therefore begins with the list page already loaded. The
 * shadow web view records loads, history clearing and goBack calls, and the assertions read those
 * records instead of real navigation.
 */
package com.telvovex.sdk;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.payment.ui.jsinterface.GiftInterface;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.telvovex.sdk.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftPageTest {
    /**
     * Both page addresses carry the same app id that SdkTestSupport.reset passes to init; with a
     * different id the URL assertions would fail.
     */
    private static final String LIST = "https://app.vendor.example/gift/list?appId=app1";
    private static final String MINE = "https://app.vendor.example/gift/mine?appId=app1";
    /**
     * Receives the response the page hands back when it closes, and stays null until then.
     */
    private final SdkTestSupport.Answer<Object> answer = new SdkTestSupport.Answer<Object>();
    private KSUserEntity user;
    private NoxActivity activity;
    private ShadowWebView web;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        user = SdkTestSupport.signIn("amy", "pw123456");
        Activity game = SdkTestSupport.game();
        // showGiftPage only starts an intent from the game; launched then builds and resumes the
        // activity from it, so these two calls must come in this order.
        NoxSdk.showGiftPage(game, answer);
        activity = SdkTestSupport.launched(game);
        // The web view can be looked up only after launch, because the layout exists only once the
        // activity is set up.
        web = shadowOf((WebView) find("webview"));
    }

    private View find(String id) {
        return SdkTestSupport.view(activity.getWindow().getDecorView(), id);
    }

    private String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void opensTheGiftListWithItsCookieAndTheTabsSwitchPages() {
        assertEquals(LIST, web.getLastLoadedUrl());
        // The cookie is read under the sign-in service address with the list page as its service
        // parameter. It must hold the signed-in user's access token under the _bt name.
        assertEquals("_bt=" + user.getAccessToken(), CookieManager.getInstance().getCookie("https://passport.vendor.example/sso/login?service=" + LIST));
        assertEquals(View.GONE, find("title").getVisibility());
        assertEquals("Gifts", text("tb_left"));
        assertEquals("My gifts", text("tb_right"));

        // Clicking the right tab loads the mine page and unchecks the left toggle.
        find("ll_tab_right").performClick();
        assertEquals(MINE, web.getLastLoadedUrl());
        assertFalse(((ToggleButton) find("tb_left")).isChecked());
        // The looper is advanced 200 ms before this check, so the history is expected to be
        // cleared by delayed work after the tab switch.
        SdkTestSupport.idleFor(200);
        assertTrue(web.wasClearHistoryCalled());

        find("ll_tab_left").performClick();
        assertEquals(LIST, web.getLastLoadedUrl());
        assertFalse(((ToggleButton) find("tb_right")).isChecked());
    }

    @Test
    public void theScriptBridgeCopiesGivesTheUidAndSetsProgressAndTitles() {
        // The bridge is the object registered on the web view under the NoxGift name, and calling
        // it directly runs the same Java methods that page script would reach.
        GiftInterface bridge = (GiftInterface) web.getJavascriptInterface("NoxGift");
        bridge.copy("CODE-7");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(user.getUid(), bridge.getUuid());

        bridge.setProgress(60);
        // The progress is read after 300 ms of looper time, so the update is expected to arrive as
        // posted work.
        SdkTestSupport.idleFor(300);
        assertEquals(60, activity.getProgressBar().getProgress());
        assertEquals(View.VISIBLE, activity.getProgressBar().getVisibility());

        bridge.setTabTitle("Packs", "Mine");
        assertEquals("Packs", text("tb_left"));
        assertEquals("Mine", text("tb_right"));

        bridge.setTextTitle("Gift 7");
        assertEquals(View.VISIBLE, find("title").getVisibility());
        assertEquals("Gift 7", text("title"));
        // A text title hides the tab row, which is reached here as the grandparent of the left tab
        // button.
        assertEquals(View.GONE, ((View) find("tb_left").getParent().getParent()).getVisibility());
    }

    @Test
    public void backGoesThroughTheHistoryThenCloses() {
        // While history is available, both the back icon and the system back go back in the web
        // view, giving two goBack calls, and the activity stays open.
        web.setCanGoBack(true);
        find("icon_back").performClick();
        assertEquals(1, web.getGoBackInvocations());
        activity.onBackPressed();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Once history is empty, back closes the activity, and after idle the game's listener
        // holds the closed result code.
        web.setCanGoBack(false);
        find("icon_back").performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(NoxActivity.RESULT_CLOSED, answer.response.getCode());
    }
}
