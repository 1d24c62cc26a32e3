/*
 * Listener for discount lists, used by the show, history and living discount queries.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSAppActiveDiscountUserEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface DiscountCallback extends ResponseListener<KSAppActiveDiscountUserEntity> {
}
