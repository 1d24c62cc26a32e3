/*
 * Polls the upgrade download progress and pushes it to the upgrading dialog, which is held only
 * weakly. The PollTask is created on the first start, with an interval read from the integer
 * resource nox_download_poll_time through the dialog's activity, so that first start needs the
 * dialog still present and attached. Each poll reads the progress from the shared upgrade context
 * into the dialog's progress view. shouldContinue ends polling once that view shows finished or
 * failed or the dialog is gone, and onStop hands control back to the dialog.
 */
package com.telvovex.sdk.upgrade.ui.progress;

import com.telvovex.sdk.common.ui.task.PollTask;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.upgrade.UpgradeContext;
import com.telvovex.sdk.upgrade.model.UpgradeProgress;
import com.telvovex.sdk.upgrade.ui.component.UpgradeProgressView;
import com.telvovex.sdk.upgrade.ui.view.UpgradingDialog;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;

import java.lang.ref.WeakReference;

/**
 * 升级进度获取
 */
public class UpgradeProgressPoller {
	public static final String TAG = "com.telvovex.sdk.upgrade.ui.c.c";
	
	private PollTask poller;
	private WeakReference<UpgradingDialog> dialogRef;
	private UpgradeContext upgradeContext;
	
	public UpgradeProgressPoller(UpgradingDialog dialog){
		dialogRef = new WeakReference<UpgradingDialog>(dialog);
		upgradeContext = (UpgradeContext) ServiceLocator.getService("upgrade_context");
	}
	
	private PollTask getPoller(){
		if (poller == null){
			// Read only when the task is first built; later starts reuse the same task and
			// interval.
			int pollTime = dialogRef.get().getActivity().getResources().getInteger(ResourceUtil.getIntegerId(dialogRef.get().getActivity(),"nox_download_poll_time"));
			poller = new PollTask(pollTime){
				
				@Override
				public void onPoll(){
					UpgradeProgress progress = upgradeContext.getProgress();
					Logger.log(TAG,"getUpgradeProcess:"+progress);
					
					if (dialogRef.get() == null) return; 
					UpgradeProgressView progressView = dialogRef.get().getProgressView();
					if (progressView != null){
						progressView.update(progress);
						
						// A failed progress still reaches the view but skips updateState.
						if (!progress.isFailed()){
							dialogRef.get().updateState();
						}
					}
				}

				@Override
				public void onStop() {
					if (dialogRef.get() == null) return; 
					
					dialogRef.get().onPollFinished();
				}

				@Override
				public boolean shouldContinue() {
					if (dialogRef.get() == null) return false;
					
					// Polling ends once the progress is finished or failed
					UpgradeProgressView progressView = dialogRef.get().getProgressView();
					// No view to read the progress from yet: polling goes on, as onPoll skips it.
					if (progressView == null) return true;
					if (progressView.getProgress().isFinished() || progressView.getProgress().isFailed()){
						return false;
					}
					
					return true;
				}
				
			};
		}
		
		return poller;
	}
	
	public void start(){
		this.getPoller().start();
	}
	
	public void stop(){
		// Before the first start there is no task, so stop does nothing.
		if (poller != null){
			this.poller.stop();
		}
	}
}
