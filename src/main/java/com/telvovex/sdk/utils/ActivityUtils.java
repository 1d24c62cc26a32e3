/*
 * Keeps a weak reference to the activity that last hosted the SDK's pages, so holding it does not
 * keep a finished activity alive.
 */
package com.telvovex.sdk.utils;

import android.app.Activity;

import com.telvovex.sdk.common.ui.support.ScreenInfo;

import java.lang.ref.WeakReference;

public class ActivityUtils {
    private static WeakReference<Activity> current = new WeakReference<Activity>(null);

    /**
     * Takes the activity as the one hosting the SDK's pages, and measures the screen again from
     * it, so a page reads the current display parameters.
     */
    public static void init(Activity activity) {
        // A null activity is ignored and the previous one is kept. getActivity returns null before
        // any init or once the activity is collected.
        if (activity != null) {
            current = new WeakReference<Activity>(activity);
            ScreenInfo.reload(activity);
        }
    }

    public static Activity getActivity() {
        return current.get();
    }
}
