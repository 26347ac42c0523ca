package com.tapsdk.friends.constants;

public enum ServerApi {
    /**
     * A host suffix, not a full URL; paths ending in "=" expect the query value appended directly.
     */
    BASE_URL(".cloud.tds1.example"),

    //rich presence config
    RICH_CONFIG("/friend/v1/rich-presence/config"),

    //set self rich presence value
    SET_RICH("/friend/v1/rich-presence/users/me"),

    QUERY_RICH("/friend/v1/rich-presence/users?ids="),

    //关注他人
    FOLLOW_TAP("/friend/v1/follow"),
    //第三方平台好友
    QUERY_THIRD_PARTY_FRIENDS("/friend/v1/list?platform="),
    ;

    public String url;

    ServerApi(String url) {
        this.url = url;
    }
}
