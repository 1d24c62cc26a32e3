/*
 * Runs the user center screen inside its host activity. create stores the activity, binds the back
 * button, title and progress bar from the activity's root layout, and builds the
 * UserCenterFragment that holds this presenter. attachFragment places that fragment in the
 * fragment_root container. Most open methods first remove the rl_news view from the root layout
 * when it is present. They then pass the fragment's model data to a controller, page or fragment
 * for the chosen screen. loadUserProfile refreshes only the user shown in the fragment.
 */
package com.telvovex.sdk.noxpay.ui.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.common.ui.util.UiSettings;
import com.telvovex.sdk.common.ui.callback.UiCallback;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.payment.ui.view.ExclusiveListFragment;
import com.telvovex.sdk.payment.ui.controller.ExclusiveLogController;
import com.telvovex.sdk.payment.ui.controller.NewsListController;
import com.telvovex.sdk.payment.ui.controller.NoxCoinLogController;
import com.telvovex.sdk.payment.ui.controller.PurchaseController;
import com.telvovex.sdk.payment.ui.controller.CouponListController;
import com.telvovex.sdk.payment.ui.controller.VoucherController;
import com.telvovex.sdk.payment.ui.controller.SettingsController;
import com.telvovex.sdk.share.ui.page.KSUserService;
import com.telvovex.sdk.share.ui.page.SharePage;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.nox.client.entity.KSUserEntity;

/**
 * 用户中心presenter
 */
public class UserCenterPresenter {

    @SuppressWarnings("unused")
    private static final String TAG = "com.telvovex.sdk.noxpay.ui.a.b";

    /**
     * 页面宿主
     */
    private NoxActivity activity;

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /**
     * fragment
     */
    private UserCenterFragment fragment;

    /**
     * 根布局
     */
    private RelativeLayout rootLayout;

    /**
     * 新建对象
     *
     * @param activity 页面宿主
     * @return 对象
     */
    public static UserCenterPresenter create(NoxActivity activity) {
        UserCenterPresenter presenter = new UserCenterPresenter();
        // Order matters: bindViews reads the activity, so setActivity must come first. The
        // fragment is created last and receives this presenter.
        presenter.setActivity(activity);
        presenter.bindViews();
        presenter.setFragment(UserCenterFragment.newInstance(presenter));
        return presenter;
    }

    /**
     * hook views to instance variable
     */
    private void bindViews() {
        // Views are found by resource name through ResourceUtil inside the root layout.
        // findViewById returns null for an id that is not there, and the matching getter then
        // returns null.
        this.rootLayout = activity.getRootLayout();
        this.backButton = (ImageView) this.rootLayout.findViewById(
                ResourceUtil.getId(activity, "icon_back")
        );

        this.progressBar = (ProgressBar) this.rootLayout.findViewById(
                ResourceUtil.getId(this.activity, "progress_bar")
        );

        this.titleView = (TextView) this.rootLayout.findViewById(
                ResourceUtil.getId(this.activity, "title")
        );
    }

    /**
     * 添加fragment
     */
    public void attachFragment() {
        // The primary and secondary UI settings are copied into the fragment's fields before
        // FragmentUtil shows it.
        this.fragment.primarySetting = UiSettings.of(this.activity).getPrimary();
        this.fragment.secondarySetting = UiSettings.of(this.activity).getSecondary();
        FragmentUtil.showFragment(
                this.activity,
                ResourceUtil.getId(this.activity, "fragment_root"),
                this.fragment
        );
    }

