/*
 * Runs the register dialog's flow: it checks that a phone number is free, sends a verification
 * code, and submits the registration by phone or by name. Each step is a task built lazily and
 * reused across calls; load() shows progress in the dialog's status view and calls UserContext
 * with a callback that routes on the response code. A successful phone check hides the status view
 * and runs the send-code action. A registration ends in AccountDialog for a phone account or
 * LoginHandler.completeRegister otherwise, and code 100907 offers to open login prefilled with the
 * account.
 */
package com.telvovex.sdk.user.ui.findpass;

import android.content.res.Resources;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.common.ui.task.LoadAction;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.share.ui.widget.CodeButton;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.callback.GuestCallback;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.ui.account.AccountType;
import com.telvovex.sdk.user.ui.login.LoginController;
import com.telvovex.sdk.user.ui.login.LoginHandler;
import com.telvovex.sdk.user.ui.view.AccountDialog;
import com.telvovex.sdk.user.ui.view.RegisterDialog;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSUserEntity;

import java.lang.ref.WeakReference;

public class RegisterPresenter {
	public final static String TAG = "com.telvovex.sdk.user.ui.d.f";
	/**
	 * Held weakly. Only the finish callbacks check for null; the task bodies expect the dialog to
	 * still exist.
	 */
	private WeakReference<RegisterDialog> dialogRef; 	
	private UserContext userContext;
	private LoadAction sendCodeTask;
	private TaskLoader checkPhoneTask;
	private TaskLoader registerTask;
	
	public RegisterPresenter(RegisterDialog dialog) {
		this.dialogRef = new WeakReference<RegisterDialog>(dialog);
		userContext = (UserContext)ServiceLocator.getService("user_context");		
	} 
	
	public void register() {		
		getRegisterTask().load();
	}
	
	public void checkPhone() {
		getCheckPhoneTask().load();
	}
	
	/**
	 * Sends the code with a null callback, so the result is never observed. The code button
	 * switches to START and the progress hides straight away, without waiting for a response.
	 */
	public LoadAction getSendCodeTask() {
		if (sendCodeTask == null) {
			sendCodeTask = new LoadAction() {
				@Override
				public void run() {
					userContext.sendVerifyCode(dialogRef.get().getAccountForm().getAccount(), null);
					
					dialogRef.get().codeButton.setState(CodeButton.CodeButtonState.START);
					dialogRef.get().getStatusView().hideProgress();		
				}
			};
		}
		return sendCodeTask;
	}
	
	public TaskLoader getCheckPhoneTask() {
		if (checkPhoneTask == null) {
			checkPhoneTask = new TaskLoader() {
				private PhoneCheckCallback createCallback() {
					return new PhoneCheckCallback() {
						@Override
						public void finish(ResponseHolder<KSUserEntity> response) {
							Logger.debug(TAG, "checkPhoneExist:" + response.getCode());
							if (dialogRef.get() == null) return;
							Resources res = dialogRef.get().getController().getActivity().getResources();
							// Here success is code 1491, not 0. Code 1490 swaps the server message
							// for the localized nox_error_tel_exist text before onFailure, and any
							// other code keeps the server message.
							if (response.getCode() == 1491) {
								onSuccess(response);
							} else {
								if (response.getCode() == 1490) {
									String msg = res.getString(ResourceUtil.getStringId(dialogRef.get().getController().getActivity(), "nox_error_tel_exist"));
									response.setMessage(msg);
								}
								onFailure(response);
							}							
						}
					};
				}
				@Override
				public void load() {					
					this.showLoading();
					userContext.checkPhone(dialogRef.get().getAccountForm().getAccount(), createCallback());
				}

				public void onSuccess(ResponseHolder response) {
			    	// The status view is hidden before the code is sent, so only the code button
			    	// shows activity.
			    	dialogRef.get().getStatusView().hide();
				    getSendCodeTask().run();
				}

				public void showLoading() {
					RegisterDialog dialog = dialogRef.get();
					Resources res = dialog.getController().getActivity().getResources();
					dialogRef.get().getStatusView().showProgress(res.getString(ResourceUtil.getStringId(dialog.getController().getActivity(), "nox_msg_tel_checking")));
				}

				public void onFailure(ResponseHolder response) {
					RegisterDialog dialog = dialogRef.get();
					dialog.getStatusView().showError(response.getMessage());
					dialog.getStatusView().hideProgress();
				}
			};
		}
		return checkPhoneTask;
	}

