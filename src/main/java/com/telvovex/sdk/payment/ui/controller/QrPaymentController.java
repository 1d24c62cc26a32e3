/*
 * Drives the QR code payment page. create reads the back icon, progress bar and title from the
 * title bar and builds one QrPaymentFragment tied to this controller. showQrPayment puts the order
 * and the coin amount left to pay on the fragment's pay model and shows it in fragment_root, and
 * dismissQrPayment pops it.
 */
package com.telvovex.sdk.payment.ui.controller;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.payment.ui.view.QrPaymentFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSConsumeEntity;

/**
 * 二维码扫描支付配置类
 */
public class QrPaymentController {

    private static final String TAG = "com.telvovex.sdk.payment.ui.b.l";

    private ImageView backIcon;
    private ProgressBar progressBar;
    private TextView titleView;
    private NoxActivity activity;

    /**
     * There is one fragment per controller; create sets it, and showQrPayment throws if it is
     * still null.
     */
    private QrPaymentFragment qrFragment;


    public static QrPaymentController create(NoxActivity activity) {
        QrPaymentController c = new QrPaymentController();
        c.setActivity(activity);
        c.initViews();
        c.setFragment(QrPaymentFragment.newInstance(c));
        return c;
    }

    /**
     * Views are found by resource name through ResourceUtil; a name the title bar lacks leaves
     * that field null.
     */
    private void initViews() {
        RelativeLayout rLayout = activity.getTitleBar();
        backIcon = (ImageView) rLayout.findViewById(ResourceUtil.getId(activity, "icon_back"));
        progressBar = (ProgressBar) rLayout.findViewById(ResourceUtil.getId(activity, "progress_bar"));
        titleView = (TextView) rLayout.findViewById(ResourceUtil.getId(activity, "title"));
    }

    public void dismissQrPayment() {
        // The controller keeps qrFragment after the pop, so a later showQrPayment shows the same
        // instance again.
        FragmentUtil.popFragment(activity);
    }

    /**
     * 点击扫码支付后跳转到二维码支付页
     *
     * @param consumeEntity 消费实体类
     * @param remainCoin    扫码需支付的币数
     */
    public void showQrPayment(KSConsumeEntity consumeEntity, long remainCoin) {
        // Both the entity and remainCoin are written on the reused fragment before it is shown, so a
        // second call replaces the first order's values.
        qrFragment.getPayModel().setConsume(consumeEntity);
        // remainCoin is stored as given, with no range check; for example, 0 or a negative count
        // passes through unchanged.
        qrFragment.getPayModel().setRemainCoin(remainCoin);
        FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"), qrFragment);
    }

    public void setFragment(QrPaymentFragment fragment) {
        this.qrFragment = fragment;
    }

    public NoxActivity getActivity() {
        return activity;
    }

    public void setActivity(NoxActivity activity) {
        this.activity = activity;
    }

    public ImageView getBackIcon() {
        return backIcon;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
