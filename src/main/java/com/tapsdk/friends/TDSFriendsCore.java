/*
 * Acts as the single entry point for a friends feature built on the LeanCloud friendship API and
 * several friends services. After `init`, almost every public call first checks that the module is
 * initialised and a user is logged in. It then either runs an RxJava-backed LeanCloud request or
 * hands off to a service, and reports the outcome through the caller's optional `Callback` or
 * `ListCallback`. Shared state is the init flag, the `TapConfig`, the share link, the cached
 * rich-presence game config and a map of share events. That map holds events that arrive before
 * the module is ready; `online` replays them once the game config has loaded.
 */
package com.tapsdk.friends;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCFriendship;
import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.json.JSONObject;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.dao.ThirdPartyFriendCache;
import com.tapsdk.friends.entities.GameRichPresenceConfig;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.NetUtil;
import com.tapsdk.friends.service.ConfigService;
import com.tapsdk.friends.service.HandleMessageService;
import com.tapsdk.friends.service.RichStateService;
import com.tapsdk.friends.service.SearchFriendService;
import com.tapsdk.friends.service.TDSFriendWSService;
import com.tapsdk.friends.service.ThirdPartyFriendService;
import com.tapsdk.friends.utils.LogUtil;
import com.tapsdk.friends.utils.ShareUtil;
import com.tds.common.entities.TapConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each public operation fails fast through the callback with `initOrLoginError` when init or login
 * is missing. A null callback is accepted everywhere and just means the result is dropped.
 */
public class TDSFriendsCore {

    /**
     * Enum-based singleton: the JVM creates the enum constant, and so the one `TDSFriendsCore`,
     * lazily and exactly once on first access, with thread-safe class initialisation.
     */
    private enum Singleton {
        INSTANCE;
        private final TDSFriendsCore instance;

        Singleton() {
            instance = new TDSFriendsCore();
        }
    }

    /**
     * Returns the same instance on every call; there is no other way to construct the class
     * because the constructor is private.
     */
    public static TDSFriendsCore getInstance() {
        return TDSFriendsCore.Singleton.INSTANCE.instance;
    }

    /**
     * Volatile, so a flag set by `init` on one thread is seen by callbacks or callers on other
     * threads; `checkInitAndLoginState` reads it before any request is made.
     */
    private volatile boolean hasInit = false;

    private TapConfig tapConfig;
    /**
     * Base link used by `generateFriendInvitationLink`; invitation links cannot be produced while
     * it is null or empty.
     */
    private String shareLink;
    /**
     * Fetched through `ConfigService`; `getGameConfig` reuses it only while `isValid()` is true,
     * and `online` reads its websocket flag and URL.
     */
    private GameRichPresenceConfig gameRichPresenceConfig;

    /**
     * Keyed by event name, so a second pending message with the same event replaces the first
     * before it is replayed; filled by `dispatchShareMessage` and drained by `online`.
     */
    private Map<String, Map<String, String>> shareMessageCache = new HashMap<>();

    private TDSFriendsCore() {

    }

    /**
     * Only the first call takes effect; later calls return at once, even with a different activity
     * or config.
     */
    public void init(Activity activity, TapConfig tapConfig) {
        if (hasInit) {
            return;
        }
        // The config is stored before the network layer is set up so `getTapConfig` returns it as
        // soon as init has begun.
        this.tapConfig = tapConfig;
        TDSFriendsPlatform.getInstance().setActivity(activity);
        // Uses the activity's Application rather than the activity for network setup, while the
        // activity itself is kept by `TDSFriendsPlatform` for UI work such as the share chooser.
        NetUtil.initSkyNet(activity.getApplication(), tapConfig);
        hasInit = true;
        // Prefetches the game config with no callback so a later `online` can usually skip the
        // network fetch; a failure here is silent and `online` simply fetches again.
        getGameConfig(null);
    }

