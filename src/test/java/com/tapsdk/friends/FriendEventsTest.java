/*
 * Follows one account's status listener through every kind of friend event while that account's
 * link stays open. Other accounts sign in on the same device and act on their requests, and the
 * friend connects a second socket with its own session. Signing in again then ends the first link,
 * and the listener is removed at the end. Host.Events.await takes each event out of the list as it
 * is matched, so any event that is never awaited fails the final empty check.
 */
package com.tapsdk.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.leancloud.LCFriendshipRequest;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants.FriendRequestAction;

import java.net.URI;
import java.util.Collections;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FriendEventsTest {
    private final TDSFriendsCore core = TDSFriendsCore.getInstance();

    /**
     * Handles the current user's oldest pending request (limit 1), failing the test if the call
     * answers an error.
     */
    private void handleFirstPending(FriendRequestAction action) {
        LCFriendshipRequest request = Host.<LCFriendshipRequest>list(cb -> core.queryFriendRequestList(
                LCFriendshipRequest.STATUS_PENDING, 0, 1, cb)).get(0);
        Host.result(cb -> core.handleFriendRequest(action, request, null, cb));
    }

    @Test
    public void theListenerHearsEachFriendEvent() throws Exception {
        Host.init();
        TDSUser bea = Host.login("tap-1002");
        TDSUser cai = Host.login("tap-1003");
        // Signing in as me last makes me the current user, so both requests below are sent by me.
        TDSUser me = Host.login("tap-1001");
        Host.result(cb -> core.addFriend(bea.getObjectId(), cb));
        Host.result(cb -> core.addFriend(cai.getObjectId(), cb));
        Host.Events events = new Host.Events();
        // The listener is registered before online() so that the "connected" event is recorded.
        core.registerFriendStatusChangedListener(events);
        Host.result(cb -> core.online(cb));
        events.await("connected");

        // my link stays open while the others act on this device
        TDSUser beaNow = Host.login("tap-1002");
        handleFirstPending(FriendRequestAction.ACCEPT);
        // The detail is the request's sender, so me's id appears even though bea is the one who
        // accepted.
        assertEquals("accepted " + me.getObjectId(), events.await("accepted"));
        // Accepting also raises a friend-added event naming the new friend.
        assertEquals("friend " + bea.getObjectId(), events.await("friend"));
        Host.login("tap-1003");
        handleFirstPending(FriendRequestAction.DECLINE);
        assertEquals("declined " + me.getObjectId(), events.await("declined"));
        // cai now sends me a fresh request, which the listener reports as "new" with cai as the
        // sender.
        Host.result(cb -> core.addFriend(me.getObjectId(), Collections.singletonMap("via", "search"), cb));
        assertEquals("new " + cai.getObjectId(), events.await("new"));

        // the friend's own device: a second link with the friend's session
        WebSocketClient beaDevice = new WebSocketClient(new URI(GameServer.shared().webSocketUrl()),
                Collections.singletonMap("X-LC-Session", beaNow.getSessionToken())) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        assertTrue(beaDevice.connectBlocking());
        // A socket opened with bea's session is enough for me's listener to see bea as online, and
        // closing it reports bea as offline.
        assertEquals("online " + bea.getObjectId(), events.await("online"));
        beaDevice.closeBlocking();
        assertEquals("offline " + bea.getObjectId(), events.await("offline"));

        Host.login("tap-1002");
        Host.result(cb -> core.setRichPresence("scene", "raid", cb));
        // The detail uses the rich presence's string form, here {scene=raid}.
        assertEquals("presence " + bea.getObjectId() + " {scene=raid}", events.await("presence"));

        // signing in again ends the session my link was opened with
        Host.login("tap-1001");
        // The connect error carries code 401, and its message is checked for the session-ended
        // text.
        assertTrue(events.await("error 401").contains("401 session ended"));
        // Going online again with the new session makes the listener report connected once more.
        Host.result(cb -> core.online(cb));
        events.await("connected");
        core.offline();
        events.await("disconnected");

        // After the listener is removed, online() and offline() must record nothing. The sleep and
        // the main-looper idle let any late callback arrive before seen is checked.
        core.removeFriendStatusChangedListener();
        Host.result(cb -> core.online(cb));
        core.offline();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", events.seen.toString());
    }
}
