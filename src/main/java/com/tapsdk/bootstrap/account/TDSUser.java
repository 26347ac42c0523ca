/*
 * Typed wrapper over LCUser, so the current user comes back as a TDSUser; currentUser is the same
 * call under another name.
 */
package com.tapsdk.bootstrap.account;

import cn.leancloud.LCUser;

/**
 * The game's signed-in player.
 */
public class TDSUser extends LCUser {
    public TDSUser() {
    }

    /**
     * The signed-in user, or null.
     */
    public static TDSUser getCurrentUser() {
        return getCurrentUser(TDSUser.class);
    }

    public static TDSUser currentUser() {
        return getCurrentUser();
    }
}
