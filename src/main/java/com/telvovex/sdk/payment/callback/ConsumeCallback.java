/*
 * Listener for responses whose items are KSConsumeEntity orders.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSConsumeEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface ConsumeCallback extends ResponseListener<KSConsumeEntity> {
}
