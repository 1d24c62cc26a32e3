/*
 * Names the listener type that receives the result of a config request.
 */
package com.telvovex.sdk.config.callback;

import com.telvovex.sdk.common.response.ResponseListener;
import com.telvovex.sdk.config.entity.NoxConfigEntity;

public interface ConfigCallback extends ResponseListener<NoxConfigEntity> {
}
