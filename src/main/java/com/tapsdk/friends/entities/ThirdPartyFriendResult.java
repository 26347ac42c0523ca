/*
 * Pairs one page of third-party friends with the cursor string returned alongside it, storing both
 * as given without checks.
 */
package com.tapsdk.friends.entities;

import java.util.List;

public class ThirdPartyFriendResult {
    private final List<ThirdPartyFriend> friendList;
    private final String cursor;

    public ThirdPartyFriendResult(List<ThirdPartyFriend> friendList, String cursor) {
        this.friendList = friendList;
        this.cursor = cursor;
    }

    public List<ThirdPartyFriend> getFriendList() {
        return friendList;
    }

    public String getCursor() {
        return cursor;
    }
}
