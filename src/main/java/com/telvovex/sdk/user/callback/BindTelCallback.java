/*
 * Listener type for bindPhone; it receives the merged KSUserEntity response.
 */
package com.telvovex.sdk.user.callback;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface BindTelCallback extends ResponseListener<KSUserEntity> {
}
