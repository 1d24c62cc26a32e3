/*
 * The request params are made once and filled in place through getParams, and the user answer is
 * set after the call returns.
 */
package com.telvovex.sdk.share.ui.model;

import com.nox.client.entity.KSUserEntity;

/**
 * What an account dialog sends and gets back: the form's values as request params (phone and SMS
 * code, or old and new password), and the user that the server answered.
 */
public class AccountModel {
    private final KSUserEntity params = new KSUserEntity();
    private KSUserEntity user;

    public KSUserEntity getParams() {
        return params;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }
}
