package com.telvovex.sdk.user.listener;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.response.ResponseListener;

/**
 * Hears the end of a token refresh.
 */
public interface TokenListener extends ResponseListener<KSUserEntity> {
}
