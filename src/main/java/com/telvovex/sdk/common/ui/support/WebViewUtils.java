/*
 * Static helpers for pages shown in a WebView: decoding inline Base64 images, setting WebView
 * options, seeding the cookie store with the user's access token and session parameters, hiding
 * the soft keyboard, and checking a URL's host against Constants.ALLOWED_HOSTS. Both cookie
 * methods remove every stored cookie before writing new ones, so calling either discards cookies
 * left by earlier pages.
 */
package com.telvovex.sdk.common.ui.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telvovex.sdk.config.Constants;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSUserEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class WebViewUtils {
    private static final String TAG = "com.telvovex.sdk.common.ui.f.f";

    /**
     * Returns null for null or empty input and for any decoding exception; BitmapFactory also
     * returns null when the bytes are not an image, so callers get null for every bad case.
     */
    public static Bitmap decodeBase64Bitmap(String base64Str)  {
        if (base64Str==null||base64Str.length()==0){
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes key=value; for each entry in the map's iteration order, so {a=1, b=x} becomes
     * a=1;b=x; with a trailing semicolon. An empty map yields an empty string, and a null value
     * throws NullPointerException.
     */
    public static String mapToCookieString(Map<String,Object> paramMap){
        String result = "";
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            result+=entry.getKey()+"="+entry.getValue().toString()+";";
        }
        return result;
    }

    public static void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);                     //禁止webview缩放
        settings.setAllowFileAccess(false);  //禁止访问文件系统
    }

    /**
     * Leaves cookies untouched when there is no user or no token; otherwise stores the token as
     * the _bt cookie for the login address that carries the fixed service path.
     */
    public static void syncCookie(KSUserEntity userRecord) {
        if (userRecord == null || userRecord.getAccessToken() == null) return;
        Logger.debug(TAG, "getAccessToken=***");
        String serviceUrl = "https://passport.vendor.example/usercenter/rest/index/sdk/basic/";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setCookie("https://passport.vendor.example/sso/login?service=" + serviceUrl, "_bt=" + userRecord.getAccessToken() + ";");
    }

    /**
     * Like syncCookie, but the service parameter is the given url. When record is non-null, its
     * parameter map is also written as one cookie string for the address returned by
     * UrlUtils.resolve.
     */
    public static void syncCookies(String url, KSUserEntity userRecord, KSCommonEntity record) {
        if (userRecord == null || userRecord.getAccessToken() == null) return;
        Logger.debug(TAG, "getAccessToken=***");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie("https://passport.vendor.example/sso/login?service=" + url, "_bt=" + userRecord.getAccessToken() + ";");

        if (record != null) {
            Logger.debug(TAG, "JSESSIONID=***");
            cookieManager.setCookie(UrlUtils.resolve("http://app.vendor.example/"), mapToCookieString(record.getParamMap()));
        }
    }

    /**
     * Returns false when no view is given; otherwise returns what the input method manager reports
     * for hiding the keyboard from that view's window.
     */
    public static boolean hideKeyboard(View focusView) {
        if(focusView != null) {
            InputMethodManager imm = (InputMethodManager)focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        } else {
            return false;
        }
    }

    public static boolean isAllowedUrl(String url) {
        try {
            URL uri = new URL(url);
            // The port is appended only when the URL names one, so a URL with port 8443 on host h
            // must match an entry h:8443, while one without a port must match h exactly; malformed
            // URLs return false.
            String host = uri.getPort() == -1?uri.getHost():uri.getHost() + ":" + uri.getPort();
            String[] allowedAddresses = Constants.ALLOWED_HOSTS;

            for (String item : allowedAddresses) {
                if(host.equals(item)) {
                    return true;
                }
            }

            return false;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
