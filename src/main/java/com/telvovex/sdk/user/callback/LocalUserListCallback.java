/*
 * Listener for queryLocalUsers; the stored users arrive as its data list.
 */
package com.telvovex.sdk.user.callback;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface LocalUserListCallback extends ResponseListener<KSUserEntity> {
}
