/*
 * Pairs a friend's user record with a rich presence map and an online flag, taken from a
 * TDSFriendRichState when one is given.
 */
package com.tapsdk.friends.entities;

import com.tapsdk.bootstrap.account.TDSUser;

public class TDSFriendInfo {
    private TDSUser user;
    private TDSRichPresence richPresence;
    private boolean online;

    /**
     * A null rich state leaves richPresence null and online false.
     */
    public TDSFriendInfo(TDSUser tdsUser, TDSFriendRichState tdsFriendRichState) {
        user = tdsUser;
        if (tdsFriendRichState != null) {
            richPresence = tdsFriendRichState.getTdsRichPresence();
            online = tdsFriendRichState.isOnline();
        }
    }

    public TDSFriendInfo(TDSUser tdsUser) {
        this(tdsUser, null);
    }

    /**
     * A null argument is ignored and keeps the previous presence and online values; a non-null one
     * replaces both.
     */
    public void setRichState(TDSFriendRichState tdsFriendRichState) {
        if (tdsFriendRichState != null) {
            richPresence = tdsFriendRichState.getTdsRichPresence();
            online = tdsFriendRichState.isOnline();
        }
    }

    public TDSUser getUser() {
        return user;
    }

    public TDSRichPresence getRichPresence() {
        return richPresence;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Changes only the online flag; the presence map stays as it was.
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public String toString() {
        return "TDSFriendInfo{" +
                "user=" + user +
                ", richPresence=" + richPresence +
                ", online=" + online +
                '}';
    }
}
