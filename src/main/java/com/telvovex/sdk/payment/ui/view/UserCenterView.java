package com.telvovex.sdk.payment.ui.view;

import com.telvovex.sdk.ui.common.activity.NoxActivity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The user center as the pages opened from it see it, one for each activity: a page that changed
 * what the user center shows asks it to load again.
 */
public class UserCenterView {
    private static final Map<NoxActivity, UserCenterView> views = new WeakHashMap<NoxActivity, UserCenterView>();

    /**
     * The user center loads its data again when it shows next.
     */
    public boolean needRefresh;

    public static synchronized UserCenterView getInstance(NoxActivity activity) {
        UserCenterView view = views.get(activity);
        if (view == null) {
            view = new UserCenterView();
            views.put(activity, view);
        }
        return view;
    }

    /**
     * Asks the user center to load again when it shows next.
     */
    public void refresh() {
        needRefresh = true;
    }
}
