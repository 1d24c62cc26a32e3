/*
 * Drives the my-coupons page. create reads the back, right, progress and title views from the
 * activity's title bar and builds one CouponListFragment tied to this controller. showCoupons adds
 * coupons to the fragment model's cached items and shows the fragment in fragment_root. The page
 * is left one of three ways: finishCoupons pops the fragment, popUserCenter pops back past the
 * user center fragment, and closeCoupons hides the ShareWebPanel. Each of them refreshes a user
 * center view and hides the right icon, though popUserCenter does so only when its fragment is
 * found and the pop succeeds.
 */
package com.telvovex.sdk.payment.ui.controller;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.payment.ui.view.CouponListFragment;
import com.telvovex.sdk.payment.ui.view.UserCenterView;
import com.telvovex.sdk.share.ui.page.ShareWebPanel;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppActiveDiscountUserEntity;

import java.util.List;

/**
 * 我的优惠配置类
 */
public class CouponListController {

    private static final String TAG = "com.telvovex.sdk.payment.ui.b.c";

    private ImageView backIcon;
    private ImageView rightIcon;
    private ProgressBar progressBar;
    private TextView titleView;
    private NoxActivity activity;

    /**
     * Coupons are added with addAll to whatever the cached list already holds, with no clear
     * first; a null list makes addAll throw.
     */
    private CouponListFragment couponFragment;

    public static CouponListController create(NoxActivity activity) {
        CouponListController c = new CouponListController();
        c.setActivity(activity);
        c.initViews();
        c.setFragment(CouponListFragment.newInstance(c));
        return c;
    }

    /**
     * These are the same lookups as in the other page controllers, plus icon_right, which the exit
     * methods hide.
     */
    private void initViews() {
        RelativeLayout rLayout = activity.getTitleBar();
        backIcon = (ImageView) rLayout.findViewById(ResourceUtil.getId(activity, "icon_back"));
        progressBar = (ProgressBar) rLayout.findViewById(ResourceUtil.getId(activity, "progress_bar"));
        titleView = (TextView) rLayout.findViewById(ResourceUtil.getId(activity, "title"));
        rightIcon = (ImageView) rLayout.findViewById(ResourceUtil.getId(activity, "icon_right"));
    }

    /**
     * showCoupons calls this after filling the cache; called alone, it shows the fragment with its
     * cache as it stands.
     */
    public void showFragment() {
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), couponFragment);
    }

    /**
     * Shows my coupons; the coupons given show until the first page comes.
     */
    public void showCoupons(List<KSAppActiveDiscountUserEntity> coupons) {
        couponFragment.getModel().getCachedItems().addAll(coupons);
        showFragment();
    }

    public void setFragment(CouponListFragment fragment) {
        this.couponFragment = fragment;
    }

    /**
     * The user center fragment is found by its class name tag. If it is present, the back stack is
     * popped down to and including the entry with that name, then the given view is refreshed and
     * the right icon hidden. If the pop throws IllegalStateException, the refresh and hide are
     * skipped and the error is only logged.
     */
    public void popUserCenter(UserCenterView centerView) {
        Fragment fg = activity.getFragmentManager().findFragmentByTag(UserCenterFragment.class.getName());
        if (fg != null && fg instanceof UserCenterFragment) {
            Logger.log(TAG, "onShowUserCenter popStack!");
            try {
                activity.getFragmentManager().popBackStackImmediate(UserCenterFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                centerView.refresh();
                rightIcon.setVisibility(View.GONE);
            } catch (IllegalStateException e) {
                Logger.log(TAG, e.getMessage());
            }
        }
    }

    public void finishCoupons() {
        // needRefresh is set on the instance getInstance returns before refresh is called on it,
        // so that refresh runs with the flag up; the coupon fragment is popped last.
        UserCenterView.getInstance(activity).needRefresh = true;
        UserCenterView.getInstance(activity).refresh();
        rightIcon.setVisibility(View.GONE);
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


    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void closeCoupons() {
        // Unlike finishCoupons, this calls refresh without setting needRefresh, and it hides the
        // ShareWebPanel instead of popping a fragment.
        UserCenterView.getInstance(activity).refresh();
        rightIcon.setVisibility(View.GONE);
        ShareWebPanel.create(activity).hide();
    }
}
