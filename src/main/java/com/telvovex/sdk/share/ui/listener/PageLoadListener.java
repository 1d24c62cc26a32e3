/*
 * Reports whether a page finished loading or failed.
 */
package com.telvovex.sdk.share.ui.listener;

public interface PageLoadListener {
    void onLoadSuccess();

    void onLoadError();
}
