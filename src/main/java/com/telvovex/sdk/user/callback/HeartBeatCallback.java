/*
 * Listener for heartBeat, typed on KSUserHeartBeatEntity rather than on KSUserEntity answers.
 */
package com.telvovex.sdk.user.callback;

import com.nox.client.entity.KSUserHeartBeatEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface HeartBeatCallback extends ResponseListener<KSUserHeartBeatEntity> {
}
