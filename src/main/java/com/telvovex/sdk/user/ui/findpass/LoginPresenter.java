/*
 * Runs the login dialog's account flows: it fills in the last-used user and the locally stored
 * users, submits a typed login, and creates a guest account and then logs in with it. Each flow is
 * a TaskLoader or LoadAction that is built lazily and reused. Its load() shows progress and calls
 * UserContext with a callback, and that callback routes on the response code to a success, failure
 * or special handler that updates the dialog's status view. A confirmed login posts a user check
 * one second later, and a successful check starts a heartbeat that carries the loggedIn flag the
 * check set.
 */
package com.telvovex.sdk.user.ui.findpass;

import android.content.res.Resources;
import android.os.Handler;

import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.handler.WeakHandler;
import com.telvovex.sdk.common.ui.listener.ConsumeActionListener;
import com.telvovex.sdk.common.ui.task.LoadAction;
import com.telvovex.sdk.common.ui.task.TaskLoader;
import com.telvovex.sdk.common.ui.toast.ToastUtil;
import com.telvovex.sdk.share.ui.support.ShareFormatUtils;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.callback.GuestCallback;
import com.telvovex.sdk.user.callback.HeartBeatCallback;
import com.telvovex.sdk.user.callback.LocalUserListCallback;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.user.callback.UserCheckCallback;
import com.telvovex.sdk.user.ui.login.LoginHandler;
import com.telvovex.sdk.user.ui.view.AccountDialog;
import com.telvovex.sdk.user.ui.view.LoginDialog;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;
import com.nox.client.entity.KSUserCheckEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserHeartBeatEntity;

import java.lang.ref.WeakReference;
import java.util.List;

public class LoginPresenter {
	public final static String TAG = "com.telvovex.sdk.user.ui.d.e";
	/**
	 * Held weakly so the presenter does not keep the dialog alive. The finish callbacks check
	 * get() for null and drop the response, but load() and the handlers they reach expect the
	 * dialog to still be reachable.
	 */
	private WeakReference<LoginDialog> dialogRef; 	
	private UserContext userContext;
	/**
	 * 是否已经登录过
	 */
	private boolean loggedIn = false;
	private LoadAction fillUsersTask;
	private TaskLoader queryLocalUsersTask; 
	private TaskLoader guestTask;
	private TaskLoader nameLoginTask; 
	private TaskLoader loginTask; 
	private WeakHandler handler;
	private TaskLoader checkTask;
	private TaskLoader heartBeatTask;
	
	public LoginPresenter(LoginDialog dialog) {
		dialogRef = new WeakReference<LoginDialog>(dialog);
		userContext = (UserContext)ServiceLocator.getService("user_context");		
		handler = new WeakHandler<>(this);
	}
	
	/**
	 * The last user is filled in before the local-user query starts, so the form shows it however
	 * long the list takes.
	 */
	public void load() {
		Logger.debug(TAG, "runLoad");
		
		getFillUsersTask().run();		
		getQueryLocalUsersTask().load();
	}
	
	/**
	 * Built on first use and reused. run() copies UserContext's last user into the form and
	 * refreshes that part of the dialog.
	 */
	public LoadAction getFillUsersTask() {
		if (fillUsersTask == null) {
			fillUsersTask = new LoadAction() {
				@Override
				public void run() {
					LoginDialog dialog = dialogRef.get();					
					dialog.getFormView().setLastUser(userContext.getLastUser());
					dialog.refreshLastUser();
				}
			};
		}
		return fillUsersTask;
	}
	
