/*
 * Listener for a KSCommonEntity answer, used for the download URL request.
 */
package com.telvovex.sdk.share.callback;

import com.nox.client.entity.KSCommonEntity;
import com.telvovex.sdk.common.response.ResponseListener;

public interface PayCallback extends ResponseListener<KSCommonEntity> {
}
