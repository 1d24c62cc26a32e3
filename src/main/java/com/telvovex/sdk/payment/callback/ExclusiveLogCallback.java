/*
 * Listener for pages of one exclusive wallet's log, used by exclusiveDealLog.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSAppUserExclusiveLogEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface ExclusiveLogCallback extends ResponseListener<KSAppUserExclusiveLogEntity> {
}
