/*
 * Shows a finished sign-in's user name and password in a plain dialog and reports the player's OK
 * to an optional listener. The caller builds it on an activity, may set the listener, then calls
 * show with the response. The layout is set and filled on each show, and pressing OK dismisses the
 * dialog before the listener runs.
 */
package com.telvovex.sdk.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * Shows the player the account just signed in or registered, name and password, to keep. Its
 * listener hears when the player is done with it.
 */
public class AccountDialog extends Dialog {
    private Listener listener;

    public interface Listener {
        void onComplete();
    }

    public AccountDialog(Activity activity) {
        super(activity);
        // A window feature must be requested before any content is set, so this happens here and
        // not in show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(ResponseHolder<KSUserEntity> response) {
        setContentView(ResourceUtil.getLayoutId(getContext(), "nox_dialog_account"));
        // The response must carry a user. Each field is formatted into its string resource with
        // the user's value as the argument.
        KSUserEntity user = response.getData();
        setText("tv_account", "nox_account_of", user.getUserName());
        setText("tv_password", "nox_password_of", user.getPassword());
        findViewById(ResourceUtil.getId(getContext(), "btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        show();
    }

    private void setText(String viewName, String stringName, String value) {
        TextView view = (TextView) findViewById(ResourceUtil.getId(getContext(), viewName));
        view.setText(getContext().getString(ResourceUtil.getStringId(getContext(), stringName), value));
    }
}
