/*
 * init builds one root SdkContext for the app id and registers a child context per area with
 * ServiceLocator. Each flow method wraps the game's listener and its start-up code in a Flow. open
 * files that Flow in a static map under a fresh id and starts NoxActivity with the id as an extra,
 * and takeFlow removes and returns it by that id. The map and the counter are shared static state,
 * so open and takeFlow are both synchronized on the class.
 */
package com.telvovex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSConsumeEntity;
import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.common.response.ResponseListener;
import com.telvovex.sdk.common.ui.support.FragmentUtil;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.log.crash.CrashReporter;
import com.telvovex.sdk.noxpay.ui.presenter.ExitPresenter;
import com.telvovex.sdk.noxpay.ui.presenter.UserCenterPresenter;
import com.telvovex.sdk.payment.AdvertisementContext;
import com.telvovex.sdk.payment.PaymentContext;
import com.telvovex.sdk.payment.WealthContext;
import com.telvovex.sdk.payment.ui.controller.PageHost;
import com.telvovex.sdk.payment.ui.view.GiftWebViewFragment;
import com.telvovex.sdk.payment.ui.controller.ConsumeController;
import com.telvovex.sdk.share.ShareContext;
import com.telvovex.sdk.share.ui.page.ShareWebPanel;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.upgrade.UpgradeContext;
import com.telvovex.sdk.upgrade.ui.presenter.UpgradeIndexPresenter;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.utils.ResourceUtil;
import com.telvovex.sdk.user.ui.login.AutoLoginController;
import com.telvovex.sdk.user.ui.login.LoginController;

import java.util.HashMap;
import java.util.Map;

/**
 * What a game calls: init once, then one call per flow. Each flow opens NoxActivity, and the
 * result the flow sets there reaches the game's listener when the activity finishes.
 */
public class NoxSdk {
    private static SdkContext root;
    /**
     * Flows waiting to be taken, keyed by the id put in the intent; an entry stays until takeFlow
     * removes it.
     */
    private static final Map<Integer, Flow> flows = new HashMap<Integer, Flow>();
    /**
     * Only ever incremented, so ids stay distinct within the process until the int wraps past its
     * maximum.
     */
    private static int nextFlow;

    /**
     * What NoxActivity runs once it is created, with the listener of the game that asked for it.
     */
    public abstract static class Flow {
        /**
         * Kept on the flow so the result can be handed to the game; typed with a wildcard because
         * flows carry listeners of different data types.
         */
        private final ResponseListener<?> listener;

        protected Flow(ResponseListener<?> listener) {
            this.listener = listener;
        }

        public ResponseListener<?> getListener() {
            return listener;
        }

        public abstract void start(NoxActivity activity);
    }

    /**
     * Registers the SDK's contexts for the game's app id, installs the crash handler and uploads a
     * crash log saved by an earlier run.
     */
    public static synchronized void init(Context context, String appId) {
        ServiceLocator.init(context);
        // A new root is made only on the first call or for a different app id; for the same id the
        // old root, and with it the user it holds, is kept.
        if (root == null || !root.getAppId().equals(appId)) {
            root = new SdkContext(context, appId);
        }
        // The contexts are built fresh on every init, but all of them hang under the same root, so
        // they share its app id and signed-in user.
        ServiceLocator.register("user_context", new UserContext(root));
        ServiceLocator.register("config_context", new ConfigContext(root));
        ServiceLocator.register("wealth_context", new WealthContext(root));
        ServiceLocator.register("payment_context", new PaymentContext(root));
        ServiceLocator.register("share_context", new ShareContext(root));
        ServiceLocator.register("advertisement_context", new AdvertisementContext(root));
        ServiceLocator.register("upgrade_context", new UpgradeContext(root));
        CrashReporter.init(context);
        CrashReporter.uploadCrashLog();
    }

    /**
     * Opens the user center: the user's profile and wallet, and the pages opened from it.
     */
    public static void showUserCenter(Activity game, ResponseListener<?> listener) {
        open(game, new Flow(listener) {
            @Override
            public void start(NoxActivity activity) {
                UserCenterPresenter.create(activity).attachFragment();
            }
        });
    }

