/*
 * Shows the upgrade index dialog for an activity. create builds the presenter and a new index
 * dialog that holds it, so the dialog can reach the activity through getPresenter. showIndex pops
 * back to an index dialog already registered under that class name. When there is none, it loads
 * the current upgrade entity from the upgrade context service into the new dialog and shows it.
 * showUpgrade instead sets result code 1902 on the activity and shows the dialog with an entity
 * passed in.
 */
package com.telvovex.sdk.upgrade.ui.presenter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.upgrade.UpgradeContext;
import com.telvovex.sdk.upgrade.ui.view.UpgradeIndexDialog;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSAppForceUpgradeEntity;

public class UpgradeIndexPresenter {
	private static final String TAG = "com.telvovex.sdk.upgrade.ui.a.b";
	
	private NoxActivity activity;
	private UpgradeIndexDialog dialog;
	
	public void showIndex(){
		// The tag searched is the dialog's class name, the same name passed to
		// popBackStackImmediate below.
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(dialog.getClass().getName());
		// An index dialog already on the back stack is returned to instead of being shown again
		if (fragment != null && fragment instanceof UpgradeIndexDialog) {
			Logger.log(TAG,"onBackShowUpgradeIndex popStack!");
			try{
				// A pop that the fragment manager refuses, such as after the activity's state is
				// saved, throws IllegalStateException, which is only logged.
				activity.getFragmentManager().popBackStackImmediate(UpgradeIndexDialog.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (IllegalStateException e){
				Logger.log(TAG,e.getMessage());
			}
		} else {
			Logger.log(TAG,"onBackShowUpgradeIndex new!");

			UpgradeContext upgradeContext = (UpgradeContext) ServiceLocator.getService("upgrade_context");

			// 数据刷新
			dialog.getUpgradeView().setUpgradeEntity(upgradeContext.getUpgradeEntity());

			FragmentUtil.show(activity, dialog);
		}
	}
	
	public UpgradeIndexPresenter(){}
	
	public static UpgradeIndexPresenter create(NoxActivity activity){
		UpgradeIndexPresenter presenter = new UpgradeIndexPresenter();
		
		presenter.setActivity(activity);
		presenter.setDialog(UpgradeIndexDialog.newInstance(presenter));
		
		return presenter;
	}

	public void setDialog(UpgradeIndexDialog dialog) {
		this.dialog = dialog;
	}
	
	public void showUpgrade(KSAppForceUpgradeEntity appForceUpgrade) {
        activity.setResponse(new ResponseHolder<Void>(1902));
        
        dialog.getUpgradeView().setUpgradeEntity(appForceUpgrade);		
        FragmentUtil.show(activity, dialog);
	}

	public void finishActivity() {
		this.activity.finish();
	}

	public void setActivity(NoxActivity activity) {
		this.activity = activity;
	}

	public NoxActivity getActivity() {
		return activity;
	}
}
