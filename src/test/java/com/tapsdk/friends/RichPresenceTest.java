/*
 * Checks rich presence writes against a 30-second limit. One write succeeds, and the writes that
 * follow within 30 seconds fail with code 503. After the wait, the next write also carries the
 * keys from the writes that were turned down. Presence is read back by searching for the user by
 * short code.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.entities.TDSRichPresence;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichPresenceTest {

    /**
     * Reads a user's presence from a short-code search, which answers a TDSFriendInfo.
     */
    private static TDSRichPresence presence(TDSUser user) {
        return Host.<com.tapsdk.friends.entities.TDSFriendInfo>result(cb -> TDSFriendsCore.getInstance()
                .searchUserByShortCode(user.get("shortId").toString(), cb)).getRichPresence();
    }

    @Test
    public void aWriteWithin30SecondsIsRateLimitedAndItsKeysGoWithTheNext() throws Exception {
        TDSFriendsCore core = TDSFriendsCore.getInstance();
        Host.init();
        TDSUser me = Host.login("tap-1001");
        assertEquals(true, Host.result(cb -> core.setRichPresence("scene", "lobby", cb)));
        assertEquals("lobby", presence(me).get("scene"));

        long start = System.currentTimeMillis();
        // Set and clear calls that come within 30 seconds of the first write both fail with code
        // 503.
        assertEquals(503, Host.error(cb -> core.setRichPresences(Collections.singletonMap("mode", "ranked"), cb)).code);
        assertEquals(503, Host.error(cb -> core.clearRichPresences(Arrays.asList("scene"), cb)).code);
        // The key from the rejected set is not stored yet.
        assertNull(presence(me).get("mode"));

        // Sleeps out whatever remains of the 30 seconds counted from start. Math.max keeps the
        // sleep from going negative.
        Thread.sleep(Math.max(0, 30_000 - (System.currentTimeMillis() - start)));
        assertEquals(true, Host.result(cb -> core.clearRichPresence("level", cb)));
        TDSRichPresence presence = presence(me);
        // Clearing "level" also applies the earlier rejected changes: mode is now ranked and scene
        // is cleared.
        assertEquals("ranked", presence.get("mode"));
        assertNull(presence.get("scene"));
    }
}
