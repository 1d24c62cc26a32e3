/*
 * A process-wide static registry: init stores the context, and register and getService put and get
 * objects by key under the class lock.
 */
package com.telvovex.sdk.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the application Context and the SDK's contexts under their keys ("user_context",
 * "config_context", "wealth_context", "payment_context", "share_context", "advertisement_context",
 * "upgrade_context"). Lookups return Object, which the caller casts.
 */
public class ServiceLocator {
    private static final Map<String, Object> services = new HashMap<String, Object>();
    private static Context context;

    public static synchronized void init(Context appContext) {
        // Keeping the application context rather than the one given avoids holding an activity for
        // the life of the process.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized void register(String key, Object service) {
        // Registering an existing key replaces the earlier object; an unknown key yields null from
        // getService.
        services.put(key, service);
    }

    public static synchronized Object getService(String key) {
        return services.get(key);
    }
}
