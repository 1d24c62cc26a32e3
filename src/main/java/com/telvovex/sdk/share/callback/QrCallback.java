/*
 * Listener for a KSQrEntity answer, used for the download activity request.
 */
package com.telvovex.sdk.share.callback;

import com.nox.client.entity.KSQrEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface QrCallback extends ResponseListener<KSQrEntity> {
}
