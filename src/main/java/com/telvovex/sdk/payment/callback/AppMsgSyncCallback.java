/*
 * Listener for the unread counts by business type, used by syncAppMsgUcList.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSAppMsgUcEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface AppMsgSyncCallback extends ResponseListener<KSAppMsgUcEntity> {
}
