/*
 * Drives the Nox coin log page. create reads the back icon, progress bar and title from the
 * activity's title bar and builds one NoxCoinLogFragment tied to this controller. showCoinLog
 * shows that fragment in fragment_root without handing it any data, and dismissCoinLog pops it
 * again.
 */
package com.telvovex.sdk.payment.ui.controller;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.payment.ui.view.NoxCoinLogFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * 雷大币使用日志配置类
 */
public class NoxCoinLogController {

    private static final String TAG = "com.telvovex.sdk.payment.ui.b.i";

    private ImageView backIcon;
    private ProgressBar progressBar;
    private TextView titleView;
    private NoxActivity activity;

    /**
     * The fragment is built once in create and shown as is; this controller hands it no data.
     */
    private NoxCoinLogFragment coinLogFragment;

    /**
     * The activity is set before initViews because the views come from its title bar, and the
     * fragment is built last with this controller.
     */
    public static NoxCoinLogController create(NoxActivity activity) {
        NoxCoinLogController c = new NoxCoinLogController();
        c.setActivity(activity);
        c.initViews();
        c.setFragment(NoxCoinLogFragment.newInstance(c));
        return c;
    }

    private void initViews() {
        RelativeLayout rLayout = activity.getTitleBar();
        backIcon = (ImageView) rLayout.findViewById(ResourceUtil.getId(activity, "icon_back"));
        progressBar = (ProgressBar) rLayout.findViewById(ResourceUtil.getId(activity, "progress_bar"));
        titleView = (TextView) rLayout.findViewById(ResourceUtil.getId(activity, "title"));
    }

    public void showCoinLog() {
        // This needs create to have set coinLogFragment; otherwise a null fragment is passed to
        // FragmentUtil.
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), coinLogFragment);
    }

    public void setFragment(NoxCoinLogFragment fragment) {
        this.coinLogFragment = fragment;
    }

    public void dismissCoinLog() {
        // Pops through FragmentUtil without checking which fragment is on top.
        FragmentUtil.popFragment(activity);
    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
