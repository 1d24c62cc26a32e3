/*
 * Runs the bind-phone flow for a BindTelDialog in two stages. checkPhone shows a progress message
 * and asks UserContext to check the phone. On code 1491 it clears the message and sends a
 * verification code, on 1490 a localized already-bound text replaces the response message, and any
 * other code shows the error. submit then shows progress and calls bindPhone. On code 0 it stores
 * the returned user in the dialog model, shows a success message and, when that message finishes,
 * hands the response to the dialog and closes it. All three listeners are created on first use and
 * reused.
 */
package com.telvovex.sdk.share.ui.presenter;

import android.content.res.Resources;

import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.common.ui.task.Action;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.share.ui.view.BindTelDialog;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.callback.BindTelCallback;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSUserEntity;

import java.lang.ref.WeakReference;

/**
 * 绑定表现层
 */
public class BindTelPresenter {
	public static final String TAG = "com.telvovex.sdk.share.ui.e.a";
	// 视图的引用
	private WeakReference<BindTelDialog> dialogRef;
	private UserContext userContext;
	// listener
	private Action sendCodeListener;
	private TaskLoader checkPhoneListener;
	private TaskLoader submitListener;

	public BindTelPresenter(BindTelDialog dialog) {
		this.dialogRef = new WeakReference<BindTelDialog>(dialog);
		// The user context is fetched from ServiceLocator under the key user_context and cast, so
		// later calls need that service to be registered.
		this.userContext = (UserContext) ServiceLocator.getService("user_context");
	}

	// 启动提交
	public void submit() {
		getSubmitListener().load();
	}

	// 检查手机
	public void checkPhone() {
		getCheckPhoneListener().load();
	}

	/**
	 * @return the submitListener
	 */
	public TaskLoader getSubmitListener() {
		// The loader is built on first use and cached, so every submit call runs the same
		// TaskLoader instance.
		if (submitListener == null) {
			submitListener = new TaskLoader<KSUserEntity>() {

				@Override
				public void load() {
					showSubmitting();
					userContext.bindPhone(dialogRef.get().getModel().getParams(),
							buildCallback());
				}

				private BindTelCallback buildCallback() {
					return new BindTelCallback() {
						@Override
						public void finish(final ResponseHolder<KSUserEntity> holder) {
							Logger.log(TAG, "submitBindTel status:"
									+ holder.getCode());
							// The dialog may have been collected while the request was running. In
							// that case the result is dropped without touching any view.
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

				protected void onSuccess(final ResponseHolder<KSUserEntity> holder) {
					BindTelDialog dialog = dialogRef.get();
					Resources res = dialog.getHost().getContext().getResources();
					// The returned user is stored in the model before the success message appears,
					// so the model is already current while the message is shown.
					dialog.getModel().setUser(holder.getData());
					dialog.getMessageView().showSuccess(
							res.getString(
									ResourceUtil.getStringId(dialog.getHost().getContext(),
											"nox_msg_bind_success")),
							new ConsumeActionListener() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFinish() {
									// The dialog receives the whole response holder as its result
									// only after the success message finishes, and then closes.
									dialogRef.get().setResult(holder);
									dialogRef.get().close();
								}

							});
				}

				protected void showSubmitting() {
					BindTelDialog dialog = dialogRef.get();
					Resources res = dialog.getHost().getContext().getResources();
					dialog.getMessageView().showProgress(
							res.getString(ResourceUtil.getStringId(dialog.getHost().getContext(), "nox_msg_submiting")));
				}

				protected void onError(final ResponseHolder<KSUserEntity> holder) {
					dialogRef.get().getMessageView().showError(holder.getMessage());
					// 滚动到底部
					dialogRef.get().getMessageView().scrollToBottom();
				}
			};
		}
		return submitListener;
	}

	/**
	 * @return the sendCodeListener
	 */
	public Action getSendCodeListener() {
		if (sendCodeListener == null) {
			// 发送验证码
			sendCodeListener = new Action() {

				@Override
				public void perform() {
					final BindTelDialog dialog = dialogRef.get();
					// The send request has no callback, so the code button starts and the view
					// scrolls whether or not the code was actually sent.
					userContext.sendVerifyCode(dialog.getModel().getParams(), null);
					dialog.setCodeState(CodeButton.CodeButtonState.START);
					dialog.getMessageView().scrollToBottom();
				}
			};
		}
		return sendCodeListener;
	}

	/**
	 * @return the checkPhoneListener
	 */
	public TaskLoader getCheckPhoneListener() {
		if (checkPhoneListener == null) {
			checkPhoneListener = new TaskLoader() {
				@Override
				public void load() {
					showChecking();
					userContext.checkPhone(dialogRef.get().getModel().getParams(), buildCallback());
				}

				private PhoneCheckCallback buildCallback() {
					return new PhoneCheckCallback() {
						@Override
						public void finish(final ResponseHolder<KSUserEntity> holder) {
							Logger.log(TAG, "checkPhoneExist:" + holder.getCode());
							if (dialogRef.get() == null) {
								return;
							}
							Resources res = dialogRef.get().getHost().getContext().getResources();
							// 1491 表示手机未被绑定
							if (holder.getCode() == 1491) {
								onSuccess(holder);
							} else {
								// 手机已被绑定提示
								if (holder.getCode() == 1490) {
									// For 1490 only the message is replaced with a localized
									// string. The holder still goes to onError with its code
									// unchanged.
									holder.setMessage(res.getString(ResourceUtil.getStringId(dialogRef.get().getHost().getContext(),
											"nox_error_tel_binded")));
								}
								// 错误
								onError(holder);
							}

						}
					};
				}

				protected void showChecking() {
					BindTelDialog dialog = dialogRef.get();
					Resources res = dialog.getHost().getContext().getResources();
					dialog.getMessageView().showProgress(
							res.getString(ResourceUtil.getStringId(dialog.getHost().getContext(), "nox_msg_tel_checking")));
				}

				protected void onSuccess(final ResponseHolder holder) {
					dialogRef.get().getMessageView().hideMessage();
					getSendCodeListener().perform();
				}

				protected void onError(final ResponseHolder holder) {
					BindTelDialog dialog = dialogRef.get();
					dialog.getMessageView().showError(holder.getMessage());
					// 滚动到底部
					dialog.getMessageView().scrollToBottom();
				}
			};
		}
		return checkPhoneListener;
	}

}
