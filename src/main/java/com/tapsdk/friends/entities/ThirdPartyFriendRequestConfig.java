/*
 * Describes a third-party friend query: the platform, how many entries to fetch per page, and
 * whether a cached result may be served. Instances come only from Builder, whose defaults are the
 * TapTap platform, 50 per page and CACHE_ELSE_NETWORK.
 */
package com.tapsdk.friends.entities;

public class ThirdPartyFriendRequestConfig {
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_LINE = "line";
    public static final String PLATFORM_TWITTER = "twitter";
    public static final String PLATFORM_TAPTAP = "taptap";

    private final String platform;
    private int pageSize;
    private final CachePolicy cachePolicy;

    public enum CachePolicy {
        // 从网络获取
        ONLY_NETWORK,
        // 如果有缓存优先读取缓存
        CACHE_ELSE_NETWORK
    }

    private ThirdPartyFriendRequestConfig(String platform, int pageSize, CachePolicy cachePolicy) {
        this.platform = platform;
        this.cachePolicy = cachePolicy;
        // Page size is capped at 500, and only positive values are stored; for example 800 becomes
        // 500, while 0 or -5 leave the field at its default of 0.
        if (pageSize > 500) {
            pageSize = 500;
        }
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getPlatform() {
        return platform;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public static class Builder{
        private int pageSize = 50;
        private String platform = PLATFORM_TAPTAP;
        private CachePolicy cachePolicy = CachePolicy.CACHE_ELSE_NETWORK;

        /**
         * The string is stored unchecked, so any value reaches the config, not only the PLATFORM_
         * constants.
         */
        public Builder platform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder pageSize(int size){
            this.pageSize = size;
            return this;
        }

        public Builder cachePolicy(CachePolicy cachePolicy){
            this.cachePolicy = cachePolicy;
            return this;
        }

        public ThirdPartyFriendRequestConfig build(){
            return new ThirdPartyFriendRequestConfig(platform, pageSize, cachePolicy);
        }
    }
}
