/*
 * Constant tables shared across the friends SDK: event and error codes, HTTP header names, share
 * types, key names for friend change events, and the numeric mapping of friend request actions.
 */
package com.tapsdk.friends.constants;

public class Constants {

    public static class Event {
        public static final int INVITATION = 130001;
    }

    public static class NetLimit {
        public static final int REQUEST_LIMIT_TIME = 30;
    }

    public static class HttpHeadName {
        public static final String LANG = "lang";

        public static final String CLIENT = "X-LC-Id";
        public static final String CLIENT_KEY = "X-LC-Key";
        public static final String SESSION = "X-LC-Session";
    }

    public static class SDK_INFO {
        public static final String SDK_NAME = "TDSFriendsSDK";
        public static final String SDK_VERSION = "3.4.0";
    }

    /**
     * Codes are grouped by range: 0–2 friend requests, 10–11 friend list, 15–16 black list, 20–21
     * online state, 31 rich presence, 100–102 socket connection state. TDSFriendMessage stores
     * these as its type.
     */
    public static class FriendChangeEvent {
        public static final int FRIEND_REQUEST_NEW = 0;
        public static final int FRIEND_REQUEST_DECLINE = 1;
        public static final int FRIEND_REQUEST_ACCEPT = 2;
        public static final int FRIEND_ADD = 10;
        public static final int FRIEND_DELETE = 11;
        public static final int BLACK_ADD = 15;
        public static final int BLACK_DELETE = 16;

        //friend online state change
        public static final int ONLINE = 20;
        public static final int OFFLINE = 21;

        //rich presence change
        public static final int RICH_PRESENCE_CHANGE = 31;

        //connection state
        public static final int CONNECTED = 100;
        public static final int CONNECT_ERROR = 101;
        public static final int DISCONNECTED = 102;

        public static final String FRIEND_KEY = "friend";
        public static final String REQUEST_KEY = "request";
        public static final String USER_ID_KEY = "objectId";
        public static final String RICH_PRESENCE_KEY = "richPresence";
    }

    public static class ShareType {
        //邀请好友
        public static final String INVITE = "invitation";
    }

    public static class COMMON_ERROR_CODE {
        //系统发生异常，稍后重试
        public static final int OTHER = 999;
        //未调用 SDK 初始化
        public static final int UNINITIALIZED = 9303;
        //参数或格式错误
        public static final int INVALID_PARAM = 9304;
        //请求过快触发限流
        public static final int RATE_LIMITED = 503;
    }

    /**
     * Each action carries a fixed integer: DECLINE 0, ACCEPT 1, DELETE 2.
     */
    public enum FriendRequestAction {
        DECLINE(0),
        ACCEPT(1),
        DELETE(2);

        public int value;

        FriendRequestAction(int value) {
            this.value = value;
        }

        /**
         * Reverse of value: for example, 1 gives ACCEPT. Any number outside 0–2 gives null, so
         * callers have to handle a null result.
         */
        public static FriendRequestAction convertValue(int value) {
            switch (value) {
                case 0:
                    return DECLINE;
                case 1:
                    return ACCEPT;
                case 2:
                    return DELETE;
                default:
                    return null;
            }
        }
    }
}
