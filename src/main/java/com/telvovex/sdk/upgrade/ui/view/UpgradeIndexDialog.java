/*
 * Shows the first non-cancelable upgrade dialog, whose text reads either a checking message or the
 * found version, as decided by UpgradeView. After the activity is created, it posts one step to
 * the main thread. If UpgradeView already holds an entity, UpgradeForcePresenter replaces this
 * dialog with the force dialog for that entity. Otherwise an UpgradeIndexHelper, made once and
 * then reused, is run with this dialog. Other code reaches the shown state through getUpgradeView,
 * and setting the entity refreshes the text if the view exists.
 */
package com.telvovex.sdk.upgrade.ui.view;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nox.client.entity.KSAppForceUpgradeEntity;
import com.telvovex.sdk.upgrade.ui.presenter.UpgradeForcePresenter;
import com.telvovex.sdk.upgrade.ui.presenter.UpgradeIndexPresenter;
import com.telvovex.sdk.upgrade.ui.progress.UpgradeIndexHelper;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * The first upgrade dialog. Each time it shows, it goes on to the force dialog when it already
 * holds a new version, else it runs the check.
 */
public class UpgradeIndexDialog extends DialogFragment {
    /**
     * Bound to the main looper, so posted work runs on the UI thread after the current lifecycle
     * callback has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Final and made with the dialog, so the entity outlives view recreation and can be set before
     * onCreateView.
     */
    private final UpgradeView upgradeView = new UpgradeView();
    private UpgradeIndexPresenter presenter;
    /**
     * Created lazily on the first run that has no entity and then kept, so later onActivityCreated
     * calls reuse the same helper.
     */
    private UpgradeIndexHelper helper;

    /**
     * What the dialog shows: the check under way, or the new version once one is known.
     */
    public static class UpgradeView {
        private KSAppForceUpgradeEntity upgradeEntity;
        private TextView text;

        public void setUpgradeEntity(KSAppForceUpgradeEntity upgradeEntity) {
            this.upgradeEntity = upgradeEntity;
            refresh();
        }

        public KSAppForceUpgradeEntity getUpgradeEntity() {
            return upgradeEntity;
        }

        private void refresh() {
            // There is no TextView before onCreateView; the text is set then, when onCreateView
            // calls refresh itself.
            if (text == null) return;
            Context context = text.getContext();
            // A null entity shows nox_upgrade_checking; otherwise nox_upgrade_found is formatted
            // with the entity's version name.
            text.setText(upgradeEntity == null
                    ? context.getString(ResourceUtil.getStringId(context, "nox_upgrade_checking"))
                    : context.getString(ResourceUtil.getStringId(context, "nox_upgrade_found"), upgradeEntity.getVersionName()));
        }
    }

    public static UpgradeIndexDialog newInstance(UpgradeIndexPresenter presenter) {
        UpgradeIndexDialog dialog = new UpgradeIndexDialog();
        dialog.presenter = presenter;
        dialog.setCancelable(false);
        return dialog;
    }

    public UpgradeIndexPresenter getPresenter() {
        return presenter;
    }

    public UpgradeView getUpgradeView() {
        return upgradeView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "nox_upgrade_index"), container, false);
        upgradeView.text = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "tv_upgrade_index"));
        upgradeView.refresh();
        return view;
    }

    /**
     * Posted, because the next dialog takes this one's place in a transaction of its own.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog may have been removed between posting and running, and a detached
                // fragment has no activity to show the next dialog from.
                if (!isAdded()) return;
                KSAppForceUpgradeEntity entity = upgradeView.getUpgradeEntity();
                if (entity != null) {
                    UpgradeForcePresenter.create(presenter.getActivity()).showFragment(UpgradeIndexDialog.this, entity);
                } else {
                    if (helper == null) {
                        helper = new UpgradeIndexHelper(UpgradeIndexDialog.this);
                    }
                    // With no entity yet, the check runs again each time onActivityCreated is
                    // called.
                    helper.run();
                }
            }
        });
    }
}
