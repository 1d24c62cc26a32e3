/*
 * One answer object implements every user callback, so any UserContext call can report into the
 * same instance, and the test reads the last response from it.
 */
package com.telvovex.sdk.user;

import com.nox.client.entity.KSUserEntity;
import com.telvovex.sdk.SdkTestSupport;
import com.telvovex.sdk.user.callback.BindTelCallback;
import com.telvovex.sdk.user.callback.FindPassCallback;
import com.telvovex.sdk.user.callback.GuestCallback;
import com.telvovex.sdk.user.callback.LocalUserListCallback;
import com.telvovex.sdk.user.callback.LoginCallback;
import com.telvovex.sdk.user.callback.LogoutCallback;
import com.telvovex.sdk.user.callback.ModifyPassCallback;
import com.telvovex.sdk.user.callback.PhoneCheckCallback;
import com.telvovex.sdk.user.callback.UserProfileCallback;

/**
 * Keeps the last answer of any user call that answers a user.
 */
public class UserAnswer extends SdkTestSupport.Answer<KSUserEntity> implements LoginCallback, GuestCallback,
        PhoneCheckCallback, BindTelCallback, FindPassCallback, ModifyPassCallback, LogoutCallback,
        UserProfileCallback, LocalUserListCallback {

    /**
     * Reads the code of the stored response; before any answer the response is null, and this
     * throws NullPointerException.
     */
    public int code() {
        return response.getCode();
    }
}
