/*
 * Stand-in for the user and friendship backend's client (cn.leancloud): one followee entry of a
 * user ("user" follows "followee"), with the attributes given when it was made.
 */
package cn.leancloud;

public class LCFriendship extends LCObject {
    public LCUser getFollowee() {
        return (LCUser) get("followee");
    }
}
