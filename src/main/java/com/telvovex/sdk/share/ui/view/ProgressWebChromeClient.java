package com.telvovex.sdk.share.ui.view;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the SDK's web pages; a page overrides onProgressChanged to show the
 * loading progress in its bar.
 */
public class ProgressWebChromeClient extends WebChromeClient {
}
