/*
 * Checks that ThirdPartyFriendCache finds a page only under the same request config and cursor it
 * was stored with, and loses every page once the signed-in user changes.
 */
package com.tapsdk.friends.dao;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyFriendCacheTest {

    private static void signIn(String tapId) {
        TDSUser.signIn(TDSUser.class, tapId, tapId, "").blockingFirst();
    }

    @Test
    public void pagesLastOnlyAsLongAsTheirSession() {
        ThirdPartyFriendCache cache = ThirdPartyFriendCache.getInstance();
        ThirdPartyFriendRequestConfig config = new ThirdPartyFriendRequestConfig.Builder().pageSize(20).build();
        ThirdPartyFriendResult page = new ThirdPartyFriendResult(new ArrayList<>(), "next");

        signIn("tap-1001");
        cache.putData(config, "first_page20", page);
        assertSame(page, cache.getFriendList(config, "first_page20"));
        // A page size of 10 instead of 20 is another key, so nothing is found.
        assertNull(cache.getFriendList(new ThirdPartyFriendRequestConfig.Builder().pageSize(10).build(), "first_page20"));
        assertNull(cache.getFriendList(config, ""));

        signIn("tap-1002");
        assertNull(cache.getFriendList(config, "first_page20"));
        signIn("tap-1001");
        // Switching back does not restore the page: it was dropped, not kept apart per user.
        assertNull("a session change empties the cache", cache.getFriendList(config, "first_page20"));
    }
}
