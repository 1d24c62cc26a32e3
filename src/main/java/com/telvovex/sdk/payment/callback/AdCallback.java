/*
 * Listener for responses whose items are KSAppActiveUcAdEntity; it adds nothing of its own.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSAppActiveUcAdEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface AdCallback extends ResponseListener<KSAppActiveUcAdEntity> {
}
