/*
 * Listener for message pages, used by appMsgList and readAppMsg.
 */
package com.telvovex.sdk.payment.callback;

import com.nox.client.entity.KSAppMsgEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface AppMsgCallback extends ResponseListener<KSAppMsgEntity> {
}
