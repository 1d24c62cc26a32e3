/*
 * Listener for the user's coin balance, used by getBalance.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSBalanceEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface BalanceCallback extends ResponseListener<KSBalanceEntity> {
}
