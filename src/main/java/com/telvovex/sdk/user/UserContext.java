/*
 * Holds the user state of the SDK on top of its parent SdkContext, and on construction restores
 * the stored signed-in user when the context has none. Plain calls go to NoxServer.getInstance()
 * on the caller's thread and wrap the Response in a TaskResult for finish. Calls that use the
 * access token build a NetworkTask through a static factory and pass it to execute with the
 * callback. Each sign-in or profile refresh goes through keep, which sets the user on the context
 * and writes it to UserStorage, so the user in memory and the stored one move together.
 */
package com.telvovex.sdk.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSUserCheckEntity;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserHeartBeatEntity;
import com.nox.client.server.NoxServer;
import com.telvovex.sdk.common.callback.Callback;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.http.Response;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.response.ResponseListener;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.NetworkTask;
import com.telvovex.sdk.config.entity.AppInfo;
import com.telvovex.sdk.user.callback.BindTelCallback;
import com.telvovex.sdk.user.callback.FindPassCallback;
import com.telvovex.sdk.user.callback.GuestCallback;
import com.telvovex.sdk.user.callback.HeartBeatCallback;
import com.telvovex.sdk.user.callback.LocalUserListCallback;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.user.callback.LogoutCallback;
import com.telvovex.sdk.user.callback.ModifyPassCallback;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.callback.UserCheckCallback;
import com.telvovex.sdk.user.callback.UserProfileCallback;
import com.telvovex.sdk.user.repository.UserRepository;
import com.telvovex.sdk.user.storage.UserInfo;
import com.telvovex.sdk.user.storage.UserStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's part of the SDK: sign-in, registration, phone and password, profile and logout.
 * A signed-in user is kept in the root context and in UserStorage. Calls that carry the user's
 * token run as network tasks through the UserSession.
 */
public class UserContext extends SdkContext {
    /**
     * Per-app preferences store; every read of UserInfo goes back to it.
     */
    private final UserStorage storage;
    private final UserRepository repository;

    public UserContext(SdkContext parent) {
        super(parent);
        // Created before the restore below, which reads from it.
        this.storage = new UserStorage(this, getAppContext());
        this.repository = new UserRepository(this);
        // Only fills an empty context, so a user already set there wins. After handleLogout the
        // stored user is null, so nothing is restored.
        UserInfo info = storage.getUserInfo();
        if (getUser() == null && info != null) {
            setUser(info.getUser());
        }
    }

    public KSUserEntity getLastUser() {
        UserInfo info = storage.getUserInfo();
        // Null when nothing was stored or the stored data could not be read.
        return info == null ? null : info.getLastUser();
    }