	public TaskLoader getRegisterTask() {
		if (registerTask == null) {
			registerTask = new TaskLoader() {
				private GuestCallback createCallback() {
					return new GuestCallback() {
						@Override
						public void finish(ResponseHolder<KSUserEntity> response) {
							Logger.debug(TAG, "submitRegister status:" + response.getCode());
							if (dialogRef.get() == null) return;
							// Codes 0 and 100501 both count as success. Code 100907 goes to
							// onSpecialCode, and every other code goes to onFailure.
							if (response.getCode() == 0 || response.getCode() == 100501) {
								onSuccess(response);								
							} else if (response.getCode() == 100907) {
								onSpecialCode(response);
							} else {
								onFailure(response);
							}
						}
					};
				}

				@Override
				public void load() {
					showLoading();
					// An account of kind TEL registers by phone; any other kind registers by name
					// with the same account string.
					if (dialogRef.get().getAccountForm().getKind() == AccountType.Kind.TEL) {
						userContext.registerByPhone(dialogRef.get().getAccountForm().getAccount(), createCallback());
					} else {
						userContext.registerByName(dialogRef.get().getAccountForm().getAccount(), createCallback());
					}
					
				}
				

				// The AccountDialog is built up front, and its completion closes the controller.
				// Only the phone branch shows it, after the result is delivered on confirm. The
				// name branch delivers the result and hands off to LoginHandler.completeRegister
				// instead.
				public void onSuccess(final ResponseHolder response) {
					RegisterDialog dialog = dialogRef.get();
					final Resources res = dialog.getController().getActivity().getResources();
					AccountDialog accountDialog = new AccountDialog(dialog.getController().getActivity());
					accountDialog.setListener(new AccountDialog.Listener() {
						@Override
						public void onComplete() {
							dialog.getController().close();
						}});
					if (dialog.getAccountForm().getKind() == AccountType.Kind.TEL) {
						String label = res.getString(ResourceUtil.getStringId(dialog.getController().getActivity(), "nox_msg_register_success"));
						dialog.getStatusView().showMessage(label, new ConsumeActionListener() {
							@Override
							public void onCancel() {
							}
							@Override
							public void onConfirm() {
								dialogRef.get().getController().getActivity().deliverResult(response);
								accountDialog.show(response);
							}
						});
					} else {
						dialog.getStatusView().showSuccess(new ConsumeActionListener() {
							@Override
							public void onCancel() {
							}
							@Override
							public void onConfirm() {
								RegisterDialog dialog = dialogRef.get();
								dialog.getController().getActivity().deliverResult(response);
								LoginHandler.getInstance(dialog.getController().getActivity()).completeRegister(dialog, response);
							}
						});
					}					
				}

				public void showLoading() {
					RegisterDialog dialog = dialogRef.get();
					Resources res = dialog.getController().getActivity().getResources();
					dialog.getStatusView().showProgress(res.getString(ResourceUtil.getStringId(dialogRef.get().getController().getActivity(), "nox_msg_submiting")));					
				}

				public void onFailure(ResponseHolder response) {
					RegisterDialog dialog = dialogRef.get();
					dialog.getStatusView().showError(response.getMessage());
					dialog.getStatusView().hideProgress();
				}
				
				// Delivers no result. Confirming opens the login screen with the entered account
				// already filled in, and cancelling does nothing.
				public void onSpecialCode(ResponseHolder response) {
					RegisterDialog dialog = dialogRef.get();
					Resources res = dialog.getController().getActivity().getResources();
					String label = res.getString(ResourceUtil.getStringId(dialog.getController().getActivity(), "nox_msg_register2login"));
					dialog.getStatusView().showMessage(label, new ConsumeActionListener() {
						@Override
						public void onCancel() {
						}
						@Override
						public void onConfirm() {
							RegisterDialog dialog = dialogRef.get();
							LoginController.newInstance(dialog.getController().getActivity()).showLoginWithUser(dialog.getAccountForm().getAccount());
						}
					});
				}
			};
		}
		return registerTask;
	}
	

}
