/*
 * The owner argument only fixes the type and is not stored. Every handler posts to the main
 * looper, whichever thread creates it.
 */
package com.telvovex.sdk.common.ui.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler made for one owner (a page or presenter). It keeps no reference to the
 * owner, so delayed work does not keep the owner alive.
 */
public class WeakHandler<T> extends Handler {

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
    }
}