	public TaskLoader getQueryLocalUsersTask() {
		if (queryLocalUsersTask == null) {
			queryLocalUsersTask = new TaskLoader() {
				private LocalUserListCallback createCallback() {
					return new LocalUserListCallback() {
						@Override
						public void finish(ResponseHolder<KSUserEntity> response) {
							Logger.debug(TAG, "queryLocalUserList status:" + response.getCode());
							// The dialog may have been collected while the query ran. Returning
							// here keeps onSuccess and onFailure from calling get() on a cleared
							// reference.
							if (dialogRef.get() == null) return;
							
							// Any non-zero code goes to onFailure, which clears the list in the
							// form.
							if (response.getCode() == 0) {
								onSuccess(response);
							} else {
								onFailure(response);
							}
						}
					};
				}
				
				@Override
				public void load() {
					userContext.queryLocalUsers(createCallback());
				}

				public void onSuccess(ResponseHolder response) {
					List users = response.getDataList();
					
					LoginDialog loginDialog = dialogRef.get();
					Logger.info(TAG, "LoginTask---->loginDialog--hashCode:" + loginDialog.hashCode());
					loginDialog.getFormView().setUserList(users);
					loginDialog.refreshUserList();
				}
				
				public void onFailure(ResponseHolder response) {
					LoginDialog loginDialog = dialogRef.get();
					// On failure the form gets null, not an empty list.
					loginDialog.getFormView().setUserList(null);
					loginDialog.refreshUserList();
				}
			};
		}
		return queryLocalUsersTask;
	}
	
	public void submitLogin() {
		// The same loginTask is reused on every submit. Its load() reads the form's login user
		// each time, so each submit sends the current input.
		getLoginTask().load();
	}
	
	
	public TaskLoader getLoginTask() {
		if (loginTask == null) {
			loginTask = new TaskLoader<KSUserEntity>() {
				private LoginCallback createCallback() {
					return new LoginCallback() {
						@Override
						public void finish(ResponseHolder<KSUserEntity> response) {
							Logger.debug(TAG, "submitLogin status:" + response.getCode());
							if (dialogRef.get() == null) return;
							// Code 0 goes to onSuccess, code 100501 to onSpecialCode, and every
							// other code to onFailure. For example, 100501 delivers the result to
							// the activity at once and opens AccountDialog only after the user
							// confirms.
							if (response.getCode() == 0) {
								onSuccess(response);
							} else if (response.getCode() == 100501) {
								onSpecialCode(response);
							} else {
								onFailure(response);
							}
						}
					};
				}
				// The result reaches the activity before the user confirms. onConfirm shows an
				// AccountDialog with the same response and then hides the progress. Cancelling
				// does nothing more.
				private void onSpecialCode(final ResponseHolder<KSUserEntity> response) {
					dialogRef.get().getController().getActivity().deliverResult(response);
					dialogRef.get().getStatusView().showSuccess(new ConsumeActionListener() {
						@Override
						public void onCancel() {
						}
						@Override
						public void onConfirm() {
							LoginDialog loginDialog = dialogRef.get(); 
							AccountDialog dialog = new AccountDialog(loginDialog.getActivity());
							dialog.show(response);		
							loginDialog.getStatusView().hideProgress();
						}
					});
				}
				@Override
				public void load() {
					// Progress is shown before the request so the wait is covered. Only onFailure
					// and the special-code confirm hide it again.
					this.showLoading();					
					final LoginDialog dialog = dialogRef.get();
					userContext.login(dialog.getFormView().getLoginUser(), createCallback());
				}
				// Shows the plain success message when the response data has a telephone, and the
				// guide message otherwise. The result is delivered and the activity finished only
				// when the user confirms.
				public void onSuccess(final ResponseHolder<KSUserEntity> response) {
					final LoginDialog dialog = dialogRef.get();
					Resources res = dialog.getHostContext().getResources();
					
					String label = res.getString(ResourceUtil.getStringId(dialog.getController().getActivity(), "nox_msg_login_success"));
					if (!ShareFormatUtils.hasTelephone(response.getData())) {						
						label = res.getString(ResourceUtil.getStringId(dialog.getController().getActivity(), "nox_msg_login_success_guide"));
					}
					dialog.getStatusView().showMessage(label, new ConsumeActionListener() {
						@Override
						public void onCancel() {
						}
						@Override
						public void onConfirm() {
							dialogRef.get().getController().getActivity().deliverResult(response);
							dialogRef.get().getActivity().finish();
							// The Handler binds to the looper of the thread running onConfirm. The
							// check runs 1000 ms after finish() was called and does not touch the
							// dialog.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									getCheckTask().load();
								}
							}, 1000);
						}
					});
				}
				
