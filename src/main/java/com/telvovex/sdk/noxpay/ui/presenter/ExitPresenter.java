/*
 * Backs the exit dialog. create ties a host activity to a new ExitDialog that holds this
 * presenter, and the methods set the activity's response before showing the dialog or closing the
 * activity.
 */
package com.telvovex.sdk.noxpay.ui.presenter;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.noxpay.ui.view.ExitDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

/**
 * 退出dialog presenter
 */
public class ExitPresenter {

    @SuppressWarnings("unused")
    private static final String TAG = "com.telvovex.sdk.noxpay.ui.a.a";

    /**
     * 页面宿主
     */
    private NoxActivity activity;

    /**
     * 退出dialog
     */
    private ExitDialog dialog;

    /**
     * 创建对象
     *
     * @param activity 页面宿主
     * @return 对象
     */
    public static ExitPresenter create(NoxActivity activity) {
        ExitPresenter presenter = new ExitPresenter();
        // The activity is set before the dialog is built, so it is in place when the dialog
        // receives this presenter.
        presenter.setActivity(activity);
        presenter.setDialog(ExitDialog.newInstance(presenter));
        return presenter;
    }

    public void showExitDialog() {
        // Replaces the activity's response before the dialog appears; exitApp later overwrites it
        // with code 0.
        this.activity.setResponse(new ResponseHolder(4101));
        FragmentUtil.show(this.activity, this.dialog);
    }

    /**
     * 改变dialog
     *
     * @param dialog dialog
     */
    public void setDialog(ExitDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 结束页面
     */
    public void finishActivity() {
        this.activity.finish();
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
     * 退出
     */
    public void exitApp() {
        // The response is set before finish so that it is already in place when the activity
        // closes.
        this.activity.setResponse(new ResponseHolder(0));
        this.activity.finish();
    }
}
