/*
 * Serializable holder that UserStorage reads and writes as a whole. Its fields change through the
 * setters and through the mutable list from getUsers, which UserStorage edits in place.
 */
package com.telvovex.sdk.user.storage;

import com.nox.client.entity.KSUserEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is kept of the users on this device: the signed-in user (null after logout), the last user
 * that signed in, and every user that signed in, newest first.
 */
public class UserInfo implements Serializable {
    private KSUserEntity user;
    private KSUserEntity lastUser;
    /**
     * Final and returned as it is, so callers change this list directly; ordering and removal of
     * duplicates are left to UserStorage.saveUser.
     */
    private final List<KSUserEntity> users = new ArrayList<KSUserEntity>();

    public KSUserEntity getUser() {
        return user;
    }

    public void setUser(KSUserEntity user) {
        this.user = user;
    }

    public KSUserEntity getLastUser() {
        return lastUser;
    }

    public void setLastUser(KSUserEntity lastUser) {
        this.lastUser = lastUser;
    }

    public List<KSUserEntity> getUsers() {
        return users;
    }
}
