package com.telvovex.sdk;

import android.content.Context;

import com.telvovex.sdk.common.context.SdkContext;
import com.telvovex.sdk.config.ConfigContext;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.log.crash.CrashReporter;
import com.telvovex.sdk.user.UserContext;

/**
 * What a game calls: init once, then one call per flow.
 */
public class NoxSdk {
    private static SdkContext root;

    /**
     * Registers the SDK's contexts for the game's app id, installs the crash handler and uploads a
     * crash log saved by an earlier run.
     */
    public static synchronized void init(Context context, String appId) {
        ServiceLocator.init(context);
        if (root == null || !root.getAppId().equals(appId)) {
            root = new SdkContext(context, appId);
        }
        ServiceLocator.register("user_context", new UserContext(root));
        ServiceLocator.register("config_context", new ConfigContext(root));
        CrashReporter.init2(context);
        CrashReporter.uploadCrashLog();
    }
}
