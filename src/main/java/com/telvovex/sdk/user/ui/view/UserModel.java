/*
 * Plain holder of a dialog's user and config. Both start null and change only through the setters;
 * LoginDialog overrides setUser to refresh its form when a user is set.
 */
package com.telvovex.sdk.user.ui.view;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.config.entity.NoxConfigEntity;

/**
 * What a sign-in dialog works on: its user and, for the find-password steps, the SDK config.
 */
public class UserModel {
    private KSUserEntity user;
    private NoxConfigEntity config;

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }

    public NoxConfigEntity getConfig() {
        return config;
    }

    public void setConfig(NoxConfigEntity config) {
        this.config = config;
    }
}
