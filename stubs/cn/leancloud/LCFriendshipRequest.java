/*
 * Stand-in for the user and friendship backend's client (cn.leancloud): a friend request from
 * "user" to "friend", with its "attributes" and its "status".
 */
package cn.leancloud;

public class LCFriendshipRequest extends LCObject {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_ACCEPTED = 2;
    public static final int STATUS_DECLINED = 3;
}
