/*
 * Submits a password change for a ModifyPassDialog. submit shows a progress message, passes the
 * dialog model's params to UserContext.modifyPassword and routes the callback by code. Code 0
 * shows a localized success message and closes the dialog when that message finishes. Any other
 * code shows the response message as an error and scrolls the message view down. The dialog is
 * held weakly, and the TaskLoader is built once and reused.
 */
package com.telvovex.sdk.share.ui.presenter;

import android.content.res.Resources;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.share.ui.view.ModifyPassDialog;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.callback.ModifyPassCallback;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSUserEntity;

import java.lang.ref.WeakReference;

/**
 * 修改密码表现层
 */
public class ModifyPassPresenter {
	public static final String TAG = "com.telvovex.sdk.share.ui.e.b";
	// 视图的引用
	private WeakReference<ModifyPassDialog> dialogRef;
	private UserContext userContext;
	// 监听
	private TaskLoader submitListener;

	public ModifyPassPresenter(ModifyPassDialog dialog) {
		this.dialogRef = new WeakReference<ModifyPassDialog>(dialog);
		this.userContext = (UserContext) ServiceLocator.getService("user_context");
	}

	// 启动提交
	public void submit() {
		getSubmitListener().load();
	}

	/**
	 * @return the submitListener
	 */
	public TaskLoader getSubmitListener() {
		if (submitListener == null) {
			// The loader is created on the first call and cached, so repeated submits share one
			// loader and its callback builder.
			submitListener = new TaskLoader() {

				@Override
				public void load() {
					showSubmitting();
					userContext.modifyPassword(dialogRef.get().getModel().getParams(), buildCallback());

				}

				private ModifyPassCallback buildCallback() {
					return new ModifyPassCallback() {
						@Override
						public void finish(final ResponseHolder<KSUserEntity> holder) {
							Logger.log(TAG, "submitChangePswd status:" + holder.getCode());
							// A collected dialog means the screen is gone, so the result is
							// ignored rather than shown.
							if (dialogRef.get() == null) {
								return;
							}
							if (holder.getCode() == 0) {
								onSuccess(holder);
							} else {
								onError(holder);
							}
						}

					};
				}

				protected void onSuccess(@SuppressWarnings("rawtypes") ResponseHolder holder) {
					ModifyPassDialog dialog = dialogRef.get();
					Resources res = dialog.getHost().getContext().getResources();
					dialog.getMessageView().showSuccess(
							res.getString(
									ResourceUtil.getStringId(dialog.getHost().getContext(),
											"nox_msg_modify_pass_success")),
							new ConsumeActionListener() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFinish() {
									// Unlike the bind-phone flow, nothing is handed back to the
									// dialog before it closes; only the message is shown.
									dialogRef.get().close();
								}

							});
				}

				protected void showSubmitting() {
					ModifyPassDialog dialog = dialogRef.get();
					Resources res = dialog.getHost().getContext().getResources();
					dialog.getMessageView().showProgress(
							res.getString(ResourceUtil.getStringId(dialog.getHost().getContext(), "nox_msg_submiting")));
				}

				// Any non-zero code, including unknown ones, lands here, and the message is shown
				// exactly as the response holder carries it.
				protected void onError(@SuppressWarnings("rawtypes") ResponseHolder holder) {
					dialogRef.get().getMessageView().showError(holder.getMessage());
					// 滚动到底部
					dialogRef.get().getMessageView().scrollToBottom();
				}
			};
		}
		return submitListener;
	}
}
