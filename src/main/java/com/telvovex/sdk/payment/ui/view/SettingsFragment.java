/*
 * Wires the three buttons of the settings layout to this fragment as one click listener, and sets
 * the shared title bar each time the page resumes. Binding a phone and changing the password open
 * dialogs on the activity. Any other click logs out through the activity's UserCenterView.
 */
package com.telvovex.sdk.payment.ui.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvovex.sdk.share.ui.view.BindTelDialog;
import com.telvovex.sdk.share.ui.view.ModifyPassDialog;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The account settings: bind a phone number, change the password, log out.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "nox_fragment_settings"), container, false);
        root.findViewById(ResourceUtil.getId(getActivity(), "btn_bind_tel")).setOnClickListener(this);
        root.findViewById(ResourceUtil.getId(getActivity(), "btn_modify_pass")).setOnClickListener(this);
        root.findViewById(ResourceUtil.getId(getActivity(), "btn_logout")).setOnClickListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a NoxActivity. Its title bar is shared with other pages, so the title
        // and back action are set again on every resume rather than once.
        NoxActivity activity = (NoxActivity) getActivity();
        ((TextView) activity.getTitleBar().findViewById(ResourceUtil.getId(activity, "title")))
                .setText(getString(ResourceUtil.getStringId(activity, "nox_title_settings")));
        activity.getTitleBar().findViewById(ResourceUtil.getId(activity, "icon_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        NoxActivity activity = (NoxActivity) getActivity();
        if (v.getId() == ResourceUtil.getId(activity, "btn_bind_tel")) {
            BindTelDialog.create(activity).show();
        } else if (v.getId() == ResourceUtil.getId(activity, "btn_modify_pass")) {
            ModifyPassDialog.create(activity).show();
        } else {
            // Only the three buttons have this listener, so the remaining case is the logout
            // button.
            UserCenterView.getInstance(activity).logout();
        }
    }
}