    /**
     * 改变fragment
     *
     * @param fragment fragment
     */
    public void setFragment(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 专属余额
     *
     * @param entity 专属余额
     */
    public void showExclusiveUser(KSAppUserExclusiveEntity entity) {
        // Every open method here repeats this step before showing another screen. If rl_news has
        // already been removed, findViewById returns null and the removal is skipped.
        View newsView = this.rootLayout.findViewById(
                ResourceUtil.getId(activity, "rl_news")
        );
        if (newsView != null) {
            this.rootLayout.removeView(newsView);
        }

        // A new controller is created on each call and receives the chosen exclusive entity.
        ExclusiveLogController.create(this.activity).showExclusiveLog(entity);
    }

    /**
     * The exclusive coins; choosing one opens its log.
     */
    public void openExclusiveList() {
        View newsView = this.rootLayout.findViewById(ResourceUtil.getId(activity, "rl_news"));
        if (newsView != null) {
            this.rootLayout.removeView(newsView);
        }
        // Shows a new ExclusiveListFragment in the same fragment_root container the user center
        // fragment was placed in.
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), new ExclusiveListFragment());
    }

    /**
     * 刷新用户信息
     */
    public void loadUserProfile() {
        // Only onSuccess does anything: it replaces the model's user and redraws the profile.
        // Start, failure and completion are ignored, so a failed refresh leaves the old profile
        // showing.
        KSUserService.getInstance(activity).loadUser(new UiCallback<KSUserEntity>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseHolder<KSUserEntity> response) {
                fragment.getModel().setUser(response.getData());
                fragment.showUserProfile();
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 改变页面宿主
     *
     * @param activity 页面宿主
     */
    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    /**
     * 结束页面
     */
    public void finishActivity() {
        this.activity.finish();
    }

    /**
     * 分享应用
     */
    public void shareApp() {
        // Shares using the user currently held in the fragment's model.
        SharePage.create(this.activity).show(this.fragment.getModel().getUser());
    }

    /**
     * 打开充值
     */
    public void openRecharge() {
        View newsView = this.rootLayout.findViewById(
                ResourceUtil.getId(activity, "rl_news")
        );
        if (newsView != null) {
            this.rootLayout.removeView(newsView);
        }

        // A new coin log controller is created on each call.
        NoxCoinLogController.create(this.activity).showCoinLog();
    }

    /**
     * 打开个人设置
     */
    public void openSettings() {
        View newsView = this.rootLayout.findViewById(
                ResourceUtil.getId(activity, "rl_news")
        );
        if (newsView != null) {
            this.rootLayout.removeView(newsView);
        }

        SettingsController.create(this.activity).showSettings();
    }

    /**
     * 打开代金券
     */
    public void openCoupon() {
        View newsView = this.rootLayout.findViewById(
                ResourceUtil.getId(activity, "rl_news")
        );
        if (newsView != null) {
            this.rootLayout.removeView(newsView);
        }

        // Passes the coupons currently held in the fragment's model to a new controller.
        CouponListController.create(this.activity).showCoupons(this.fragment.getModel().getCoupons());
    }

    /**
     * 获取页面宿主
     *
     * @return 页面宿主
     */
    public NoxActivity getActivity() {
        return activity;
    }

    /**
     * 获取返回按钮
     *
     * @return 返回按钮
     */
    public ImageView getBackButton() {
        return backButton;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 获取进度条
     *
     * @return 进度条
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * 获取最外层布局
     *
     * @return 最外层布局
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }


    public void openNews() {
        View newsView = this.rootLayout.findViewById(
                ResourceUtil.getId(activity, "rl_news")
        );
        if (newsView != null) {
            this.rootLayout.removeView(newsView);
        }

        // The news list receives the model's current user.
        NewsListController.create(this.activity).showNewsList(this.fragment.getModel().getUser());
    }

    public void openPurchase(){
        View newsView = this.rootLayout.findViewById(
                ResourceUtil.getId(activity, "rl_news")
        );
        if (newsView != null) {
            this.rootLayout.removeView(newsView);
        }

        // Unlike the other open methods, this one also hides the progress bar before the purchase
        // screen opens.
        this.getProgressBar().setVisibility(View.GONE);
        PurchaseController.create(this.activity).showPurchase(
                this.fragment.getModel().getUser(),
                this.fragment.getModel().getPurchaseInfo()
        );
    }

    public void openVoucher(){
        View newsView = this.rootLayout.findViewById(
                ResourceUtil.getId(activity, "rl_news")
        );
        if (newsView != null) {
            this.rootLayout.removeView(newsView);
        }

        // Passes both the model's vouchers and its voucher info to a new controller.
        VoucherController.create(this.activity).showVouchers(
                this.fragment.getModel().getVouchers(),
                this.fragment.getModel().getVoucherInfo()
        );
    }
}
