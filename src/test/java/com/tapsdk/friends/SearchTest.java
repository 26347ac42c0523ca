/*
 * Checks the two user searches: by short code, which must match exactly, and by part of a
 * nickname. One account is signed in and then another, so the second account searches for the
 * first.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.entities.TDSFriendInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void usersAreFoundByExactShortCodeOrPartOfTheirNickname() throws Exception {
        TDSFriendsCore core = TDSFriendsCore.getInstance();
        Host.init();
        TDSUser lin = Host.login("tap-1001");
        // Switching the current user makes the searches below run from another account.
        Host.login("tap-1002");

        TDSFriendInfo found = Host.result(cb -> core.searchUserByShortCode(lin.get("shortId").toString(), cb));
        assertEquals(lin.getObjectId(), found.getUser().getObjectId());
        assertEquals("Lin Qing", found.getUser().get("nickname"));
        // Dropping the first character of the short code finds nobody, so only an exact match
        // counts.
        assertEquals("not found user", Host.error(cb -> core.searchUserByShortCode(
                lin.get("shortId").toString().substring(1), cb)).detailMessage);

        // A part of the nickname is enough to find the user, and a part that matches nobody
        // answers an empty list.
        List<TDSFriendInfo> byName = Host.list(cb -> core.searchUserByNickname("Qing", cb));
        assertEquals(1, byName.size());
        assertEquals(lin.getObjectId(), byName.get(0).getUser().getObjectId());
        assertEquals(0, Host.list(cb -> core.searchUserByNickname("Nobody", cb)).size());
    }
}