    /**
     * Asks the player whether to leave the game: the listener gets 0 to leave, 4101 to stay.
     */
    public static void showExitDialog(Activity game, ResponseListener<?> listener) {
        open(game, new Flow(listener) {
            @Override
            public void start(NoxActivity activity) {
                ExitPresenter.create(activity).showExitDialog();
            }
        });
    }

    /**
     * Opens the game's gift pages for the signed-in user: the gift list, and a tab with the user's
     * own gifts.
     */
    public static void showGiftPage(Activity game, ResponseListener<?> listener) {
        open(game, new Flow(listener) {
            @Override
            public void start(NoxActivity activity) {
                activity.getProgressBar().setVisibility(View.VISIBLE);
                FragmentUtil.showFragment(activity, ResourceUtil.getId(activity, "fragment_root"),
                        GiftWebViewFragment.newInstance(PageHost.newInstance(activity)));
            }
        });
    }

    /**
     * Opens the web page at the URL (the 404 page for an empty one) under the title, with the
     * signed-in user's cookies; the page's script bridge or the close icon ends it.
     */
    public static void showWebPage(Activity game, final String url, final String title, ResponseListener<?> listener) {
        open(game, new Flow(listener) {
            @Override
            public void start(NoxActivity activity) {
                // The user is read when the flow starts, not when showWebPage is called, so a
                // sign-in finished in between is picked up.
                UserContext userContext = (UserContext) ServiceLocator.getService("user_context");
                ShareWebPanel.create(activity).showContainer(userContext.getUser(), url, title);
            }
        });
    }

    /**
     * Signs the player in: the auto-login prompt when the last user kept a token, else the login
     * dialog. The listener gets the signed-in user.
     */
    public static void login(Activity game, ResponseListener<KSUserEntity> listener) {
        open(game, new Flow(listener) {
            @Override
            public void start(NoxActivity activity) {
                // Auto-login is chosen only when a last user exists and still has an access token;
                // a null user or a null token leads to the login dialog.
                KSUserEntity lastUser = ((UserContext) ServiceLocator.getService("user_context")).getLastUser();
                if (lastUser != null && lastUser.getAccessToken() != null) {
                    AutoLoginController.newInstance(activity).onLoginSuccess(lastUser);
                } else {
                    LoginController.newInstance(activity).showLogin();
                }
            }
        });
    }

    /**
     * Takes any Context: starting an activity from a context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK, because there is no current task to put NoxActivity in.
     */
    static synchronized void open(Context context, Flow flow) {
        // Example: the first call files its flow under 0 and the next under 1. The entry is stored
        // before startActivity, so it is already there when the id is looked up.
        int id = nextFlow++;
        flows.put(id, flow);
        Intent intent = new Intent(context, NoxActivity.class).putExtra(NoxActivity.EXTRA_FLOW, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Checks for a forced upgrade of this game version and leads the player through it. The game
     * gets 0 with the downloaded package file as data, or 1914 when the player exits.
     */
    public static void checkUpgrade(Activity game, ResponseListener<?> listener) {
        open(game, new Flow(listener) {
            @Override
            public void start(NoxActivity activity) {
                UpgradeIndexPresenter.create(activity).showIndex();
            }
        });
    }

    /**
     * Opens the consume page for the game's order. The pay result, or 1509 with the order when the
     * player drops the payment, reaches the listener when the page closes.
     */
    public static void pay(Activity game, final KSConsumeEntity order, ResponseListener<KSConsumeEntity> listener) {
        open(game, new Flow(listener) {
            @Override
            public void start(NoxActivity activity) {
                // order is the final argument captured from pay and is read when the flow starts
                // in NoxActivity.
                ConsumeController.create(activity).showConsume(order);
            }
        });
    }

    /**
     * The flow that an activity was opened for, handed out once.
     */
    public static synchronized Flow takeFlow(int id) {
        // remove makes each flow available once: a second call with the same id, or an unknown id,
        // gives null.
        return flows.remove(id);
    }
}
