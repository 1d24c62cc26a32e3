/*
 * Listener for exclusive coins, used by exclusiveBalanceList and getExclusiveBalance.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSAppUserExclusiveEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface ExclusiveCallback extends ResponseListener<KSAppUserExclusiveEntity> {
}
