/*
 * Checks the static WebViewUtils helpers: Base64 PNG decoding with null on bad input, turning a
 * map into a cookie string, syncing a token and record cookies into the global CookieManager,
 * WebView settings, keyboard hiding, and the host allow-list. The CookieManager is shared process
 * state, so the syncCookie assertions depend on the syncCookies call made earlier in the same
 * test.
 */
package com.telvovex.sdk.common.ui.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSUserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebViewUtilsTest {

    @Test
    public void decodesBase64Png() {
        // A 4 by 3 bitmap round-trips through PNG and Base64; a decoded width of 4 shows the image
        // was read back whole.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        Bitmap decoded = WebViewUtils.decodeBase64Bitmap(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));

        assertNotNull(decoded);
        assertEquals(4, decoded.getWidth());
        // Malformed and empty input both give null instead of an exception.
        assertNull(WebViewUtils.decodeBase64Bitmap("not base64 !"));
        assertNull(WebViewUtils.decodeBase64Bitmap(""));
    }

    @Test
    public void cookiesCarryTheTokenAndTheRecord() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // A LinkedHashMap keeps insertion order, so the result is exactly "a=1;b=x;", with each
        // pair ending in a semicolon.
        params.put("a", 1);
        params.put("b", "x");
        assertEquals("a=1;b=x;", WebViewUtils.mapToCookieString(params));

        KSUserEntity user = new KSUserEntity();
        user.setAccessToken("tok");
        KSCommonEntity record = new KSCommonEntity();
        record.setParams("JSESSIONID", "s1");
        // The token goes to the login address built from the page URL as "_bt", and each record
        // parameter is stored as its own cookie for the page's host.
        WebViewUtils.syncCookies("https://app.vendor.example/page", user, record);
        CookieManager cookies = CookieManager.getInstance();
        assertEquals("_bt=tok", cookies.getCookie("https://passport.vendor.example/sso/login?service=https://app.vendor.example/page"));
        assertEquals("JSESSIONID=s1", cookies.getCookie("http://app.vendor.example"));

        // syncCookie clears the others first; no token leaves everything as it is.
        WebViewUtils.syncCookie(user);
        assertNull(cookies.getCookie("http://app.vendor.example"));
        // A user with no token changes nothing, so the token written by the previous syncCookie is
        // still stored under the login address for the default service page.
        WebViewUtils.syncCookie(new KSUserEntity());
        assertEquals("_bt=tok", cookies.getCookie("https://passport.vendor.example/sso/login?service=https://passport.vendor.example/usercenter/rest/index/sdk/basic/"));
    }

    @Test
    public void configuresWebViewAndHidesKeyboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        WebViewUtils.configureWebView(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertFalse(webView.getSettings().supportZoom());

        // A null view gives false. For a real field the test only shows that the call completes.
        assertFalse(WebViewUtils.hideKeyboard(null));
        EditText field = new EditText(activity);
        activity.setContentView(field);
        WebViewUtils.hideKeyboard(field);
    }

    @Test
    public void onlyAllowedHostsPass() {
        // Only the listed host on its default port passes; an explicit port, another host, or text
        // that is not a URL is rejected.
        assertTrue(WebViewUtils.isAllowedUrl("https://app.vendor.example/gift"));
        assertFalse(WebViewUtils.isAllowedUrl("https://app.vendor.example:8080/gift"));
        assertFalse(WebViewUtils.isAllowedUrl("https://other.example/"));
        assertFalse(WebViewUtils.isAllowedUrl("not a url"));
    }
}
