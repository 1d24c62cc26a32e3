/*
 * Keeps one UserCenterView per activity in a static weak map, so every page of that activity finds
 * the same object and the same needRefresh flag, and the entry is dropped when the activity is
 * collected. It finds the user center page by its class-name tag and either reloads it at once or
 * leaves needRefresh set.
 */
package com.telvovex.sdk.payment.ui.view;

import android.app.Fragment;

import com.telvovex.sdk.noxpay.ui.view.UserCenterFragment;
import com.telvovex.sdk.ui.common.activity.NoxActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The user center as the pages opened from it see it, one for each activity: a page that changed
 * what the user center shows asks it to load again, and the settings page logs out through it.
 */
public class UserCenterView {
    private static final Map<NoxActivity, UserCenterView> views = new WeakHashMap<NoxActivity, UserCenterView>();
    /**
     * The activity is held weakly because the map's weak keys can't free an entry whose value
     * refers strongly to its own key.
     */
    private final WeakReference<NoxActivity> activity;

    /**
     * The user center loads its data again when it shows next.
     */
    public boolean needRefresh;

    private UserCenterView(NoxActivity activity) {
        this.activity = new WeakReference<NoxActivity>(activity);
    }

    public static synchronized UserCenterView getInstance(NoxActivity activity) {
        UserCenterView view = views.get(activity);
        if (view == null) {
            view = new UserCenterView(activity);
            views.put(activity, view);
        }
        return view;
    }

    /**
     * The user center page of the activity, shown or kept under the pages opened from it.
     */
    private UserCenterFragment center() {
        Fragment fg = activity.get().getFragmentManager().findFragmentByTag(UserCenterFragment.class.getName());
        return fg instanceof UserCenterFragment ? (UserCenterFragment) fg : null;
    }

    /**
     * Loads the user center again: at once when it is showing, else when it shows next.
     */
    public void refresh() {
        UserCenterFragment center = center();
        if (center != null && center.isResumed()) {
            needRefresh = false;
            center.getLoader().loadAll();
        } else {
            needRefresh = true;
        }
    }

    public void logout() {
        center().getLoader().logout();
    }
}
