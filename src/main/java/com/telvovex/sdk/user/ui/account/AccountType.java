/*
 * Names the two ways a register form can identify a new account.
 */
package com.telvovex.sdk.user.ui.account;

/**
 * How an account is named at registration.
 */
public class AccountType {

    /**
     * TEL: by a phone number, confirmed with a code sent to it; NAME: by a user name.
     */
    public enum Kind {
        TEL, NAME
    }
}
