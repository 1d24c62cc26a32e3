/*
 * Persists one UserInfo per app id as a Base64 string of its Java serialization under a single
 * preference key. Every read deserializes afresh, and every change reads, edits and rewrites the
 * whole object, so nothing is cached between calls. Read and write failures are printed and
 * swallowed: unreadable stored data reads as null, and a failed write leaves the old value.
 */
package com.telvovex.sdk.user.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.common.context.SdkContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

/**
 * Keeps the UserInfo of the app in its SharedPreferences.
 */
public class UserStorage {
    private static final String PREFS = "nox_user_storage";
    private static final String KEY = "user_info";
    private final SharedPreferences prefs;

    public UserStorage(SdkContext sdkContext, Context context) {
        // The app id is part of the file name, so each app id gets its own file; app id 42, for
        // example, uses nox_user_storage_42.
        this.prefs = context.getSharedPreferences(PREFS + "_" + sdkContext.getAppId(), Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing was stored yet.
     */
    public UserInfo getUserInfo() {
        String stored = prefs.getString(KEY, null);
        if (stored == null) {
            return null;
        }
        try {
            // Decoded with the same NO_WRAP flag that write uses, then deserialized.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            return (UserInfo) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The user becomes the signed-in and the last user, and goes first in the saved users.
     */
    public void saveUser(KSUserEntity user) {
        // Starts from an empty UserInfo when nothing is stored or the stored data could not be
        // read, and in that case earlier users are dropped.
        UserInfo info = getUserInfo();
        if (info == null) {
            info = new UserInfo();
        }
        info.setUser(user);
        info.setLastUser(user);
        Iterator<KSUserEntity> saved = info.getUsers().iterator();
        while (saved.hasNext()) {
            // Removes every entry with the same uid, so each user appears once; saved entries need
            // a non-null uid, because equals is called on it.
            if (saved.next().getUid().equals(user.getUid())) {
                saved.remove();
            }
        }
        // Inserts at the front: saving A, then B, then A again leaves [A, B].
        info.getUsers().add(0, user);
        write(info);
    }

    /**
     * After logout nobody is signed in, and the last user keeps no token.
     */
    public void clearUser() {
        UserInfo info = getUserInfo();
        if (info == null) {
            return;
        }
        info.setUser(null);
        if (info.getLastUser() != null) {
            // The signed-in user becomes null while the last user stays, so getLastUser still
            // returns it, but with no access token autoLogin stops with 1112.
            info.getLastUser().setAccessToken(null);
        }
        write(info);
    }

    private void write(UserInfo info) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(info);
            // Closed before the bytes are read, so the buffered object data is flushed into them.
            out.close();
            // apply writes to disk in the background, but the next getUserInfo already sees the
            // new value in memory.
            prefs.edit().putString(KEY, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
