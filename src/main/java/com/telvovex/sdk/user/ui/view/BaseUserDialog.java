/*
 * Base for the sign-in dialog fragments. onCreateView inflates the layout the subclass names,
 * builds the status view on it, and only then calls onBind, so every subclass binds with its views
 * and status line already in place. The helpers find views, ids and strings by resource name
 * against the fragment's activity.
 */
package com.telvovex.sdk.user.ui.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.utils.ResourceUtil;

/**
 * What the sign-in dialogs share: a layout and views found by name, buttons that report to
 * onClick, the model and the status line.
 */
public abstract class BaseUserDialog extends DialogFragment implements View.OnClickListener {
    protected UserModel model = new UserModel();
    protected StatusView statusView;
    private View root;

    {
        // Runs for every subclass at construction, before the dialog is created, so none of them
        // shows a title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    protected abstract String getLayoutName();

    /**
     * Binds the views and starts the presenter, once the layout is made.
     */
    protected abstract void onBind();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), getLayoutName()), container, false);
        // Built before onBind because subclasses use statusView there, for example to show
        // progress at once.
        statusView = new StatusView(getActivity(), root);
        onBind();
        return root;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Works only after onCreateView has set root.
     */
    protected View find(String name) {
        return root.findViewById(ResourceUtil.getId(getActivity(), name));
    }

    protected void listen(String... names) {
        for (String name : names) {
            find(name).setOnClickListener(this);
        }
    }

    protected boolean is(View v, String name) {
        return v.getId() == ResourceUtil.getId(getActivity(), name);
    }

    protected String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    protected String string(String name, Object... args) {
        return getActivity().getString(ResourceUtil.getStringId(getActivity(), name), args);
    }

    public UserModel getModel() {
        return model;
    }

    public StatusView getStatusView() {
        return statusView;
    }

    public StatusView getPrompt() {
        return statusView;
    }
}
