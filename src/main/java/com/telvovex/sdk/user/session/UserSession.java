/*
 * Runs network tasks for one SDK context and recovers from token errors by refreshing the token
 * and retrying. executeTask runs a task at once unless a refresh is in progress, in which case the
 * task waits in the queue. When a task fails with one of the token error codes, a fresh copy of it
 * is queued, and the first such failure sets running and starts a request- or access-token
 * refresh. The refresh result then either runs the whole queue or re-initialises it and reports
 * the failure. The refresh methods write the new tokens onto the context's cached user.
 */
package com.telvovex.sdk.user.session;

import com.telvovex.sdk.common.callback.Callback;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.manager.BaseManager;
import com.telvovex.sdk.common.queue.QueuedTask;
import com.telvovex.sdk.common.queue.TaskQueue;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.response.ResponseListener;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.NetworkTask;
import com.telvovex.sdk.user.listener.TokenListener;
import com.telvovex.sdk.user.repository.UserRepository;
import com.telvovex.sdk.user.storage.UserInfo;
import com.telvovex.sdk.user.storage.UserStorage;
import com.telvovex.sdk.utils.Logger;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSUserEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSession extends BaseManager {
    private static final String TAG = "com.telvovex.sdk.user.e.a";

    /**
     * One session per key, read and filled only inside the class lock in getInstance.
     */
    private static Map<String, UserSession> sessions = new HashMap<String, UserSession>();

    /**
     * Set while a token refresh is in flight; while it is true doExecuteTask queues every task
     * instead of running it, and the refresh callbacks in executeTask clear it.
     */
    protected boolean running = false;
    protected TaskQueue taskQueue = new TaskQueue();
    private UserStorage userStorage = null;
    private SdkContext context;
    private UserRepository userRepository;

    /**
     * Takes the base context chosen by getInstance, so contexts sharing a parent share this
     * repository, storage and queue.
     */
    private UserSession(SdkContext context) {
        this.context = context;
        this.userRepository = new UserRepository(context);
        this.userStorage = new UserStorage(context, context.getAppContext());

        this.running = false;
        this.taskQueue.init();
    }

    // Builds a fresh copy of the task through its static factory method, looked up by name
    private <T extends KSBaseEntity, V extends KSBaseEntity> NetworkTask<T, V> createTask(NetworkTask<T, V> currentTask) {
        // The name must be a fully qualified class name and the create method a public static
        // method taking one SdkContext; it is invoked with no receiver and with this session's
        // context. A missing class or method, or an exception from the factory, is printed and
        // yields null.
        String className = currentTask.getName();
        String methodName = currentTask.getCreateMethod();
        try {
            Class<?> taskClass = getClass().getClassLoader().loadClass(className);
            Method factoryMethod = taskClass.getMethod(methodName, SdkContext.class);

            Logger.log(TAG, "cloneTask: " + className + "  method:" + methodName);
            return (NetworkTask<T, V>) factoryMethod.invoke(null, this.context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sessions are keyed by the class name of the parent context, or of the context itself when it
     * has none, and the session is built on that parent. For example, two contexts whose parents
     * are of the same class get one session, built on the first parent seen.
     */
    public static UserSession getInstance(SdkContext context) {
        String sessionKey;
        SdkContext baseSdkContext = context.getParentContext();
        if (baseSdkContext != null) {
            sessionKey = baseSdkContext.getClass().getName();
        } else {
            sessionKey = context.getClass().getName();
            baseSdkContext = context;
        }
        synchronized (UserSession.class) {
            if (sessions.containsKey(sessionKey)) {
                UserSession session = sessions.get(sessionKey);
                // A key mapped to null is treated as absent and replaced.
                if (session != null) {
                    return session;
                }
            }

            UserSession session = new UserSession(baseSdkContext);
            sessions.put(sessionKey, session);
            return session;
        }
    }

    /**
     * Returns the stored user with its user name taken from the telephone when that is non-empty,
     * else from the email when that is non-empty, else left as it is; returns null when no user is
     * stored. For example, a null telephone and a set email give the email as the user name.
     */
    private KSUserEntity getCurrentUser() {
        UserInfo userInfo = userStorage.getUserInfo();
        if (userInfo == null || userInfo.getUser() == null) {
            return null;
        }

        KSUserEntity userEntity = userInfo.getUser();
        if (userEntity.getTelephone() != null && !"".equals(userEntity.getTelephone())) {
            userEntity.setUserName(userEntity.getTelephone());
        } else if (userEntity.getEmail() != null && !"".equals(userEntity.getEmail())) {
            userEntity.setUserName(userEntity.getEmail());
        } else {
            userEntity.setUserName(userEntity.getUserName());
        }
        return userEntity;

    }

    /**
     * Chooses the refresh by status: codes 1009, 1114, 10004, 10022 and 100204 refresh the access
     * token, 100203 refreshes only the request token, and any other code fails at once with code
     * 1. The callback gets a result carrying the refresh's code, and success or failure follows
     * whether that code is 0.
     */
    protected <T extends KSBaseEntity> void handleStatus(final Callback<T> wrapCallback, int status) {
        Logger.log(TAG, "postExecute for status: " + status);
        switch (status) {
            case 1009:
            case 1114:
            case 10004:
            case 10022:
            case 100204:
                this.refreshAccessToken(new TokenListener() {
                    @Override
                    public void finish(ResponseHolder<KSUserEntity> userResponse) {
                        TaskResult<T> result = new TaskResult<T>(userResponse.getCode());
                        if (userResponse.getCode() == 0) {
                            wrapCallback.onSuccess(result);
                        } else {
                            wrapCallback.onFailure(result);
                        }
                    }
                });
                break;

            case 100203:
                this.refreshRequestToken(new TokenListener() {
                    @Override
                    public void finish(ResponseHolder<KSUserEntity> userResponse) {
                        TaskResult<T> result = new TaskResult<T>(userResponse.getCode());
                        if (userResponse.getCode() == 0) {
                            wrapCallback.onSuccess(result);
                        } else {
                            wrapCallback.onFailure(result);
                        }
                    }
                });
                break;

            default:
                TaskResult<T> fail = new TaskResult<T>();
                fail.setCode(1);
                wrapCallback.onFailure(fail);
                break;
        }
    }

    /**
     * A null listener is skipped, so a refresh may run without anyone waiting on it.
     */
    protected <T> void notifyFinish(ResponseListener<T> listener, ResponseHolder<T> responseHolder) {
        if (listener != null) {
            listener.finish(responseHolder);
        }
    }

    /**
     * Wraps the caller's callback: success and non-token failures go straight through, while token
     * failures enter the retry path below. The whole call holds the session lock.
     */
    @Override
    public synchronized <T extends KSBaseEntity, V extends KSBaseEntity> void executeTask(final NetworkTask<T, V> currentTask, final T value, final Callback<V> callback) {
        this.enqueueTask(currentTask, value, new Callback<V>() {

            @Override
            public void onSuccess(TaskResult<V> value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(final TaskResult<V> response) {
                switch (response.getCode()) {
                    case 1009:
                    case 1114:
                    case 10004:
                    case 10022:
                    case 100203:
                    case 100204:
                        // Token error: queue a fresh copy of the task and refresh the token only once
                        final Callback<V> refreshCallback = new Callback<V>() {
                            @Override
                            public void onSuccess(TaskResult<V> value) {
                                Logger.log(TAG, "executeTask: runNonBlockTask ");
                                synchronized (UserSession.this) {
                                    // Cleared first, so a call that a retried task's callback
                                    // makes runs at once instead of waiting in the queue.
                                    running = false;
                                    taskQueue.runAll();
                                }
                            }

                            @Override
                            public void onFailure(TaskResult<V> result) {
                                // A failed refresh is reported to the caller of the task that
                                // started it. The queued copies are dropped and the session runs
                                // tasks again, so later calls are not held forever.
                                synchronized (UserSession.this) {
                                    taskQueue.init();
                                    running = false;
                                }
                                callback.onFailure(result);
                            }
                        };
                        synchronized (UserSession.this) {
                            // The copy is queued with inQueue true, so it waits even when no
                            // refresh is running. It carries the caller's own callback, which
                            // later receives the retried result.
                            NetworkTask<T, V> duplicatedTask = createTask(currentTask);
                            if (duplicatedTask != null) {
                                doExecuteTask(duplicatedTask, value, callback, true);
                            }

                            // Only the first token failure starts a refresh; failures that arrive
                            // while running is set only add their copies. For example, two tasks
                            // failing with 10004 queue two copies but cause one refresh, and
                            // runAll then runs both.
                            if (!running) {
                                Logger.log(TAG, "executeTask: enableFilter ");
                                running = true;
                                handleStatus(refreshCallback, response.getCode());
                            }
                        }
                        break;
                    default:
                        callback.onFailure(response);
                }

            }
        });
    }

    /**
     * With inQueue true the task is always queued; otherwise it is queued while a refresh runs and
     * run right away, under the session lock, when none does.
     */
    protected synchronized <T extends KSBaseEntity, V extends KSBaseEntity> void doExecuteTask(NetworkTask<T, V> currentTask, T value, Callback<V> callback, boolean inQueue) {
        QueuedTask<T, V> task = new QueuedTask<T, V>(currentTask, value, callback);
        if (inQueue) {
            Logger.log(TAG, "doExecuteTask: putInQueue " + currentTask.getCreateMethod());
            taskQueue.add(task);
            return;
        }

        if (this.running) {
            Logger.log(TAG, "doExecuteTask: addScheduleTask " + currentTask.getCreateMethod());
            taskQueue.add(task);
        } else {
            Logger.log(TAG, "doExecuteTask: runTask ");
            task.run();
        }
    }

    /**
     * Entry point for new tasks: runs now or queues behind a refresh, never forcing the queue.
     */
    protected synchronized <T extends KSBaseEntity, V extends KSBaseEntity> void enqueueTask(NetworkTask<T, V> currentTask, T value, Callback<V> callback) {
        this.doExecuteTask(currentTask, value, callback, false);
    }

    /**
     * Fetches a new request token and copies it, its expiry and the public key onto the context's
     * cached user before saving that user back. Success reports code 0 with the fetched user;
     * failure reports 1103 with the fetch's message.
     */
    public void refreshRequestToken(final TokenListener listener) {
        Logger.log(TAG, "refreshRequestToken");
        userRepository.fetchRequestToken(new Callback<KSUserEntity>() {

            @Override
            public void onSuccess(TaskResult<KSUserEntity> value) {
                Logger.log(TAG, "refreshRequestToken Success");
                // Only the first entry of the returned list is read.
                KSUserEntity user = value.getData().get(0);
                KSUserEntity cachedUser = context.getUser();

                cachedUser.setRequestToken(user.getRequestToken());
                cachedUser.setRequestTokenExpires(user.getRequestTokenExpires());
                cachedUser.setPublicKey(user.getPublicKey());

                context.setUser(cachedUser);

                ResponseHolder<KSUserEntity> response = new ResponseHolder<KSUserEntity>(0);
                response.setData(user);
                notifyFinish(listener, response);
            }

            @Override
            public void onFailure(TaskResult<KSUserEntity> value) {
                Logger.log(TAG, "refreshRequestToken Fail");
                notifyFinish(listener, new ResponseHolder<KSUserEntity>(1103, value.getMessage()));
            }
        });
    }

    /**
     * Works in two steps: the request token is refreshed first, then the stored user, carrying the
     * new request token and public key, is sent to fetch an access token. A request-token failure
     * is passed on unchanged, for example code 1103.
     */
    public void refreshAccessToken(final TokenListener listener) {
        Logger.log(TAG, "refreshAccessToken");
        refreshRequestToken(new TokenListener() {

            @Override
            public void finish(ResponseHolder<KSUserEntity> responseHolder) {
                if (responseHolder.getCode() == 0) {
                    Logger.log(TAG, "refreshAccessToken Success");
                    KSUserEntity user = getCurrentUser();
                    if (user == null) {
                        // No stored user to exchange for an access token gives code 1112.
                        ResponseHolder<KSUserEntity> fail = new ResponseHolder<KSUserEntity>(1112);
                        notifyFinish(listener, fail);
                    } else {
                        final KSUserEntity cachedUser = context.getUser();
                        user.setRequestToken(cachedUser.getRequestToken());
                        user.setPublicKey(cachedUser.getPublicKey());
                        userRepository.fetchAccessToken(user, new Callback<KSUserEntity>() {
                            @Override
                            public void onSuccess(TaskResult<KSUserEntity> value) {
                                List<KSUserEntity> data = value.getData();
                                // An empty or null list is handled as a failure with the same
                                // result.
                                if (data != null && !data.isEmpty()) {
                                    KSUserEntity user = data.get(0);

                                    // Access token, expiry, uid and public key from the fetch are
                                    // copied onto the cached user captured before the fetch, then
                                    // saved back to the context.
                                    cachedUser.setAccessToken(user.getAccessToken());
                                    cachedUser.setAccessTokenExpires(user.getAccessTokenExpires());
                                    cachedUser.setUid(user.getUid());
                                    cachedUser.setPublicKey(user.getPublicKey());

                                    context.setUser(cachedUser);

                                    ResponseHolder<KSUserEntity> response = new ResponseHolder<KSUserEntity>(0);
                                    response.setData(cachedUser);
                                    notifyFinish(listener, response);
                                } else {
                                    onFailure(value);
                                }
                            }

                            @Override
                            public void onFailure(TaskResult<KSUserEntity> value) {
                                Logger.log(TAG, "refreshAccessToken Fail");

                                ResponseHolder<KSUserEntity> response;
                                // Code 1115 from the fetch is reported as 1118; any other code
                                // goes through as it is.
                                if (value.getCode() == 1115) {
                                    response = new ResponseHolder<KSUserEntity>(1118, value.getMessage());
                                } else {
                                    response = new ResponseHolder<KSUserEntity>(value.getCode(), value.getMessage());
                                }
                                notifyFinish(listener, response);
                            }
                        });
                    }
                } else {
                    listener.finish(responseHolder);
                }
            }
        });
    }
}
