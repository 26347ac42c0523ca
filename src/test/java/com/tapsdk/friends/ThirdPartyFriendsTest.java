package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.ThirdPartyFriend;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig.CachePolicy;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyFriendsTest {
    private final TDSFriendsCore core = TDSFriendsCore.getInstance();

    /**
     * One page of at most two friends under the given policy, starting at the cursor (null for the
     * first page); Host.result waits for the callback's answer.
     */
    private ThirdPartyFriendResult page(CachePolicy policy, String cursor) {
        ThirdPartyFriendRequestConfig config = new ThirdPartyFriendRequestConfig.Builder()
                .pageSize(2).cachePolicy(policy).build();
        return Host.result(cb -> core.queryThirdPartyFriendList(config, cursor, cb));
    }

    @Test
    public void tapTapFriendsComeInPagesFromTheCacheOrTheServer() throws Exception {
        Host.init();
        TDSUser zhou = Host.login("tap-1002");
        // tap-1001 signs in last, so it is the user whose friends are listed, and tap-1002 has
        // already made its game account by then.
        Host.login("tap-1001");

        ThirdPartyFriendResult first = page(CachePolicy.CACHE_ELSE_NETWORK, null);
        List<ThirdPartyFriend> friends = first.getFriendList();
        assertEquals(2, friends.size());
        assertEquals("Zhou Mu", friends.get(0).getUserName());
        assertEquals(zhou.getObjectId(), friends.get(0).getTdsFriendInfo().getUser().getObjectId());
        assertEquals("Ada Stone", friends.get(1).getUserName());
        assertNull("not signed in to this game", friends.get(1).getTdsFriendInfo());

        ThirdPartyFriendResult second = page(CachePolicy.CACHE_ELSE_NETWORK, first.getCursor());
        assertEquals("tap-1004", second.getFriendList().get(0).getUserId());
        // A null cursor marks the last page.
        assertNull(second.getCursor());

        // Ben signs in elsewhere: the cached page still says otherwise until the server is asked
        Store.get().signIn("tap-1004", "Ben Hale", "");
        // Same config and cursor as the earlier call, so the cached page, stored before Ben signed
        // in, comes back unchanged.
        assertNull(page(CachePolicy.CACHE_ELSE_NETWORK, first.getCursor()).getFriendList().get(0).getTdsFriendInfo());
        TDSFriendInfo ben = page(CachePolicy.ONLY_NETWORK, first.getCursor()).getFriendList().get(0).getTdsFriendInfo();
        assertEquals("Ben Hale", ben.getUser().get("nickname"));

        assertEquals(true, Host.result(cb -> core.followTapUser(ben.getUser(), cb)));
        List<TDSFriendInfo> following = Host.list(cb -> core.queryFriendList(0, 10, cb));
        assertEquals(ben.getUser().getObjectId(), following.get(0).getUser().getObjectId());
        // A TDSUser without an objectId is refused with code 9304.
        assertEquals(9304, Host.error(cb -> core.followTapUser(new TDSUser(), cb)).code);
    }
}