    /**
     * TDSFriendsCore 上线功能
     * 目前上线标示仅用于判断是否连接Web Socket Session
     *
     * @param callback 回调
     */
    public void online(Callback<Boolean> callback) {
        // Login alone is not enough: `init` must have run too, because the check returns false
        // while `hasInit` is false.
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }
        // Reuses the cached config when it is valid; otherwise waits for `ConfigService`. On
        // failure nothing below runs, so no socket is opened and cached share messages stay
        // pending.
        getGameConfig(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean v) {
                // The websocket is opened only for a valid config that enables it; with websocket
                // disabled the call still reports success, so success means the config is ready,
                // not that a socket is open.
                if (null != gameRichPresenceConfig && gameRichPresenceConfig.isValid()) {
                    if (gameRichPresenceConfig.enableWS()) {
                        TDSFriendWSService
                                .getInstance()
                                .connect(gameRichPresenceConfig.getWsUrl());
                    }
                }

                // The caller hears success before pending share messages are replayed, so it may
                // see results from those messages' listener afterwards.
                if (callback != null) {
                    callback.onSuccess(true);
                }

                // Each cached event is handled now that init and login are known to be in place;
                // an "invitation" entry, for example, triggers `addFriend` for the sharer's user
                // id.
                Set<String> shareEvents = shareMessageCache.keySet();
                for (String key : shareEvents) {
                    Map<String, String> value = shareMessageCache.get(key);
                    handleShareMessage(key, value);
                }

                // Cleared after the loop so each cached event is replayed at most once per
                // successful `online`.
                shareMessageCache.clear();
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 下线功能
     */
    public void offline() {
        // Tears down the socket and the third-party friend cache only; `hasInit` and the game
        // config are kept, so a later `online` can reconnect without refetching the config.
        TDSFriendWSService.getInstance().disconnect();
        ThirdPartyFriendCache.getInstance().clearCache();
    }

    /**
     * 添加好友（默认action）
     *
     * @param userID   用户ID
     * @param callback 回调
     */
    public void addFriend(String userID, Callback<Boolean> callback) {
        // A null action is passed through to LeanCloud's friendship request.
        addFriend(userID, null, callback);
    }

    /**
     * 添加好友
     *
     * @param userID   用户ID
     * @param action   自定义action
     * @param callback 回调
     */
    public void addFriend(String userID, Map<String, Object> action, Callback<Boolean> callback) {
        // Both `addFriend` overloads funnel here, so the init and login check and the empty-id
        // check apply to every add path, including invitation replays and short-code adds.
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // `TextUtils.isEmpty` treats both null and "" as invalid, so no request is sent for
        // either.
        if (TextUtils.isEmpty(userID)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(userID));
            }
            return;
        }