    public AppInfo getAppInfo() {
        Context context = getAppContext();
        // On any failure, including NameNotFoundException, the app info keeps the app id and
        // package name with a null version name and version code 0.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppInfo(getAppId(), context.getPackageName(), info.versionName, info.versionCode);
        } catch (Exception e) {
            return new AppInfo(getAppId(), context.getPackageName(), null, 0);
        }
    }

    public Map<String, Object> getDeviceInfo() {
        Map<String, Object> device = new HashMap<String, Object>();
        // Values come from android.os.Build; sdkInt is boxed as an Integer and the others are
        // strings.
        device.put("model", Build.MODEL);
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("osVersion", Build.VERSION.RELEASE);
        device.put("sdkInt", Build.VERSION.SDK_INT);
        return device;
    }

    /**
     * The signed-in user as a page may see it: no password, no token.
     */
    public Map<String, Object> getUserInfo() {
        Map<String, Object> info = new HashMap<String, Object>();
        KSUserEntity user = getUser();
        // With nobody signed in, the map is empty rather than null.
        if (user != null) {
            info.put("uid", user.getUid());
            info.put("userName", user.getUserName());
            info.put("telephone", user.getTelephone());
            info.put("userType", user.getUserType());
        }
        return info;
    }

    // ---- sign-in ----

    /**
     * Signs in with the account and password of the user, after fetching a request token. On
     * success (and on 100501, a guest) the user, with its password and tokens, becomes the
     * signed-in user.
     */
    public void login(final KSUserEntity user, final LoginCallback callback) {
        repository.fetchRequestToken(new Callback<KSUserEntity>() {
            @Override
            public void onSuccess(TaskResult<KSUserEntity> result) {
                // A fresh entity, so only the name, password and request token are sent; a null
                // user sends a null name and password.
                KSUserEntity credentials = new KSUserEntity();
                credentials.setUserName(user == null ? null : user.getUserName());
                credentials.setPassword(user == null ? null : user.getPassword());
                // onSuccess runs only on code 0, and the first entry of the token answer carries
                // the request token.
                credentials.setRequestToken(result.getData().get(0).getRequestToken());
                // Runs inside the token callback, on the caller's thread, because
                // fetchRequestToken answers synchronously.
                Response<KSUserEntity> answer = NoxServer.getInstance().login(credentials);
                // Any code other than these two leaves the current and stored user unchanged.
                if (answer.getCode() == 0 || answer.getCode() == 100501) {
                    KSUserEntity signedIn = answer.getData().get(0);
                    // Copies the sent password and request token onto the returned user, so the
                    // stored user carries them.
                    signedIn.setPassword(credentials.getPassword());
                    signedIn.setRequestToken(credentials.getRequestToken());
                    keep(signedIn);
                }
                // Every login answer reaches the callback, whether it succeeded or not.
                finish(callback, new TaskResult<KSUserEntity>(answer));
            }

            @Override
            public void onFailure(TaskResult<KSUserEntity> result) {
                // A failed token fetch skips the login and passes the token result on.
                finish(callback, result);
            }
        });
    }

    /**
     * Signs the last user in again with its token; an expired token is refreshed by the session.
     */
    public void autoLogin(final LoginCallback callback) {
        final KSUserEntity last = getLastUser();
        // With no last user, or a last user without an access token, nothing is sent and the
        // callback gets code 1112 with the message shown.
        if (last == null || last.getAccessToken() == null) {
            callback.finish(new ResponseHolder<KSUserEntity>(1112, "No user to sign in"));
            return;
        }
        // Made the signed-in user and stored before the profile request; a failed request does not
        // undo this.
        keep(last);
        execute(userProfileTask(this), null, new LoginCallback() {
            @Override
            public void finish(ResponseHolder<KSUserEntity> response) {
                // On code 0, update merges the server's profile into the current user, and the
                // merged user replaces the data.
                if (response.getCode() == 0) {
                    response.setData(update(response.getData()));
                }
                callback.finish(response);
            }
        });
    }

    public void createGuest(GuestCallback callback) {
        // The guest answer is passed on without keep, so this call signs nobody in.
        finish(callback, new TaskResult<KSUserEntity>(NoxServer.getInstance().createGuest()));
    }

    /**
     * The users that signed in on this device, newest first.
     */
    public void queryLocalUsers(LocalUserListCallback callback) {
        UserInfo info = storage.getUserInfo();
        ResponseHolder<KSUserEntity> response = new ResponseHolder<KSUserEntity>(0);
        // An empty list rather than null when nothing is stored; the order is the one saveUser
        // keeps.
        response.setDataList(info == null ? new ArrayList<KSUserEntity>() : info.getUsers());
        callback.finish(response);
    }

    public void checkUser(UserCheckCallback callback) {
        // The answer goes to the callback without touching the signed-in user.
        execute(checkUserTask(this), null, callback);
    }

    public void heartBeat(boolean accountChecked, KSUserHeartBeatEntity entity, HeartBeatCallback callback) {
        // The entity is the task's input value, which heartBeatTask sends as it is; accountChecked
        // is not read.
        execute(heartBeatTask(this), entity, callback);
    }

    public void logout(LogoutCallback callback) {
        // Only sends the request; clearing the signed-in user is done by handleLogout.
        execute(logoutTask(this), null, callback);
    }

    /**
     * After a logout answered 0: nobody is signed in any more.
     */
    public void handleLogout(ResponseHolder<KSUserEntity> response) {
        // The response is not read. The context user and the stored signed-in user are cleared,
        // and the stored last user loses its access token.
        setUser(null);
        storage.clearUser();
    }

    // ---- register, phone and password ----

    /**
     * Answers 1490 when an account has the user's phone, 1491 when none has.
     */
    public void checkPhone(KSUserEntity user, PhoneCheckCallback callback) {
        finish(callback, new TaskResult<KSUserEntity>(NoxServer.getInstance().checkPhone(user.getTelephone())));
    }

    /**
     * Sends a code to the user's phone; the callback may be null.
     */
    public void sendVerifyCode(KSUserEntity user, PhoneCheckCallback callback) {
        finish(callback, new TaskResult<KSUserEntity>(NoxServer.getInstance().sendSmsCode(user.getTelephone())));
    }

    /**
     * Registers the phone with the code sent to it and the password, then signs in.
     */
    public void registerByPhone(KSUserEntity account, GuestCallback callback) {
        // The password is read from the request, because signInRegistered needs it for the login
        // that follows.
        signInRegistered(NoxServer.getInstance().registerByPhone(account), account.getPassword(), callback);
    }

    public void registerByName(KSUserEntity account, GuestCallback callback) {
        signInRegistered(NoxServer.getInstance().registerByName(account), account.getPassword(), callback);
    }

    private void signInRegistered(Response<KSUserEntity> answer, String password, final GuestCallback callback) {
        // A failed registration goes straight to the callback, and no sign-in is tried.
        if (answer.getCode() != 0) {
            finish(callback, new TaskResult<KSUserEntity>(answer));
            return;
        }
        KSUserEntity registered = answer.getData().get(0);
        // Gives the registered user the password it was registered with, so login sends a name and
        // password pair.
        registered.setPassword(password);
        // login fetches a fresh request token and keeps the user on success; its response is
        // forwarded unchanged.
        login(registered, new LoginCallback() {
            @Override
            public void finish(ResponseHolder<KSUserEntity> response) {
                callback.finish(response);
            }
        });
    }

    /**
     * Sets the user's new password (in password) for the phone, given the code sent to it.
     */
    public void findPassword(KSUserEntity user, FindPassCallback callback) {
        finish(callback, new TaskResult<KSUserEntity>(NoxServer.getInstance().findPassword(user)));
    }

    public void bindPhone(KSUserEntity params, final BindTelCallback callback) {
        // keepingUser merges a code-0 answer into the signed-in user before the callback sees it.
        execute(bindPhoneTask(this), params, keepingUser(callback));
    }

    /**
     * The params carry the old password and the new one.
     */
    public void modifyPassword(final KSUserEntity params, final ModifyPassCallback callback) {
        execute(modifyPasswordTask(this), params, keepingUser(callback));
    }

    public void loadUserProfile(UserProfileCallback callback) {
        execute(userProfileTask(this), null, keepingUser(callback));
    }

    // ---- the signed-in user ----

    private void keep(KSUserEntity user) {
        setUser(user);
        storage.saveUser(user);
    }

    /**
     * Copies what the server answers about the user onto the signed-in user and keeps it.
     */
    private KSUserEntity update(KSUserEntity answer) {
        KSUserEntity user = getUser();
        // With nobody signed in or no answer, the answer is returned as it is and nothing is
        // stored.
        if (user == null || answer == null) {
            return answer;
        }
        // Only these fields are copied, so the signed-in user's uid and tokens keep their values
        // and the tasks keep using the same token.
        user.setUserName(answer.getUserName());
        user.setTelephone(answer.getTelephone());
        user.setEmail(answer.getEmail());
        user.setUserType(answer.getUserType());
        user.setPassword(answer.getPassword());
        keep(user);
        return user;
    }

    /**
     * Wraps a callback: a code-0 answer is merged by update first, and any other code passes
     * through untouched.
     */
    private ResponseListener<KSUserEntity> keepingUser(final ResponseListener<KSUserEntity> callback) {
        return new ResponseListener<KSUserEntity>() {
            @Override
            public void finish(ResponseHolder<KSUserEntity> response) {
                if (response.getCode() == 0) {
                    response.setData(update(response.getData()));
                }
                callback.finish(response);
            }
        };
    }

    // ---- network tasks (static factories, so the session can retry them) ----

    public static NetworkTask<KSBaseEntity, KSUserEntity> userProfileTask(SdkContext context) {
        // Each task gets this class, its factory's name and the context. request ignores its input
        // value and sends only the access token.
        return new NetworkTask<KSBaseEntity, KSUserEntity>(UserContext.class, "userProfileTask", context) {
            @Override
            protected Response<KSUserEntity> request(KSBaseEntity value) {
                return NoxServer.getInstance().userByToken(getAccessToken());
            }
        };
    }

    public static NetworkTask<KSBaseEntity, KSUserCheckEntity> checkUserTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSUserCheckEntity>(UserContext.class, "checkUserTask", context) {
            @Override
            protected Response<KSUserCheckEntity> request(KSBaseEntity value) {
                // Answers with a KSUserCheckEntity, so its callback type differs from the user
                // calls.
                return NoxServer.getInstance().checkUser(getAccessToken());
            }
        };
    }

    public static NetworkTask<KSUserHeartBeatEntity, KSUserHeartBeatEntity> heartBeatTask(SdkContext context) {
        return new NetworkTask<KSUserHeartBeatEntity, KSUserHeartBeatEntity>(UserContext.class, "heartBeatTask", context) {
            @Override
            protected Response<KSUserHeartBeatEntity> request(KSUserHeartBeatEntity value) {
                // Unlike the other tasks, this one sends its input entity and no access token.
                return NoxServer.getInstance().heartBeat(value);
            }
        };
    }

    public static NetworkTask<KSBaseEntity, KSUserEntity> logoutTask(SdkContext context) {
        return new NetworkTask<KSBaseEntity, KSUserEntity>(UserContext.class, "logoutTask", context) {
            @Override
            protected Response<KSUserEntity> request(KSBaseEntity value) {
                return NoxServer.getInstance().logout(getAccessToken());
            }
        };
    }

    public static NetworkTask<KSUserEntity, KSUserEntity> bindPhoneTask(SdkContext context) {
        return new NetworkTask<KSUserEntity, KSUserEntity>(UserContext.class, "bindPhoneTask", context) {
            @Override
            protected Response<KSUserEntity> request(KSUserEntity value) {
                // Sends both the access token and the input entity with the new phone data.
                return NoxServer.getInstance().bindPhone(getAccessToken(), value);
            }
        };
    }

    public static NetworkTask<KSUserEntity, KSUserEntity> modifyPasswordTask(SdkContext context) {
        return new NetworkTask<KSUserEntity, KSUserEntity>(UserContext.class, "modifyPasswordTask", context) {
            @Override
            protected Response<KSUserEntity> request(KSUserEntity value) {
                // The input entity carries the old and new password, sent with the access token.
                return NoxServer.getInstance().modifyPassword(getAccessToken(), value);
            }
        };
    }
}
