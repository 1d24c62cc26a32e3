/*
 * Lets a page take only the callbacks it handles. close is the one method every implementer must
 * supply; every other method has an empty default, so calling one that the page did not override
 * does nothing.
 */
package com.telvovex.sdk.share.ui.view;

/**
 * What a web page's script bridge and its loading can ask of the page that hosts it. A page
 * implements the steps it supports; the others do nothing.
 */
public interface PageCallback {

    void close();

    default void finishWithCallbacks() {
    }

    default void handleWebViewBack() {
    }

    default void onLoadError() {
    }

    default void onLoadSuccess() {
    }

    default void onRedirectView(String url, String title) {
    }

    default void openNewFullWebView(String url, String title) {
    }

    default void onSuccess(String msg, String cueRes) {
    }

    default void onFailure(String msg, String cueRes) {
    }

    default void onBack() {
    }

    default void onPageStarted() {
    }

    default void onPageFinished() {
    }

    default void onPageFailed() {
    }
}
