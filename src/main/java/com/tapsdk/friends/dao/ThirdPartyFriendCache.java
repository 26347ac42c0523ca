/*
 * In-memory LRU cache of third-party friend list pages, keyed by platform, page cursor and page
 * size, and bound to the session token of the user who stored them. putData records the current
 * token and evicts everything when the token has changed. getFriendList returns a page only while
 * the recorded token matches the current user's, and clears the cache when it does not. Before the
 * first successful put, reads always return null.
 */
package com.tapsdk.friends.dao;

import android.text.TextUtils;
import android.util.LruCache;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.utils.LogUtil;

public class ThirdPartyFriendCache {

    /**
     * Holds at most 20 pages; putting a 21st drops the least recently used one.
     */
    private final LruCache<String, ThirdPartyFriendResult> friendListCache;
    /**
     * Static and volatile; stays null until the first put made with a non-empty session token, and
     * afterwards changes only in putData.
     */
    private static volatile String currentSession;

    private ThirdPartyFriendCache() {
        friendListCache = new LruCache<>(20);
    }

    /**
     * Returns null for a null config, an empty cursor, no recorded session, a session mismatch or
     * a cache miss.
     */
    public ThirdPartyFriendResult getFriendList(ThirdPartyFriendRequestConfig config, String nextCursor) {
        if (config == null || TextUtils.isEmpty(nextCursor)) {
            return null;
        }

        if (currentSession != null && currentSession.length() > 0) {
            TDSUser currentUser = TDSUser.getCurrentUser();
            String session = currentUser == null ? null : currentUser.getSessionToken();
            // Also true when no user is logged in, because the session then is null.
            // currentSession is not updated here, so later reads under the new token keep missing
            // until putData stores a page under it.
            if (!currentSession.equals(session)) {
                LogUtil.logd(" thirdPartyFriend cache session change so clear");
                friendListCache.evictAll();
                return null;
            }
            String cacheKey = getCacheKey(config.getPlatform(), nextCursor, config.getPageSize());
            // LruCache.get counts as a use, so these lookups move the entry to most recently used.
            if (friendListCache.get(cacheKey) != null) {
                ThirdPartyFriendResult result = friendListCache.get(cacheKey);
                LogUtil.logd("get cache platform = " + config.getPlatform() +
                        " cacheKey = " + cacheKey +
                        " dataSize = " + result.getFriendList().size() +
                        " nextCursor = " + result.getCursor());
            }
            return friendListCache.get(cacheKey);
        }
        return null;
    }

    public void putData(ThirdPartyFriendRequestConfig config, String nextCursor,
                        ThirdPartyFriendResult result) {
        // Puts are skipped for a null config, a logged-out user, an empty platform, an empty
        // cursor, a null result or an empty session token, so every stored page belongs to a
        // non-empty session.
        if (config == null || TDSUser.getCurrentUser() == null) {
            return;
        }

        if (TextUtils.isEmpty(config.getPlatform()) || TextUtils.isEmpty(nextCursor) || result == null) {
            return;
        }

        String session = TDSUser.getCurrentUser().getSessionToken();
        if (TextUtils.isEmpty(session)) {
            return;
        }
        if (currentSession != null && currentSession.length() > 0) {
            if (!currentSession.equals(session)) {
                friendListCache.evictAll();
                currentSession = session;
                LogUtil.logd(" thirdPartyFriend cache session change so clear");
            }
        } else {
            currentSession = session;
        }

        String cacheKey = getCacheKey(config.getPlatform(), nextCursor, config.getPageSize());
        friendListCache.put(cacheKey, result);
        LogUtil.logd("put cache platform = " + config.getPlatform() +
                " cacheKey = " + cacheKey +
                " dataSize = " + result.getFriendList().size() +
                " nextCursor = " + result.getCursor());
    }

    public void clearCache() {
        friendListCache.evictAll();
    }

    private String getCacheKey(String platform, String nextCursor, int pageSize) {
        // Example: platform "p", cursor "c1" and page size 20 give "p_c1_20"; the same cursor with
        // size 50 is a separate entry.
        return platform + "_" + nextCursor + "_" + pageSize;
    }

    public static ThirdPartyFriendCache getInstance() {
        return Single.instance.cache;
    }

    /**
     * Enum holder that creates the single cache the first time getInstance is called.
     */
    enum Single {
        instance;

        ThirdPartyFriendCache cache;

        Single() {
            cache = new ThirdPartyFriendCache();
        }
    }
}
