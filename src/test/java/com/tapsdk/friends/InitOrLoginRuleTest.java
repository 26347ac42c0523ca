/*
 * Checks that every friends call answers error code 9303 both before the SDK is initialised and
 * after it is initialised with nobody signed in. Each call is made with placeholder arguments
 * through Host's blocking helpers. A raw request sent before init is also shown to fail with code
 * -1.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;

import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.JsonWithHeadRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class InitOrLoginRuleTest {

    private static void assertEveryCallAnswersInitOrLoginError() {
        TDSFriendsCore core = TDSFriendsCore.getInstance();
        // The arguments are placeholders, and some are null or empty. Every call is expected to
        // answer 9303.
        List<Consumer<Callback>> calls = Arrays.asList(
                cb -> core.online(cb),
                cb -> core.addFriend("someone", cb),
                cb -> core.addFriendByShortCode("ABCDEF", null, cb),
                cb -> core.handleFriendRequest(null, null, null, cb),
                cb -> core.deleteFriend("someone", cb),
                cb -> core.checkFriendship("someone", cb),
                cb -> core.checkFriendshipByShortCode("ABCDEF", cb),
                cb -> core.setRichPresence("scene", "lobby", cb),
                cb -> core.setRichPresences(new HashMap<>(), cb),
                cb -> core.clearRichPresence("scene", cb),
                cb -> core.clearRichPresences(new ArrayList<>(), cb),
                cb -> core.searchUserByShortCode("ABCDEF", cb),
                cb -> core.generateFriendInvitationLink(cb),
                cb -> core.sendFriendInvitation(cb),
                cb -> core.followTapUser(null, cb),
                cb -> core.queryThirdPartyFriendList(new ThirdPartyFriendRequestConfig.Builder().build(), null, cb));
        for (Consumer<Callback> call : calls) {
            assertEquals(9303, Host.error(call).code);
        }
        // These calls take a ListCallback, so their outcome comes from Host.listOutcome and is
        // cast to TDSFriendError directly, not through Host.error.
        List<Consumer<ListCallback>> listCalls = Arrays.asList(
                cb -> core.queryFriendRequestList(1, 0, 10, cb),
                cb -> core.queryFriendList(0, 10, cb),
                cb -> core.searchUserByNickname("Lin", cb));
        for (Consumer<ListCallback> call : listCalls) {
            assertEquals(9303, ((TDSFriendError) Host.listOutcome(call)).code);
        }
    }

    @Test
    public void everyCallWithoutInitOrLoginAnswersInitOrLoginError() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // A direct request sent before init answers through its error handler with code -1 and a
        // message.
        new JsonWithHeadRequest("/friend/v1/rich-presence/config", response -> answer.set("ok"),
                (code, msg) -> answer.set(code + " " + msg)).execute();
        assertEquals("-1 sdk not init before send request", Host.await(answer));
        // The checks run first before init, then after init but before any login. Both times the
        // answer must be 9303.
        assertEveryCallAnswersInitOrLoginError();
        Host.init();
        assertEveryCallAnswersInitOrLoginError();
    }
}
