/*
 * Listener for lists of KSMyOrderEntity orders; the type is the same as OrderCallback's.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSMyOrderEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface OrderListCallback extends ResponseListener<KSMyOrderEntity> {
}
