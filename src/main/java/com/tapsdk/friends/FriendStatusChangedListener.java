/*
 * Events pushed to the game by the friends module. They cover the answer to an invitation link,
 * changes to friend requests, friends going online or offline, changes to rich presence, and the
 * state of the connection. The listener is registered on TDSFriendsCore, and since every method
 * runs on the main thread each should return quickly.
 */
package com.tapsdk.friends;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSRichPresence;
import com.tapsdk.friends.exceptions.TDSFriendError;

/**
 * What the game hears of its friends while online; every call comes on the main thread.
 */
public interface FriendStatusChangedListener {
    /**
     * The answer to an invitation link: a friend request sent to the player who shared it.
     */
    void onSendFriendRequestToSharer(boolean success, String roleName, TDSFriendError error);

    void onNewRequestComing(LCFriendshipRequest request);

    void onRequestAccepted(LCFriendshipRequest request);

    void onRequestDeclined(LCFriendshipRequest request);

    void onFriendAdd(TDSFriendInfo friendInfo);

    void onFriendOnline(String userId);

    void onFriendOffline(String userId);

    void onRichPresenceChanged(String userId, TDSRichPresence richPresence);

    void onConnected();

    void onDisconnected();

    void onConnectError(int code, String message);
}
