/*
 * Looks up the share context by its "share_context" key and asks it for the download URL. On
 * success it opens that URL in a ShareWebPanel for the given user, with the nox_share string as
 * title.
 */
package com.telvovex.sdk.share.ui.page;

import com.nox.client.entity.KSCommonEntity;
import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.response.ResponseHolder;
import com.telvovex.sdk.common.ui.toast.ToastUtil;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.share.ShareContext;
import com.telvovex.sdk.share.callback.PayCallback;
import com.telvovex.sdk.ui.common.activity.NoxActivity;
import com.telvovex.sdk.utils.ResourceUtil;

/**
 * Shares the game: its download page, fetched from the share context, opens as a web page with
 * the user's cookies under the share title. A failed fetch shows its message instead.
 */
public class SharePage {
    private final NoxActivity activity;

    private SharePage(NoxActivity activity) {
        this.activity = activity;
    }

    public static SharePage create(NoxActivity activity) {
        return new SharePage(activity);
    }

    public void show(final KSUserEntity user) {
        ShareContext shareContext = (ShareContext) ServiceLocator.getService("share_context");
        shareContext.findAppDownloadUrl(new PayCallback() {
            @Override
            public void finish(ResponseHolder<KSCommonEntity> response) {
                // Any nonzero code ends here after the toast, so no panel opens.
                if (response.getCode() != 0) {
                    ToastUtil.getInstance().show(activity, response.getMessage());
                    return;
                }
                String title = activity.getResources().getString(ResourceUtil.getStringId(activity, "nox_share"));
                // The URL is read from the answer's params under "url" and cast to String.
                ShareWebPanel.create(activity).showNewView(user, (String) response.getData().getParams("url"), title);
            }
        });
    }
}
