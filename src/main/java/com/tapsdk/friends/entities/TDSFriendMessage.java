/*
 * Models one friend event as an integer type from FriendChangeEvent, a user id and a type-specific
 * value. The String constructor (also reached through parseMessage) parses socket text. The header
 * path picks the relation and the operation, and the body supplies the user id and the value. The
 * factory methods build local connection-state events; for connect errors the value is an error
 * JSON string.
 */
package com.tapsdk.friends.entities;

import android.text.TextUtils;

import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TDSFriendMessage {

    private final String TYPE_CREATE = "apply";
    private final String TYPE_ACCEPT = "accept";
    private final String TYPE_DECLINE = "refund";
    private final String TYPE_ONLINE = "online";
    private final String TYPE_UPDATE = "update";

    private final String RELATION_REQUEST = "request";
    private final String RELATION_FRIEND = "friend";
    private final String RELATION_RICH_PRESENCE = "rich_presence";

    /**
     * Stays -1 when the message is empty, fails to parse, or has a path no case matches, so -1
     * means no recognized event.
     */
    private int type = -1;
    private String userId;
    private Object value;

    /**
     * Locally built events get an empty user id rather than null.
     */
    public TDSFriendMessage(int type) {
        super();
        this.type = type;
        userId = "";
    }

    public TDSFriendMessage(int type, String msg) {
        super();
        this.type = type;
        this.value = msg;
        userId = "";
    }

    public TDSFriendMessage(String message) {
        super();
        // An empty message leaves type -1 and userId null.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject header = jsonObject.getJSONObject("header");
            String path = header.getString("path");
            JSONObject body = jsonObject.getJSONObject("body");
            // Read before the path is split; a body without "userId" throws into the catch below.
            userId = body.getString("userId");

            // path has the form "/<relation>/<operation>"
            int relation_start_pos = path.indexOf("/");
            // Example "/request/apply": the start is 0 and the end is 8, so relation is "request"
            // and operation is "apply". A path without a second slash gives an end of -1, which
            // makes substring throw into the catch.
            int relation_end_pos = path.indexOf("/", relation_start_pos + 1);
            String relation = path.substring(relation_start_pos + 1, relation_end_pos);
            String operation = path.substring(relation_end_pos + 1);

            // A relation that matches no case leaves type -1 with userId already set.
            switch (relation) {
                case RELATION_REQUEST:
                    // Read before the operation is checked, so an unknown request operation still
                    // sets value while type stays -1.
                    value = body.getString("requestId");
                    switch (operation) {
                        case TYPE_CREATE:
                            type = Constants.FriendChangeEvent.FRIEND_REQUEST_NEW;
                            break;
                        case TYPE_DECLINE:
                            type = Constants.FriendChangeEvent.FRIEND_REQUEST_DECLINE;
                            break;
                        case TYPE_ACCEPT:
                            type = Constants.FriendChangeEvent.FRIEND_REQUEST_ACCEPT;
                            break;
                        default:
                    }
                    break;
                case RELATION_FRIEND:
                    switch (operation) {
                        case TYPE_ONLINE:
                            // The value is a Boolean telling the direction; this parser only ever
                            // sets ONLINE and never OFFLINE.
                            value = body.getBoolean("online");
                            type = Constants.FriendChangeEvent.ONLINE;
                            break;
                        default:
                    }
                    break;
                case RELATION_RICH_PRESENCE:
                    switch (operation) {
                        case TYPE_UPDATE:
                            // Rich presence updates carry no value, only the user id.
                            type = Constants.FriendChangeEvent.RICH_PRESENCE_CHANGE;
                            break;
                        default:
                    }
                    break;
            }

        } catch (Exception e) {
            // Fields set before the failure keep their values; for example, userId can be filled
            // while type remains -1.
            LogUtil.logd("WebSocketMessage parse error : " +
                    "invalid webSocket message = " + message +
                    " error = " + e.getMessage());
        }

    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "WebSocketMessage type = " + type;
    }

    public static TDSFriendMessage parseMessage(String message) {
        return new TDSFriendMessage(message);
    }

    public static TDSFriendMessage createConnectedMessage() {
        return new TDSFriendMessage(Constants.FriendChangeEvent.CONNECTED);
    }

    public static TDSFriendMessage createDisconnectedMessage() {
        return new TDSFriendMessage(Constants.FriendChangeEvent.DISCONNECTED);
    }

    public static TDSFriendMessage createConnectErrorMessage(int errorCode, String errorMsg) {
        JSONObject errorObject = new JSONObject();
        if (errorMsg == null) {
            errorMsg = "unknown";
        }
        try {
            errorObject.put("error_code", errorCode);
            errorObject.put("error_msg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The value is a JSON string holding error_code and error_msg; a null message is stored as
        // "unknown".
        return new TDSFriendMessage(Constants.FriendChangeEvent.CONNECT_ERROR, errorObject.toString());
    }
}
