/*
 * Builds the addresses of this game's gift list and of the user's own gifts by adding a path and
 * the user context's app id to one base address, and exposes the signed-in user. The UserContext
 * is looked up from the ServiceLocator under "user_context" once, when the model is constructed,
 * and every getter reads through it.
 */
package com.telvovex.sdk.payment.ui.consume;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.user.UserContext;

/**
 * The gift pages of this game on the vendor's app site (the gift list and the user's own gifts),
 * and the signed-in user whose token goes into their cookie.
 */
public class GiftModel {
    private static final String GIFT_URL = "https://app.vendor.example/gift/";
    private final UserContext userContext = (UserContext) ServiceLocator.getService("user_context");

    public String getGiftListUrl() {
        return GIFT_URL + "list?appId=" + userContext.getAppId();
    }

    public String getMyGiftUrl() {
        return GIFT_URL + "mine?appId=" + userContext.getAppId();
    }

    public KSUserEntity getUser() {
        return userContext.getUser();
    }
}
