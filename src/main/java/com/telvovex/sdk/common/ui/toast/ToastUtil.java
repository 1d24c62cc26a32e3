/*
 * Shows short toasts through one shared instance; show() builds each toast anew with
 * Toast.LENGTH_SHORT and keeps no reference to earlier ones.
 */
package com.telvovex.sdk.common.ui.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance;
    }

    public void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
