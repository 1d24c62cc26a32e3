/*
 * Listener for checkUser, typed on KSUserCheckEntity rather than on KSUserEntity.
 */
package com.telvovex.sdk.user.callback;

import com.nox.client.entity.KSUserCheckEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface UserCheckCallback extends ResponseListener<KSUserCheckEntity> {
}
