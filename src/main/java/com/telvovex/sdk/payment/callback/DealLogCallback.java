/*
 * Listener for the deal log; dealList wraps it to fill its cache.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSDealLogEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface DealLogCallback extends ResponseListener<KSDealLogEntity> {
}