        try {
            // Builds a pointer object from the id alone, without fetching the user; a failure to
            // create it surfaces as `LCException` and is reported through `lcError` below.
            TDSUser friend = LCObject.createWithoutData(TDSUser.class, userID);
            TDSUser.getCurrentUser()
                    .applyFriendshipInBackground(friend, action)
                    .subscribe(new Observer<LCFriendshipRequest>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LCFriendshipRequest lcFriendshipRequest) {
                            // The returned request object is discarded; callers only learn that
                            // the friendship application was accepted by the server.
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callback != null) {
                                callback.onFail(TDSFriendError.throwError(e));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (LCException e) {
            // Covers errors thrown while building the pointer or starting the request; failures of
            // the request itself arrive through `onError` instead.
            if (callback != null) {
                callback.onFail(TDSFriendError.lcError(e));
            }
        }
    }

    /**
     * 通过shortCode添加好友
     *
     * @param shortCode shortCode
     * @param action    attributes
     * @param callback  回调
     */
    public void addFriendByShortCode(String shortCode, Map<String, Object> action, Callback<Boolean> callback) {
        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                // The user found by short code is passed on by object id, so `addFriend` repeats
                // the init and empty-id checks before applying.
                addFriend(tdsFriendInfo.getUser().getObjectId(), action, callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                // Search errors, including a missing init or login reported by
                // `searchUserByShortCode`, reach the caller unchanged.
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 查询好友申请列表
     *
     * @param status   状态
     * @param skip     跳过多少条
     * @param limit    查询多少条
     * @param callback 回调
     */
    public void queryFriendRequestList(int status, int skip, int limit, ListCallback<LCFriendshipRequest> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        LCQuery<LCFriendshipRequest> query = TDSUser.getCurrentUser()
                .friendshipRequestQuery(status, false, true);
        // Negative skip values are clamped, so skip = -5 becomes 0 while skip = 20 is used as
        // given.
        query.setSkip(skip > -1 ? skip : 0);
        // Limit is passed through without clamping, so its range rules are those of the LeanCloud
        // query.
        query.setLimit(limit);
        query.findInBackground()
                .subscribe(new Observer<List<LCFriendshipRequest>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<LCFriendshipRequest> lcFriendshipRequests) {
                        if (callback != null) {
                            callback.onSuccess(lcFriendshipRequests);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFail(TDSFriendError.throwError(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 处理好友申请 （accept / decline / delete）
     *
     * @param action  操作行为
     * @param request 好友申请
     * @param friend  接受申请时附带的属性
     * @param handler 回调
     */
    public void handleFriendRequest(Constants.FriendRequestAction action, LCFriendshipRequest request, Map<String, Object> friend, Callback<Boolean> handler) {
        if (!checkInitAndLoginState()) {
            if (handler != null) {
                handler.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // A null request is rejected before any action is inspected, so no network call is made
        // for it.
        if (request == null) {
            if (handler != null) {
                handler.onFail(TDSFriendError.invalidParam(null));
            }
            return;
        }

        // Shared by ACCEPT and DECLINE, which both report plain `true` on success; DELETE uses its
        // own observer because it yields a Boolean rather than a request.
        Observer<LCFriendshipRequest> observer = new Observer<LCFriendshipRequest>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCFriendshipRequest lcFriendshipRequest) {
                if (handler != null) {
                    handler.onSuccess(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (handler != null) {
                    handler.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }
        };

        // The `friend` map is used only when accepting; DECLINE and DELETE ignore it.
        if (action == Constants.FriendRequestAction.ACCEPT) {
            TDSUser.currentUser()
                    .acceptFriendshipRequest(request, friend)
                    .subscribe(observer);
        } else if (action == Constants.FriendRequestAction.DECLINE) {
            TDSUser.currentUser()
                    .declineFriendshipRequest(request)
                    .subscribe(observer);
        } else if (action == Constants.FriendRequestAction.DELETE) {
            TDSUser.currentUser()
                    .deleteFriendshipRequest(request)
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (handler != null) {
                                // Forwards the Boolean produced by the delete call instead of a
                                // fixed `true`, so a caller may receive `false` on a completed
                                // delete.
                                handler.onSuccess(aBoolean);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (handler != null) {
                                handler.onFail(TDSFriendError.throwError(e));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // Any action other than the three handled above is reported as invalid, with the
            // action's value and this method's name.
            if (handler != null) {
                handler.onFail(TDSFriendError.invalidAction(action.value, "handleFriendRequest"));
            }
        }
    }

    /**
     * 查询好友列表
     *
     * @param skip    跳过个数
     * @param limit   查询个数
     * @param handler 回调
     */
    public void queryFriendList(int skip, int limit, ListCallback<TDSFriendInfo> handler) {
        if (!checkInitAndLoginState()) {
            if (handler != null) {
                handler.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // The query itself lives in a separate method so the init and login guard stays in this
        // public entry point.
        getFriendListFromServer(skip, limit, handler);
    }

    /**
     * 从服务端获取好友列表
     *
     * @param skip     跳过个数
     * @param limit    查询个数
     * @param callback 回调
     */
    private void getFriendListFromServer(int skip, int limit, ListCallback<TDSFriendInfo> callback) {
        LCQuery<LCFriendship> query = TDSUser.getCurrentUser()
                .friendshipQuery();
        // Unlike `queryFriendRequestList`, skip is not clamped here, so the value reaches the
        // query as passed.
        query.setSkip(skip);
        query.setLimit(limit);
        query.findInBackground()
                .subscribe(new Observer<List<LCFriendship>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<LCFriendship> lcFriendships) {
                        // An empty or null result returns an empty list straight away and skips
                        // the rich-presence lookup entirely.
                        if (lcFriendships == null || lcFriendships.size() == 0) {
                            if (callback != null) {
                                callback.onSuccess(new ArrayList<>());
                            }
                            return;
                        }

                        List<TDSUser> followeeList = new ArrayList<>();
                        List<String> followIds = new ArrayList<>();
                        // Null friendships and null followees are skipped, and each kept followee
                        // adds one entry to both lists, so `followeeList` and `followIds` stay
                        // aligned index by index. For example, 3 friendships with one null give 2
                        // users and 2 ids.
                        for (LCFriendship friendship : lcFriendships) {
                            if (friendship != null) {
                                TDSUser followee = LCUser.cast(friendship.getFollowee(), TDSUser.class);
                                if (followee != null) {
                                    followeeList.add(followee);
                                    followIds.add(followee.getObjectId());
                                }
                            }
                        }
                        // Rich presence is fetched for all followee ids in one call; the friend
                        // list is delivered only after it answers, and a failure here fails the
                        // whole query.
                        RichStateService
                                .getInstance()
                                .queryFriendsRichPresence(followIds, new ListCallback<TDSFriendRichState>() {
                                    @Override
                                    public void onSuccess(List<TDSFriendRichState> tdsFriendRichStates) {

                                        // The loop runs over the number of rich states returned,
                                        // not the number of followees.
                                        int size = tdsFriendRichStates.size();
                                        List<TDSFriendInfo> tdsFriendInfos = new ArrayList<>();
                                        for (int i = 0; i < size; ++i) {
                                            // Pairs by position: rich state i is combined with
                                            // followee i, which relies on the service returning
                                            // states in the same order as `followIds`.
                                            TDSFriendInfo tdsFriendInfo = new TDSFriendInfo(followeeList.get(i), tdsFriendRichStates.get(i));
                                            tdsFriendInfos.add(tdsFriendInfo);
                                        }

                                        if (callback != null) {
                                            callback.onSuccess(tdsFriendInfos);
                                        }
                                    }

                                    @Override
                                    public void onFail(TDSFriendError error) {
                                        if (callback != null) {
                                            callback.onFail(error);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFail(TDSFriendError.throwError(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 删除好友
     *
     * @param userID   好友ID
     * @param callback 回调
     */
    public void deleteFriend(String userID, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        if (TextUtils.isEmpty(userID)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(userID));
            }
            return;
        }

        // Removes the friendship by unfollowing the given user id; the JSON response body is
        // ignored and success is reported as `true`.
        TDSUser.getCurrentUser()
                .unfollowInBackground(userID)
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFail(TDSFriendError.throwError(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 查询是否已经是好友
     *
     * @param userID   好友ID
     * @param callback 回调
     */
    public void checkFriendship(String userID, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        if (TextUtils.isEmpty(userID)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(userID));
            }

            return;
        }

        LCQuery<LCFriendship> query = TDSUser.getCurrentUser().friendshipQuery();
        try {
            // Narrows the current user's friendship query to rows whose followee is a pointer to
            // this id; building the pointer can throw `LCException`, caught below.
            query.whereEqualTo("followee", TDSUser.createWithoutData(TDSUser.class, userID));
            query.countInBackground()
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Integer integer) {
                            if (callback != null) {
                                // Only the count is fetched, so any positive count means friends.
                                // For example, a count of 1 gives true and a count of 0 gives
                                // false.
                                callback.onSuccess(integer > 0);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callback != null) {
                                callback.onFail(TDSFriendError.throwError(e));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (LCException exception) {
            if (callback != null) {
                callback.onFail(TDSFriendError.lcError(exception));
            }
        }
    }

    /**
     * 通过shortCode查询是否已经是好友
     *
     * @param shortCode shortCode
     * @param callback  回调
     */
    public void checkFriendshipByShortCode(String shortCode, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        if (TextUtils.isEmpty(shortCode)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(" checkFriendship invalid code"));
            }
            return;
        }

        searchUserByShortCode(shortCode, new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo tdsFriendInfo) {
                // The short-code lookup only resolves the user id; the friendship test itself is
                // the same count query as `checkFriendship`.
                checkFriendship(tdsFriendInfo.getUser().getObjectId(), callback);
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    // A failed search is reported as success with `false` rather than an error, so
                    // "no such code" and "not a friend" look the same to the caller.
                    callback.onSuccess(false);
                }
            }
        });
    }

    /**
     * 设置用户富信息（key-value)
     *
     * @param key   key
     * @param value value
     */
    public void setRichPresence(String key, String value, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // Rich-presence writes and clears are checked here and otherwise handled entirely by
        // `RichStateService`, which invokes the callback.
        RichStateService.getInstance().setRichPresence(key, value, callback);
    }

    /**
     * 设置用户富信息(多)
     *
     * @param states   Map<String, String>
     * @param callback 回调
     */
    public void setRichPresences(Map<String, String> states, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        RichStateService.getInstance().setRichPresence(states, callback);
    }

    /**
     * 清除用户富信息（指定key）
     *
     * @param key      清除指定key值
     * @param callback 回调
     */
    public void clearRichPresence(String key, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        RichStateService.getInstance().clearRichPresence(key, callback);
    }

    /**
     * 清除用户富信息（多key)
     *
     * @param keys     多key值
     * @param callback 回调
     */
    public void clearRichPresences(List<String> keys, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        RichStateService.getInstance().clearRichPresences(keys, callback);
    }

    /**
     * 设置分享链接 + 默认参数
     *
     * @param shareLink 分享链接 + 默认参数
     */
    public void setShareLink(String shareLink) {
        // Stored without validation; an empty value is only rejected later, when an invitation
        // link is requested.
        this.shareLink = shareLink;
    }

    /**
     * 获取分享链接
     */
    public String getShareLink() {
        return this.shareLink;
    }

    /**
     * 通过shortCode 查询好友信息
     *
     * @param shortCode shortCode
     * @param callback  回调
     */
    public void searchUserByShortCode(String shortCode, Callback<TDSFriendInfo> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // No empty-code check happens here; the short code is passed to `SearchFriendService` as
        // given.
        SearchFriendService.getInstance().searchByShortCode(shortCode, callback);
    }

    /**
     * 通过nickname 查询好友信息
     *
     * @param nickname nickname
     * @param callback 回调
     */
    public void searchUserByNickname(String nickname, ListCallback<TDSFriendInfo> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        SearchFriendService.getInstance().searchByNickName(nickname, callback);
    }

    /**
     * 设置好友状态改变监听
     *
     * @param listener 监听器
     */
    public void registerFriendStatusChangedListener(FriendStatusChangedListener listener) {
        // Needs neither init nor login, so a listener can be registered before `init`;
        // `handleShareMessage` reads it when an invitation is processed.
        HandleMessageService.getInstance().setFriendStatusChangedListener(listener);
    }

    /**
     * 取消好友状态改变监听
     */
    public void removeFriendStatusChangedListener() {
        HandleMessageService.getInstance().removeFriendChangeListener();
    }

    /**
     * 获取TapConfig信息
     */
    public TapConfig getTapConfig() {
        // Null until `init` has run.
        return tapConfig;
    }

    /**
     * 前置流程检测
     */
    private boolean checkInitAndLoginState() {
        // Login is only consulted after init, so before `init` this returns false without asking
        // `TDSFriendsPlatform`.
        if (hasInit) {
            return TDSFriendsPlatform.getInstance().hasLogin();
        }
        return false;
    }

    /**
     * 生成好友邀请链接
     *
     * @param callback callback
     */
    public void generateFriendInvitationLink(Callback<String> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // An unset share link fails here instead of producing a link with no base.
        if (TextUtils.isEmpty(shareLink)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(shareLink));
            }
            return;
        }

        // The nickname field may be absent, in which case null is passed on to the share encoder.
        Object nicknameObj = TDSUser.currentUser().get("nickname");
        String nickname = nicknameObj == null ? null : nicknameObj.toString();
        String user_id = TDSUser.getCurrentUser().getObjectId();

        // Tags the message with the event name "invitation", the same name that
        // `handleShareMessage` matches when a shared link comes back in.
        String encodeString = ShareUtil.generateShareEncodeMessage(shareLink, nickname, user_id, "invitation");

        if (callback != null) {
            callback.onSuccess(encodeString);
        }
    }

    /**
     * 发送好友邀请
     *
     * @param callback boolean
     */
    public void sendFriendInvitation(Callback<Boolean> callback) {
        generateFriendInvitationLink(new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // Sends the generated invitation as plain text through the system share chooser,
                // opened with no title.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, s);
                // Needs the activity stored during `init` to start the chooser.
                TDSFriendsPlatform.getInstance().getActivity().startActivity(Intent.createChooser(send, null));
                // Success is reported once the chooser has been started, not once the user has
                // actually shared anything.
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * 检查是否有初始化
     */
    public boolean checkInit() {
        return hasInit;
    }

    /**
     * 获取游戏配置
     */
    private void getGameConfig(Callback<Boolean> callback) {
        // A valid cached config short-circuits the fetch; an invalid one is treated as absent and
        // fetched again.
        if (gameRichPresenceConfig != null && gameRichPresenceConfig.isValid()) {
            if (callback != null) {
                callback.onSuccess(true);
            }
            return;
        }
        ConfigService.getInstance().getGameConfig(new Callback<GameRichPresenceConfig>() {
            @Override
            public void onSuccess(GameRichPresenceConfig gameRichPresenceConfig) {
                // Stores whatever the service returned, even an invalid config; the next call then
                // refetches because `isValid()` is checked again.
                TDSFriendsCore.this.gameRichPresenceConfig = gameRichPresenceConfig;

                if (callback != null) {
                    callback.onSuccess(true);
                }
            }

            @Override
            public void onFail(TDSFriendError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Entry point for incoming share events. Readiness is judged at call time, so events that
     * arrive before init or login are deferred rather than dropped.
     */
    public void dispatchShareMessage(String event, Map<String, String> params) {
        if (checkInitAndLoginState()) {
            handleShareMessage(event, params);
        } else {
            // Deferred events wait for the next successful `online`; a later event with the same
            // name overwrites this entry.
            shareMessageCache.put(event, params);
        }
    }

    private void handleShareMessage(String event, Map<String, String> params) {
        // Null or empty event names are ignored.
        if (TextUtils.isEmpty(event)) {
            return;
        }

        // "invitation" is the only event acted on; any other event name is ignored silently.
        if (event.equals("invitation")) {
            final String roleName = params.get("role_name");
            // The listener is captured now, so the result goes to the listener registered when the
            // message was handled, even if it changes before the request completes.
            final FriendStatusChangedListener listener = HandleMessageService
                    .getInstance()
                    .getFriendStatusChangedListener();
            // Sends a friend request to the sharer's id from the "user_id" parameter, with the
            // default null action; `addFriend` rejects a missing id through `onFail`.
            addFriend(params.get("user_id"), new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // A success value of false produces no listener call; only `true` is reported
                    // to the sharer listener.
                    if (aBoolean) {
                        //发送好友请求成功
                        if (null != listener) {
                            listener.onSendFriendRequestToSharer(true, roleName, null);
                        }
                    }
                }

                @Override
                public void onFail(TDSFriendError error) {
                    // Failures are logged and passed on to the listener together with the role
                    // name, so the UI can tell the player which invitation failed.
                    LogUtil.logd(" add friend fail error = " + error.detailMessage);
                    //邀请失败
                    if (null != listener) {
                        listener.onSendFriendRequestToSharer(false, roleName, error);
                    }
                }
            });
        }
    }

    public void followTapUser(TDSUser user, Callback<Boolean> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // Both a null user and a user without an object id are rejected, since only the id is sent
        // to the service.
        if (user == null || TextUtils.isEmpty(user.getObjectId())) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam("invalid tap friend"));
            }
            return;
        }
        // Validation stops here; the follow request and its callback are handled by
        // `ThirdPartyFriendService`.
        ThirdPartyFriendService
                .getInstance()
                .followTapUser(user.getObjectId(), callback);
    }

    public void queryThirdPartyFriendList(ThirdPartyFriendRequestConfig requestConfig, String nextCursor, Callback<ThirdPartyFriendResult> callback) {
        if (!checkInitAndLoginState()) {
            if (callback != null) {
                callback.onFail(TDSFriendError.initOrLoginError());
            }
            return;
        }

        // Only the request config is required; `nextCursor` is forwarded unchecked and may be
        // null.
        if (requestConfig == null) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam("invalid query third friend params"));
            }
            return;
        }
        // Passes the config and cursor straight to the service, which returns the result and any
        // further cursor through the callback.
        ThirdPartyFriendService
                .getInstance()
                .queryThirdPartyFriendList(
                        requestConfig,
                        nextCursor,
                        callback
                );
    }
}
