/*
 * Makes two accounts friends, then checks what a friend-list entry carries: the user, that user's
 * rich presence, and whether the user is online. The friend sends the request, sets a presence and
 * goes online as the current user. The other account then accepts the request and queries the
 * list. Friendship checks by id and by short code are compared before and after the friend is
 * deleted.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants.FriendRequestAction;
import com.tapsdk.friends.entities.TDSFriendInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    @Test
    public void friendsComeWithPresenceAndOnlineUntilDeleted() throws Exception {
        TDSFriendsCore core = TDSFriendsCore.getInstance();
        Host.init();
        TDSUser me = Host.login("tap-1001");
        TDSUser friend = Host.login("tap-1002");
        // friend is the current user here, so the request goes from friend to me.
        Host.result(cb -> core.addFriend(me.getObjectId(), cb));
        Host.result(cb -> core.setRichPresence("scene", "lobby", cb));
        Host.Events events = new Host.Events();
        core.registerFriendStatusChangedListener(events);
        // online() is called as friend, and that link stays open after the current user switches,
        // which is why isOnline() is true below.
        Host.result(cb -> core.online(cb));
        // the link opens after online() answers
        events.await("connected");

        Host.login("tap-1001");
        LCFriendshipRequest request = Host.<LCFriendshipRequest>list(cb -> core.queryFriendRequestList(
                LCFriendshipRequest.STATUS_PENDING, 0, 1, cb)).get(0);
        Host.result(cb -> core.handleFriendRequest(FriendRequestAction.ACCEPT, request, null, cb));

        List<TDSFriendInfo> friends = Host.list(cb -> core.queryFriendList(0, 10, cb));
        assertEquals(1, friends.size());
        assertEquals(friend.getObjectId(), friends.get(0).getUser().getObjectId());
        assertEquals("lobby", friends.get(0).getRichPresence().get("scene"));
        assertTrue(friends.get(0).isOnline());
        // Skipping one entry of a one-friend list gives an empty page.
        assertEquals(0, Host.list(cb -> core.queryFriendList(1, 10, cb)).size());

        assertEquals(true, Host.result(cb -> core.checkFriendship(friend.getObjectId(), cb)));
        assertEquals(true, Host.result(cb -> core.checkFriendshipByShortCode(friend.get("shortId").toString(), cb)));
        // An unknown short code answers false instead of an error.
        assertEquals(false, Host.result(cb -> core.checkFriendshipByShortCode("UNKNWN", cb)));

        // After the delete, the list is empty and checkFriendship answers false.
        assertEquals(true, Host.result(cb -> core.deleteFriend(friend.getObjectId(), cb)));
        assertEquals(0, Host.list(cb -> core.queryFriendList(0, 10, cb)).size());
        assertEquals(false, Host.result(cb -> core.checkFriendship(friend.getObjectId(), cb)));
    }
}
