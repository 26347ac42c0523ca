/*
 * Checks that a friend request reaches its addressee whether it is sent by object id or by short
 * code. Three accounts sign in in turn through Host, and each call acts as whichever account
 * signed in last. The addressee then reads its pending requests and sees them in the order they
 * were sent, each with its attributes.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;

import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCUser;

import com.tapsdk.bootstrap.account.TDSUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    @Test
    public void requestsReachTheAddresseeByIdOrShortCode() throws Exception {
        TDSFriendsCore core = TDSFriendsCore.getInstance();
        Host.init();
        TDSUser addressee = Host.login("tap-1001");
        TDSUser byId = Host.login("tap-1002");
        // An empty user id is turned down with error code 9304.
        assertEquals(9304, Host.error(cb -> core.addFriend("", cb)).code);
        assertEquals(true, Host.result(cb -> core.addFriend(addressee.getObjectId(), cb)));
        assertEquals(true, Host.result(cb -> core.addFriend(addressee.getObjectId(),
                Collections.singletonMap("remark", "from the lobby"), cb)));
        TDSUser byCode = Host.login("tap-1003");
        // The short code is read from the addressee's "shortId" field, and the attributes are
        // passed as null.
        assertEquals(true, Host.result(cb -> core.addFriendByShortCode(addressee.get("shortId").toString(), null, cb)));
        // A short code that matches no user fails with a detail message instead of a code check.
        assertEquals("not found user", Host.error(cb -> core.addFriendByShortCode("UNKNWN", null, cb)).detailMessage);

        // Signing the addressee in again makes it the current user, so the query below lists the
        // requests it received.
        Host.login("tap-1001");
        List<LCFriendshipRequest> requests = Host.list(cb -> core.queryFriendRequestList(
                LCFriendshipRequest.STATUS_PENDING, 0, 10, cb));
        // There are three requests: two from byId, the plain one and then the one with a remark,
        // and one from byCode. The plain request carries an empty attributes map, not null.
        assertEquals(3, requests.size());
        assertEquals(byId.getObjectId(), ((LCUser) requests.get(0).get("user")).getObjectId());
        assertEquals(Collections.emptyMap(), requests.get(0).get("attributes"));
        assertEquals("from the lobby", ((Map<?, ?>) requests.get(1).get("attributes")).get("remark"));
        assertEquals(byCode.getObjectId(), ((LCUser) requests.get(2).get("user")).getObjectId());
    }
}
