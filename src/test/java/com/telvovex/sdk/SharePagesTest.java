/*
 * Opens an empty flow so the SDK's activity is showing, then shows the QR download panel and the
 * share page inside it. It checks their views, the messages shown when no valid code exists, and
 * that closing pops them off the fragment back stack. The server's download info decides each
 * case: unset gives a no-page message, a Base64 PNG gives an image, and text that is not Base64
 * gives an invalid-code message. The last test checks the order of callbacks the profile loader
 * gives on a good fetch and on an offline one.
 */
package com.telvovex.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nox.client.entity.KSUserEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.callback.UiCallback;
import com.telvovex.sdk.share.ui.page.KSUserService;
import com.telvovex.sdk.share.ui.page.QrDownloadPanel;
import com.telvovex.sdk.share.ui.page.SharePage;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR download page, the share page and the profile fetch that the user center uses.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePagesTest {
    private static final String URL = "http://events.example/download";
    private KSUserEntity user;
    private NoxActivity activity;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        user = SdkTestSupport.signIn("ann", "pw");
        Activity game = SdkTestSupport.game();
        // The flow's start does nothing, so the activity only hosts the pages the tests show.
        NoxSdk.open(game, new NoxSdk.Flow(new SdkTestSupport.Answer<Object>()) {
            @Override
            public void start(NoxActivity activity) {
            }
        });
        activity = SdkTestSupport.launched(game);
    }

    private View view(String idName) {
        return SdkTestSupport.view(activity.getWindow().getDecorView(), idName);
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /**
     * Builds a real 8 by 8 PNG and Base64-encodes it, so the page gets bytes it can decode into a
     * drawable.
     */
    private static String png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    @Test
    public void theQrDownloadPageShowsTheCodeAndTheUrlAndBackClosesIt() {
        NoxServer.getInstance().setDownloadInfo(URL, png());
        QrDownloadPanel.create(activity).show();

        assertEquals("Download the game", text("title"));
        assertNotNull(((ImageView) view("iv_qr_code")).getDrawable());
        assertEquals(URL, text("tv_download_url"));

        view("icon_back").performClick();
        SdkTestSupport.idle();
        // After the looper runs, back leaves no entry on the activity's fragment back stack.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theQrDownloadPageShowsWhyItHasNoCode() {
        // No download info has been set since reset, so the panel shows its no-page message.
        QrDownloadPanel.create(activity).show();
        assertEquals("The game has no download page yet", text("tv_download_url"));

        NoxServer.getInstance().setDownloadInfo(URL, "not base64 !");
        QrDownloadPanel.create(activity).show();
        assertEquals("The QR code is not valid", text("tv_download_url"));
        assertNull(((ImageView) view("iv_qr_code")).getDrawable());
    }

    @Test
    public void theSharePageOpensTheDownloadPageAndClosesBackToTheCaller() {
        SharePage.create(activity).show(user);
        // Without download info the share page shows a toast instead of opening, so the back stack
        // stays empty.
        assertEquals("The game has no download page yet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        NoxServer.getInstance().setDownloadInfo(URL, png());
        SharePage.create(activity).show(user);
        // With a valid code, the share page loads the download URL in its web view.
        assertEquals(URL, shadowOf((WebView) view("webview")).getLastLoadedUrl());
        assertEquals("Share", text("title"));

        view("icon_close").performClick();
        SdkTestSupport.idle();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theProfileFetchTellsStartAnswerAndEnd() {
        final List<String> heard = new ArrayList<String>();
        UiCallback<KSUserEntity> callback = new UiCallback<KSUserEntity>() {
            public void onStart() { heard.add("start"); }
            public void onSuccess(ResponseHolder<KSUserEntity> response) { heard.add(response.getData().getUserName()); }
            public void onFailure() { heard.add("failure"); }
            public void onComplete() { heard.add("complete"); }
        };
        // The first fetch runs while online; setOnline(false) before the second call makes that
        // fetch fail.
        KSUserService.getInstance(activity).loadUser(callback);
        NoxServer.getInstance().setOnline(false);
        KSUserService.getInstance(activity).loadUser(callback);

        // The list is read straight after the second call without idling, so all six callbacks
        // have already run, each fetch giving start first and complete last.
        assertEquals("[start, ann, complete, start, failure, complete]", heard.toString());
        // The failure also shows a toast, though its text is not checked.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
