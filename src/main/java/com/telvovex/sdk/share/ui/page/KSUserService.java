/*
 * Each getInstance gives a new object holding the activity, which is used only to show the failure
 * toast. loadUser gets the user context from the service locator by its "user_context" key and
 * asks it for the profile, then turns the response into the UiCallback's stages.
 */
package com.telvovex.sdk.share.ui.page;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.callback.UiCallback;
import com.telvovex.sdk.common.ui.toast.ToastUtil;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.user.UserContext;
import com.telvovex.sdk.user.callback.UserProfileCallback;

/**
 * Fetches the signed-in user's profile for a page: the page hears onStart, then onSuccess with the
 * answer (or onFailure, after the answer's message is shown), then onComplete.
 */
public class KSUserService {
    private final NoxActivity activity;

    private KSUserService(NoxActivity activity) {
        this.activity = activity;
    }

    public static KSUserService getInstance(NoxActivity activity) {
        return new KSUserService(activity);
    }

    public void loadUser(final UiCallback<KSUserEntity> callback) {
        callback.onStart();
        UserContext userContext = (UserContext) ServiceLocator.getService("user_context");
        userContext.loadUserProfile(new UserProfileCallback() {
            @Override
            public void finish(ResponseHolder<KSUserEntity> response) {
                // Code 0 is taken as success; any other code shows the response's message as a
                // toast before onFailure.
                if (response.getCode() == 0) {
                    callback.onSuccess(response);
                } else {
                    ToastUtil.getInstance().show(activity, response.getMessage());
                    callback.onFailure();
                }
                callback.onComplete();
            }
        });
    }
}
