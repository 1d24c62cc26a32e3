/*
 * Listener for voucher lists, used by getMyVoucherList and getLivingVoucherList.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSAppActiveVoucherUserEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface VoucherCallback extends ResponseListener<KSAppActiveVoucherUserEntity> {
}