				public void showLoading() {
					final LoginDialog dialog = dialogRef.get();
					Resources res = dialog.getHostContext().getResources();
					String msg = res.getString(ResourceUtil.getStringId(dialog.getController().getActivity(), "nox_msg_logining"));
					dialog.getStatusView().showProgress(msg);
				}
	
				// Shows the server's message and then hides the progress.
				public void onFailure(ResponseHolder<KSUserEntity> response) {
					LoginDialog dialog = dialogRef.get();
					dialog.getStatusView().showError(response.getMessage());
					dialog.getStatusView().hideProgress();
				}
			};
		}
		return loginTask;
	}
	
	
	
	/**
	 * Sends a heartbeat for the current user. Code 0 goes to onSuccess, codes 10156, 10157 and
	 * 10158 go to onSessionError, and any other code goes to onFailure.
	 */
	public TaskLoader getHeartBeatTask() {
		if (heartBeatTask == null) {
			heartBeatTask = new TaskLoader() {
				private HeartBeatCallback createCallback() {
					return new HeartBeatCallback() {
						@Override
						public void finish(ResponseHolder<KSUserHeartBeatEntity> response) {
							if (response.getCode() == 0) {
								onSuccess(response);
							} else {
								if (response.getCode() == 10156 || response.getCode() == 10157 || response.getCode() == 10158) {
									onSessionError(response);
								} else {
									onFailure(response);
								}
							}
						}
					};
				}
				@Override
				public void load() {
					// Needs UserContext to hold a user. The only caller shown is the check task's
					// onSuccess, which runs after a login.
					KSUserEntity userEntity = userContext.getUser();
					KSUserHeartBeatEntity entity = new KSUserHeartBeatEntity();
					entity.setUid(userEntity.getUid());
					entity.setAccessToken(userEntity.getAccessToken());
					entity.setAppId(userContext.getAppInfo().getAppId());					
					// loggedIn is whatever the check callback last set: false for code 0 and true
					// for code 10160.
					userContext.heartBeat(loggedIn, entity, createCallback());
				}
				public void onSuccess(ResponseHolder response) {
				}
	
				public void onFailure(ResponseHolder response) {
				}
				
				public void onSessionError(ResponseHolder response) {
					
				}
			};
		}
		return heartBeatTask;
	}
	
	/**
	 * Starts the guest chain. The guest task creates an account, stores it in the form, and then
	 * starts the name-login task with it.
	 */
	public void createGuest() {
		getGuestTask().load();
	}
	
	/**
	 * Runs after a confirmed login. Codes 0 and 10160 both reach onSuccess and differ only in the
	 * loggedIn value they store. Six listed codes reach onError, and anything else reaches
	 * onFailure.
	 */
	public TaskLoader getCheckTask() {
		if (checkTask == null) {
			checkTask = new TaskLoader<KSUserCheckEntity>() {
				private UserCheckCallback createCallback() {
					return new UserCheckCallback() {
						@Override
						public void finish(ResponseHolder<KSUserCheckEntity> response) {
							if (response.getCode() == 0) { //表示未登录
								loggedIn = false;
                                onSuccess(response);
							} else {
								if (response.getCode() == 10156 || response.getCode() == 10157 || response.getCode() == 10158 || response.getCode() == 10159 || response.getCode() == 10012 || response.getCode() == 10013)  {
									onError(response);
								} else if (response.getCode() == 10160) {
									loggedIn = true;
									onSuccess(response);
								} else {
									onFailure(response);
								}
							}							
						}
					};
				}
	
				@Override
				public void load() {
					this.showLoading();					
					userContext.checkUser(createCallback());
				}
	
				public void onSuccess(ResponseHolder<KSUserCheckEntity> response) {					
					getHeartBeatTask().load();
				}
	
				public void showLoading() {
					
				}
	
				public void onFailure(ResponseHolder<KSUserCheckEntity> response) {
					
				}
				
				public void onError(ResponseHolder<KSUserCheckEntity> response) {
					// Codes 10156 to 10159 toast the response description, while 10012 and 10013
					// toast the message. For example, 10157 shows getDescription() and 10013 shows
					// getMessage().
					String msg = response.getCode() == 10156 || response.getCode() == 10157  || response.getCode() == 10158 || response.getCode() == 10159 ? 
							response.getDescription() : response.getMessage();
					
					// Uses the application context, because this check is posted after the login
					// activity's finish() was called.
					ToastUtil.getInstance().show(userContext.getAppContext(), msg);
				}
				
			};
		}
		return checkTask;
	}
	
	public TaskLoader getGuestTask() {
		if (guestTask == null) {
			guestTask = new TaskLoader<KSUserEntity>() {
				private GuestCallback createCallback() {
					return new GuestCallback() {
						@Override
						public void finish(ResponseHolder<KSUserEntity> response) {
							Logger.debug(TAG, "createGuest status:" + response.getCode());
							if (dialogRef.get() == null) return;
							if (response.getCode() == 0) {
								onSuccess(response);
							} else {
								onFailure(response);
							}
						}
					};
				}

				@Override
				public void load() {
					// This shows the logging-in progress. The name-login task's own showLoading is
					// empty, so this progress stays up across both requests until a failure or the
					// final handler changes it.
					showLoading();
					userContext.createGuest(createCallback());
				}

				public void onSuccess(ResponseHolder<KSUserEntity> response) {
					// The stored guest user is what the name-login task reads in load() and passes
					// on to completeLogin.
					dialogRef.get().getFormView().setGuestUser(response.getData());
					getNameLoginTask().load();
				}

				public void showLoading() {
					final LoginDialog dialog = dialogRef.get();
					Resources res = dialog.getHostContext().getResources();
					String msg = res.getString(ResourceUtil.getStringId(dialog.getController().getActivity(), "nox_msg_logining"));
					dialog.getStatusView().showProgress(msg);
				}
				
				public void onFailure(ResponseHolder<KSUserEntity> response) {
					LoginDialog dialog = dialogRef.get();
					dialog.getStatusView().showError(response.getMessage());
					dialog.getStatusView().hideProgress();
				}
			};
		}
		return guestTask;
	}
	
	public TaskLoader getNameLoginTask() {
		if (nameLoginTask == null) {
			nameLoginTask = new TaskLoader<KSUserEntity>() {
				private LoginCallback createCallback() {
					return new LoginCallback() {
						@Override
						public void finish(ResponseHolder<KSUserEntity> response) {
							Logger.debug(TAG, "nox_login status:" + response.getCode());
							if (dialogRef.get() == null) return;
							// Unlike the typed login, code 100501 counts as success here, so it
							// goes straight to delivering the result.
							if (response.getCode() == 0 || response.getCode() == 100501) {
								onSuccess(response);
							} else {
								onFailure(response);
							}
						}
					};
				}

				@Override
				public void load() {
					showLoading();
					LoginDialog dialog = dialogRef.get();
					userContext.login(dialog.getFormView().getGuestUser(), createCallback());
				}
				
				// The result is delivered at once. On confirm, LoginHandler finishes the login
				// with the dialog, the guest user from the form and this response.
				public void onSuccess(final ResponseHolder<KSUserEntity> response) {
					LoginDialog dialog = dialogRef.get();
					dialog.getController().getActivity().deliverResult(response);
					dialog.getStatusView().showSuccess(new ConsumeActionListener() {
						@Override
						public void onCancel() {
						}
						@Override
						public void onConfirm() {
							LoginDialog dialog = dialogRef.get();
							LoginHandler.getInstance(dialog.getActivity()).completeLogin(dialog, dialog.getFormView().getGuestUser(), response);
						}
					});
				}
				
				public void showLoading() {					
				}
				
				public void onFailure(ResponseHolder<KSUserEntity> response) {
					LoginDialog dialog = dialogRef.get();
					dialog.getStatusView().showError(response.getMessage());
					dialog.getStatusView().hideProgress();
				}
				
			};
		}
		return nameLoginTask;
	}

	
	

}
