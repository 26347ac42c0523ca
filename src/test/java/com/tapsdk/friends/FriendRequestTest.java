/*
 * Pages an account's received requests by status and handles three of them in three different
 * ways. Accounts tap-1002 to tap-1004 each send a request to tap-1001, which then reads them back
 * by skip and limit and accepts, declines and deletes one each. The lists for each status and the
 * friendship checks then show where each request ended up.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;

import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCUser;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants.FriendRequestAction;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    /**
     * Runs the request query for the current user and answers its list, failing the test on an
     * error.
     */
    private static List<LCFriendshipRequest> requests(int status, int skip, int limit) {
        return Host.list(cb -> TDSFriendsCore.getInstance().queryFriendRequestList(status, skip, limit, cb));
    }

    /**
     * A request's "user" field is its sender, so this answers the requester's object id.
     */
    private static String requester(LCFriendshipRequest request) {
        return ((LCUser) request.get("user")).getObjectId();
    }

    @Test
    public void requestsArePagedByStatusAndHandledEachWay() throws Exception {
        TDSFriendsCore core = TDSFriendsCore.getInstance();
        Host.init();
        TDSUser me = Host.login("tap-1001");
        String[] requesters = new String[3];
        for (int i = 0; i < 3; i++) {
            // Accounts tap-1002, tap-1003 and tap-1004 sign in one by one, and requesters keeps
            // their ids in sending order.
            requesters[i] = Host.login("tap-100" + (i + 2)).getObjectId();
            Host.result(cb -> core.addFriend(me.getObjectId(), cb));
        }
        Host.login("tap-1001");
        // With skip 1 and limit 1 the page holds only the second request sent, so pages follow
        // sending order.
        assertEquals(requesters[1], requester(requests(LCFriendshipRequest.STATUS_PENDING, 1, 1).get(0)));
        // A skip of -5 still gives all three requests.
        List<LCFriendshipRequest> pending = requests(LCFriendshipRequest.STATUS_PENDING, -5, 10);
        assertEquals(3, pending.size());

        // Accepting may carry attributes, which are passed here as a map.
        assertEquals(true, Host.result(cb -> core.handleFriendRequest(FriendRequestAction.ACCEPT, pending.get(0),
                Collections.singletonMap("group", "raid"), cb)));
        assertEquals(true, Host.result(cb -> core.handleFriendRequest(FriendRequestAction.DECLINE, pending.get(1), null, cb)));
        assertEquals(true, Host.result(cb -> core.handleFriendRequest(FriendRequestAction.DELETE, pending.get(2), null, cb)));
        // A null request is turned down with code 9304.
        assertEquals(9304, Host.error(cb -> core.handleFriendRequest(FriendRequestAction.ACCEPT, null, null, cb)).code);

        // None of the handled requests are pending any longer. The accepted one and the declined
        // one are each listed under their new status.
        assertEquals(0, requests(LCFriendshipRequest.STATUS_PENDING, 0, 10).size());
        assertEquals(requesters[0], requester(requests(LCFriendshipRequest.STATUS_ACCEPTED, 0, 10).get(0)));
        assertEquals(requesters[1], requester(requests(LCFriendshipRequest.STATUS_DECLINED, 0, 10).get(0)));
        // Only accepting makes the sender a friend.
        assertEquals(true, Host.result(cb -> core.checkFriendship(requesters[0], cb)));
        assertEquals(false, Host.result(cb -> core.checkFriendship(requesters[1], cb)));
    }
}
