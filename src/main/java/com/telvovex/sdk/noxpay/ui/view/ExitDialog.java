/*
 * Shows a two-button dialog and routes the answer to the ExitPresenter given at creation: the exit
 * button calls exitApp, every other click and a cancel call finishActivity.
 */
package com.telvovex.sdk.noxpay.ui.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvovex.sdk.noxpay.ui.presenter.ExitPresenter;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * Asks the player whether to leave the game: leaving hands the game 0, staying (or cancelling the
 * dialog) closes the SDK's page with the answer the presenter set before.
 */
public class ExitDialog extends DialogFragment implements View.OnClickListener {
    private ExitPresenter presenter;

    /**
     * The click and cancel handlers use presenter directly, so the dialog relies on this method to
     * set it before it is shown.
     */
    public static ExitDialog newInstance(ExitPresenter presenter) {
        ExitDialog dialog = new ExitDialog();
        dialog.presenter = presenter;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "nox_dialog_exit"), container, false);
        view.findViewById(ResourceUtil.getId(getActivity(), "btn_exit")).setOnClickListener(this);
        view.findViewById(ResourceUtil.getId(getActivity(), "btn_cancel")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name at click time; only btn_exit leads to exitApp, so btn_cancel
        // and any other view reach finishActivity.
        if (v.getId() == ResourceUtil.getId(getActivity(), "btn_exit")) {
            presenter.exitApp();
        } else {
            presenter.finishActivity();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by the back key or an outside touch closes the page the same way as the
        // cancel button.
        super.onCancel(dialog);
        presenter.finishActivity();
    }
}
