/*
 * Drives the exclusive coin log page. create reads the title bar views and builds one
 * ExclusiveLogFragment tied to this controller. showExclusiveLog stores the entity on the
 * fragment's model before showing the fragment in fragment_root. There are two ways out, and both
 * hide the right icon first: dismissFragment pops the fragment, while dismissLog hides the
 * ShareWebPanel and leaves the fragment stack alone.
 */
package com.telvovex.sdk.payment.ui.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.payment.ui.view.ExclusiveLogFragment;
import com.telvovex.sdk.share.ui.page.ShareWebPanel;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppUserExclusiveEntity;

/**
 * 专属币使用日志类
 */
public class ExclusiveLogController {

    private static final String TAG = "com.telvovex.sdk.payment.ui.b.f";

    private ImageView backIcon;
    private ImageView rightIcon;
    private ProgressBar progressBar;
    private TextView titleView;
    private NoxActivity activity;

    /**
     * The fragment is reused across calls, so each showExclusiveLog overwrites the entity set by
     * the previous one.
     */
    private ExclusiveLogFragment logFragment;


    public static ExclusiveLogController create(NoxActivity activity) {
        ExclusiveLogController c = new ExclusiveLogController();
        c.setActivity(activity);
        c.initViews();
        c.setFragment(ExclusiveLogFragment.newInstance(c));
        return c;
    }

    /**
     * Only the right icon and the panel from ShareWebPanel.create are hidden; no fragment is
     * popped here.
     */
    public void dismissLog() {
        rightIcon.setVisibility(View.GONE);
        ShareWebPanel.create(activity).hide();
    }

    public void setFragment(ExclusiveLogFragment fragment) {
        this.logFragment = fragment;
    }

    private void initViews() {
        // rightIcon is read here so both dismiss methods can hide it; if the title bar has no
        // icon_right view, the field is null and those methods throw.
        RelativeLayout rLayout = activity.getTitleBar();
        backIcon = (ImageView) rLayout.findViewById(ResourceUtil.getId(activity, "icon_back"));
        progressBar = (ProgressBar) rLayout.findViewById(ResourceUtil.getId(activity, "progress_bar"));
        titleView = (TextView) rLayout.findViewById(ResourceUtil.getId(activity, "title"));
        rightIcon = (ImageView) rLayout.findViewById(ResourceUtil.getId(activity, "icon_right"));
    }

    public void showExclusiveLog(KSAppUserExclusiveEntity entity) {
        // The entity is set before the fragment is shown, so the fragment has it when it appears;
        // create must have run first so that logFragment is set.
        logFragment.getModel().setExclusiveEntity(entity);
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), logFragment);
    }

    public void dismissFragment() {
        rightIcon.setVisibility(View.GONE);
        FragmentUtil.popFragment(activity);
    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }
}
