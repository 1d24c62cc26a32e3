/*
 * Wraps an untitled android.app.Dialog that inflates the named layout, and gives subclasses
 * lookups of its views by id name. The form keeps one AccountModel for its whole life, which
 * subclasses fill from the fields and presenters read. It also keeps one MessageView over sv_form
 * and tv_message. The constructor attaches this object as btn_submit's listener, so every subclass
 * handles that click in onClick, and its layout must contain btn_submit, sv_form and tv_message.
 */
package com.telvovex.sdk.share.ui.view;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvovex.sdk.share.ui.model.AccountModel;
import com.telvovex.sdk.share.ui.widget.MessageView;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * An account form (bind phone, change password) shown over a NoxActivity. Its host is the
 * android.app.Dialog that holds the form, so the presenters reach the context through
 * getHost().getContext() (a Fragment's getHost() is final and gives no context).
 */
public abstract class FormDialog implements View.OnClickListener {
    protected final NoxActivity activity;
    private final Dialog host;
    private final AccountModel model = new AccountModel();
    private final MessageView messageView;

    protected FormDialog(NoxActivity activity, String layoutName) {
        this.activity = activity;
        host = new Dialog(activity);
        // requestWindowFeature must come before setContentView, because Android throws if a
        // feature is requested after content is added.
        host.requestWindowFeature(Window.FEATURE_NO_TITLE);
        host.setContentView(ResourceUtil.getLayoutId(activity, layoutName));
        messageView = new MessageView((ScrollView) find("sv_form"), (TextView) find("tv_message"));
        find("btn_submit").setOnClickListener(this);
    }

    /**
     * The name is resolved to an id on every call; findViewById returns null if the layout has no
     * view with that id.
     */
    protected View find(String idName) {
        return host.findViewById(ResourceUtil.getId(activity, idName));
    }

    /**
     * The named view must be an EditText, or the cast throws ClassCastException.
     */
    protected String text(String idName) {
        return ((EditText) find(idName)).getText().toString();
    }

    public Dialog getHost() {
        return host;
    }

    public AccountModel getModel() {
        return model;
    }

    public MessageView getMessageView() {
        return messageView;
    }

    public void show() {
        host.show();
    }

    public void close() {
        host.dismiss();
    }
}
