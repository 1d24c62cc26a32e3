package com.telvovex.sdk.utils;

import android.app.Activity;

import com.telvovex.sdk.common.ui.support.ScreenInfo;

public class ActivityUtils {

    /**
     * Measures the screen again from the activity that opens a page, so the page reads the
     * current display parameters.
     */
    public static void init(Activity activity) {
        if (activity != null) {
            ScreenInfo.reload(activity);
        }
    }
}
