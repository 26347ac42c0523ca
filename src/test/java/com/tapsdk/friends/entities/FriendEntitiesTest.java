/*
 * Checks how the friends entities read hand-built JSON, with no server involved. TDSFriendMessage
 * takes its type from the header path and its user and value from the body. NetResponse splits
 * success from error fields, and GameRichPresenceConfig decides whether it is usable.
 * TDSRichPresence and TDSFriendRichState turn JSON into string values and per-user states.
 */
package com.tapsdk.friends.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapsdk.friends.constants.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendEntitiesTest {

    /**
     * Builds {"header":{"path":path},"body":body}; body is pasted in as raw JSON text, so it must
     * be an object literal, not a quoted string.
     */
    private static TDSFriendMessage message(String path, String body) {
        return TDSFriendMessage.parseMessage("{\"header\":{\"path\":\"" + path + "\"},\"body\":" + body + "}");
    }

    @Test
    public void friendMessageTypesFollowTheirPaths() {
        String request = "{\"userId\":\"u1\",\"requestId\":\"r1\"}";
        // apply, refund and accept under /request give types 0, 1 and 2, and for these the value
        // is the requestId.
        assertEquals(0, message("/request/apply", request).getType());
        assertEquals(1, message("/request/refund", request).getType());
        TDSFriendMessage accepted = message("/request/accept", request);
        assertEquals(2, accepted.getType());
        assertEquals("u1", accepted.getUserId());
        assertEquals("r1", accepted.getValue());

        TDSFriendMessage online = message("/friend/online", "{\"userId\":\"u2\",\"online\":false}");
        assertEquals(Constants.FriendChangeEvent.ONLINE, online.getType());
        assertEquals(false, online.getValue());
        assertEquals(Constants.FriendChangeEvent.RICH_PRESENCE_CHANGE,
                message("/rich_presence/update", "{\"userId\":\"u3\"}").getType());
    }

    @Test
    public void malformedFriendMessagesStayUntyped() {
        // A path with no operation after /request is left at type -1.
        assertEquals(-1, message("/request", "{\"userId\":\"u1\",\"requestId\":\"r1\"}").getType());
        // An unknown operation stays untyped, yet the body is still read, so the requestId shows
        // up as the value.
        TDSFriendMessage unknownOperation = message("/request/cancel", "{\"userId\":\"u1\",\"requestId\":\"r1\"}");
        assertEquals(-1, unknownOperation.getType());
        assertEquals("r1", unknownOperation.getValue());
        assertEquals(-1, message("/friend/online", "{\"userId\":\"u2\"}").getType());
        // Text that is not JSON, or is empty, still yields a message, untyped and with no user id.
        assertEquals(-1, TDSFriendMessage.parseMessage("not json").getType());
        assertNull(TDSFriendMessage.parseMessage("").getUserId());
    }

    @Test
    public void connectErrorMessageCarriesCodeAndText() throws Exception {
        // A null message is reported as "unknown"; the value is JSON text holding error_code and
        // error_msg.
        TDSFriendMessage error = TDSFriendMessage.createConnectErrorMessage(401, null);
        assertEquals(Constants.FriendChangeEvent.CONNECT_ERROR, error.getType());
        JSONObject value = new JSONObject(error.getValue().toString());
        assertEquals(401, value.getInt("error_code"));
        assertEquals("unknown", value.getString("error_msg"));
    }

    @Test
    public void netResponseReadsErrorsAndResults() throws Exception {
        // A response with an error field is a failure carrying its code and error text, and it has
        // no data array.
        NetResponse failed = new NetResponse(new JSONObject("{\"code\":403,\"error\":\"forbidden\"}"), true);
        assertFalse(failed.isSuccess());
        assertEquals(403, failed.getErrorCode());
        assertEquals("forbidden", failed.getMessage());
        assertNull(failed.getDataArray());

        NetResponse results = new NetResponse(new JSONObject("{\"results\":[1,2]}"), true);
        assertTrue(results.isSuccess());
        assertEquals(2, results.getDataArray().length());
        NetResponse noResults = new NetResponse(new JSONObject("{}"), true);
        assertTrue(noResults.isSuccess());
        assertNull(noResults.getDataArray());

        // With no JSON at all the response fails with code -1 and the message "unknown".
        NetResponse none = new NetResponse(null);
        assertFalse(none.isSuccess());
        assertEquals(-1, none.getErrorCode());
        assertEquals("unknown", none.getMessage());
    }

    @Test
    public void gameConfigIsValidWhenDisabledOrGivenAUrl() throws Exception {
        // enabled 0 is valid without a URL, while enabled 1 needs webSocketUrl; with enabled
        // missing and a URL given, the WebSocket counts as enabled; a null JSON is invalid.
        assertTrue(new GameRichPresenceConfig(new JSONObject("{\"enabled\":0}")).isValid());
        assertFalse(new GameRichPresenceConfig(new JSONObject("{\"enabled\":1}")).isValid());
        GameRichPresenceConfig defaulted = new GameRichPresenceConfig(new JSONObject("{\"webSocketUrl\":\"ws://h/\"}"));
        assertTrue(defaulted.isValid());
        assertTrue(defaulted.enableWS());
        assertFalse(new GameRichPresenceConfig(null).isValid());
    }

    @Test
    public void richPresenceFromJsonHoldsStrings() throws Exception {
        TDSRichPresence presence = new TDSRichPresence(new JSONObject("{\"score\":42,\"scene\":\"lobby\",\"party\":{\"size\":2}}"));
        // Every value is kept as a string: 42 becomes "42", and a nested object becomes a map's
        // toString, "{size=2}", not JSON text.
        assertEquals("42", presence.get("score"));
        assertEquals("lobby", presence.get("scene"));
        assertEquals("{size=2}", presence.get("party"));

        java.util.List<TDSFriendRichState> states = TDSFriendRichState.parseRichState(new org.json.JSONArray(
                "[{\"online\":true,\"richPresence\":{\"scene\":\"match\"}},{\"online\":true}]"));
        assertTrue(states.get(0).isOnline());
        assertEquals("match", states.get(0).getTdsRichPresence().get("scene"));
        // The second state has no richPresence, so its place in the list holds null rather than
        // being removed.
        assertNull(states.get(1));
    }
}
