/*
 * Static helpers for pages; hideSoftInput takes the current activity from ActivityUtils and hands
 * its focused view to WebViewUtils.
 */
package com.telvovex.sdk.common.ui.view;

import android.app.Activity;

import com.telvovex.sdk.common.ui.support.WebViewUtils;
import com.telvovex.sdk.utils.ActivityUtils;

/**
 * Steps shared by the SDK's pages.
 */
public class CommonFragment {

    /**
     * Hides the soft keyboard of the activity that hosts the SDK's pages.
     */
    public static void hideSoftInput() {
        Activity activity = ActivityUtils.getActivity();
        // When ActivityUtils has no activity, the call returns without doing anything.
        if (activity != null) {
            WebViewUtils.hideKeyboard(activity.getCurrentFocus());
        }
    }
}
