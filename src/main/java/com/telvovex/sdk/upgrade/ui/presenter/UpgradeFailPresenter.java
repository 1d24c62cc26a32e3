/*
 * Drives the dialog shown when an upgrade check fails. create ties a presenter to its activity and
 * to a new fail dialog that points back to it. showFragment writes the failure message into that
 * dialog's view and swaps it in for the dialog currently shown. retry returns to the index dialog
 * through a fresh index presenter, and exitApp closes the activity with result code 1914.
 */
package com.telvovex.sdk.upgrade.ui.presenter;

import android.app.DialogFragment;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.upgrade.ui.view.UpgradeFailDialog;
import com.telvovex.sdk.utils.Logger;

/**
 *  更新状态—失败
 * 	事件处理方法
 */
public class UpgradeFailPresenter {
	private static final String TAG = "com.telvovex.sdk.upgrade.ui.a.a";
	
	private NoxActivity activity;
	private UpgradeFailDialog dialog;
	
	public UpgradeFailPresenter(){}
	
	public static UpgradeFailPresenter create(NoxActivity activity){
		UpgradeFailPresenter presenter = new UpgradeFailPresenter();
		presenter.setActivity(activity);
		presenter.setDialog(UpgradeFailDialog.newInstance(presenter));
        return presenter;
	}
	
	public void retry(){
		Logger.log(TAG, "更新失败重试！");
		
		// Retry builds a new index presenter and dialog on the same activity rather than keeping
		// one here.
		UpgradeIndexPresenter presenter = UpgradeIndexPresenter.create(this.activity);
		presenter.showIndex();
	}
	
	public void showFragment(DialogFragment current, String message){
		dialog.getFailView().setMessage(message);
		FragmentUtil.replace(activity, current, dialog);
	}

	public void setDialog(UpgradeFailDialog dialog) {
		this.dialog = dialog;
	}

	public void exitApp() {
        activity.setResponse(new ResponseHolder<Void>(1914));
        activity.finish();
	}
	
	public void setActivity(NoxActivity activity) {
		this.activity = activity;
	}
}
