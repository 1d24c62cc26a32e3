/*
 * Listener for responses whose items are KSAppActiveConsumeRebateEntity rebates.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSAppActiveConsumeRebateEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface RebateCallback extends ResponseListener<KSAppActiveConsumeRebateEntity> {
}
