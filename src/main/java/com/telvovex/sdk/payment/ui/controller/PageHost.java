/*
 * Wraps a NoxActivity so a page can reach the activity, its context, its title bar and the views
 * inside it, and can finish it. Each getter reads the activity at call time rather than caching
 * views.
 */
package com.telvovex.sdk.payment.ui.controller;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * What a page needs of the NoxActivity that hosts it: the activity, the views of its title bar,
 * and finishing it.
 */
public class PageHost {
    private NoxActivity activity;

    public static PageHost newInstance(NoxActivity activity) {
        PageHost host = new PageHost();
        host.activity = activity;
        return host;
    }

    public NoxActivity getActivity() {
        return activity;
    }

    /**
     * The activity itself serves as the Context.
     */
    public Context getContext() {
        return activity;
    }

    /**
     * The title bar, which holds the back icon, the title, the progress bar and the right and
     * close icons, in that order.
     */
    public RelativeLayout getToolbar() {
        return activity.getTitleBar();
    }

    public TextView getTitleView() {
        // Looks the view up each time by the resource id named "title" through ResourceUtil, so it
        // returns whatever the current title bar holds; the cast assumes that view is a TextView.
        return (TextView) activity.getTitleBar().findViewById(ResourceUtil.getId(activity, "title"));
    }

    public ProgressBar getProgressBar() {
        return activity.getProgressBar();
    }

    public View getBackIcon() {
        return activity.getTitleBar().findViewById(ResourceUtil.getId(activity, "icon_back"));
    }

    public void finish() {
        activity.finish();
    }
}
