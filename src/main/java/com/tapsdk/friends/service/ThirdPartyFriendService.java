/*
 * Loads a user's friends from a third-party platform one page at a time, and follows a TapTap
 * user. queryThirdPartyFriendList can answer from ThirdPartyFriendCache under CACHE_ELSE_NETWORK.
 * Otherwise it requests the page, parses the friends and collects the object ids of those linked
 * to a game account. It then fills in their rich presence through RichStateService before
 * returning the page. Every page loaded from the network is stored in the cache, whatever the
 * policy. All callbacks may be null, and each call ends in at most one onSuccess or onFail.
 */
package com.tapsdk.friends.service;

import android.text.TextUtils;

import com.tapsdk.friends.Callback;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.dao.ThirdPartyFriendCache;
import com.tapsdk.friends.entities.NetResponse;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.entities.ThirdPartyFriend;
import com.tapsdk.friends.entities.ThirdPartyFriendRequestConfig;
import com.tapsdk.friends.entities.ThirdPartyFriendResult;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.JsonWithHeadRequest;
import com.tapsdk.friends.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyFriendService {
    private final ThirdPartyFriendCache thirdPartyFriendCache;
    /**
     * Enum holder, so the JVM creates the single instance once, on first use of getInstance.
     */
    enum Single {
        INSTANCE;
        ThirdPartyFriendService service;

        Single() {
            service = new ThirdPartyFriendService();
        }
    }

    private ThirdPartyFriendService() {
        thirdPartyFriendCache = ThirdPartyFriendCache.getInstance();
    }

    public static ThirdPartyFriendService getInstance() {
        return Single.INSTANCE.service;
    }

    private static final String FIRST_PAGE = "first_page";

    public void queryThirdPartyFriendList(final ThirdPartyFriendRequestConfig config, final String cursor,
                                          final Callback<ThirdPartyFriendResult> resultCallback) {
        // A null config or an empty platform fails at once with invalidParam and sends no request.
        if (config == null || TextUtils.isEmpty(config.getPlatform())) {
            if(resultCallback != null){
                resultCallback.onFail(TDSFriendError.invalidParam("invalid platform"));
            }
            return;
        }
        final String cacheKeyValue;
        // The first page is keyed by page size, for example size 20 gives "first_page20", so first
        // pages of different sizes stay apart; later pages use the server's cursor itself as the
        // key.
        if (cursor == null || cursor.length() == 0) {
            cacheKeyValue = FIRST_PAGE + config.getPageSize();
        } else {
            cacheKeyValue = cursor;
        }
        ThirdPartyFriendResult result = null;
        if (config.getCachePolicy() == ThirdPartyFriendRequestConfig.CachePolicy.CACHE_ELSE_NETWORK) {
            // Under any other policy result stays null, and the request below always runs.
            result = thirdPartyFriendCache.getFriendList(config,cacheKeyValue);
        }
        if (result != null) {
            LogUtil.logd("queryThird friend list use cache = true");
            if (resultCallback != null) {
                resultCallback.onSuccess(result);
            }
        } else {
            LogUtil.logd("queryThird friend list use cache = false");
            StringBuilder urlBuilder = new StringBuilder(ServerApi.QUERY_THIRD_PARTY_FRIENDS.url);
            // The platform is appended straight after the endpoint URL, then the page size.
            urlBuilder.append(config.getPlatform()).append("&size=").append(config.getPageSize());
            if (cursor != null && cursor.length() > 0) {
                try {
                    // The cursor is URL-encoded because it is an opaque server token; utf-8 is
                    // always supported in Java, so the catch is not expected to run.
                    String encodeValue = URLEncoder.encode(cursor, "utf-8");
                    urlBuilder.append("&continuationToken=").append(encodeValue);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String queryUrl = urlBuilder.toString();
            JsonWithHeadRequest request = new JsonWithHeadRequest(queryUrl, new JsonWithHeadRequest.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    NetResponse netResponse = new NetResponse(response, true);
                    if (netResponse.isSuccess()) {
                        String cursorName = null;
                        // A next cursor is read only when isTruncated is true; otherwise
                        // cursorName stays null, which marks the last page.
                        boolean isTruncated = response.optBoolean("isTruncated",false);
                        if(isTruncated){
                            cursorName = response.optString("nextContinuationToken");
                        }
                        final List<ThirdPartyFriend> thirdPartyFriendList = new ArrayList<>();
                        final List<String> needQueryRichPresences = new ArrayList<>();
                        JSONArray infoArray =netResponse.getDataArray();
                        if (infoArray != null && infoArray.length() > 0) {
                            int length = infoArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject friendInfo = infoArray.optJSONObject(i);
                                // The parsed friend is added to the list even if parseData returns
                                // null, so the list length matches the server array.
                                ThirdPartyFriend friend = ThirdPartyFriend.parseData(friendInfo);
                                thirdPartyFriendList.add(friend);
                                if (friend != null && friend.getTdsFriendInfo() != null) {
                                    // Only friends with a linked account info get a rich-presence
                                    // lookup; the others keep whatever parseData gave them.
                                    needQueryRichPresences.add(friend.getTdsFriendInfo().getUser().getObjectId());
                                }
                            }
                        }
                        // With no linked friends there is nothing to look up, so the page is
                        // cached and returned at once.
                        if (needQueryRichPresences.size() == 0) {
                            ThirdPartyFriendResult result = new ThirdPartyFriendResult(thirdPartyFriendList,cursorName);
                            thirdPartyFriendCache.putData(config,cacheKeyValue,result);//save cache
                            if(resultCallback != null){
                                resultCallback.onSuccess(result);
                            }
                        }else {
                            // Copied into a final local so the anonymous callback below can read
                            // it.
                            final String finalCursorName = cursorName;
                            RichStateService.getInstance().queryFriendsRichPresence(needQueryRichPresences, new ListCallback<TDSFriendRichState>() {
                                @Override
                                public void onSuccess(List<TDSFriendRichState> result) {
                                    // Rich states are matched by position, so the result must come in
                                    // the order of the ids sent. Example: friends
                                    // [A linked, B unlinked, C linked] give ids [A, C]; result[0]
                                    // goes to A and result[1] to C. A friend past the end of a
                                    // shorter result gets no rich state.
                                    int rsIndex = 0;
                                    int size = thirdPartyFriendList.size();
                                    for (int i = 0; i < size; i++) {
                                        ThirdPartyFriend thirdPartyFriend = thirdPartyFriendList.get(i);
                                        if (thirdPartyFriend != null && thirdPartyFriend.getTdsFriendInfo() != null) {
                                            TDSFriendRichState richState = rsIndex < result.size() ? result.get(rsIndex++) : null;
                                            thirdPartyFriend.getTdsFriendInfo().setRichState(richState);
                                        }
                                    }
                                    ThirdPartyFriendResult rs = new ThirdPartyFriendResult(thirdPartyFriendList,finalCursorName);
                                    thirdPartyFriendCache.putData(config,cacheKeyValue,rs);//save cache
                                    if(resultCallback != null){
                                        resultCallback.onSuccess(rs);
                                    }
                                }

                                @Override
                                public void onFail(TDSFriendError error) {
                                    if(resultCallback != null){
                                        // If the rich-presence lookup fails, the whole page query
                                        // fails and nothing is cached.
                                        resultCallback.onFail(error);
                                    }
                                }
                            });
                        }

                    } else {
                        if(resultCallback != null){
                            // A response that NetResponse marks as unsuccessful becomes an error
                            // built from its error code and message.
                            resultCallback.onFail(TDSFriendError.createError(netResponse.getErrorCode(),netResponse.getMessage()));
                        }
                    }
                }
            }, new JsonWithHeadRequest.ErrorListener() {
                @Override
                public void onErrorResponse(int error, String msg) {
                    if(resultCallback != null){
                        // Transport or HTTP errors arrive here with their code and message and are
                        // passed on as TDSFriendError.
                        resultCallback.onFail(TDSFriendError.createError(error,msg));
                    }
                }
            });
            request.execute();
        }
    }

    public void followTapUser(String userId, final Callback<Boolean> callback) {
        // An empty user id counts as success without any request.
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onSuccess(true);
            }
            return;
        }
        JSONObject reqBody = new JSONObject();
        try {
            // The request body always names the taptap platform and the target user's object id.
            reqBody.put("platform","taptap");
            reqBody.put("objectId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonWithHeadRequest request = new JsonWithHeadRequest(ServerApi.FOLLOW_TAP.url, reqBody, new JsonWithHeadRequest.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                NetResponse netResponse = new NetResponse(response);
                // Unlike the list query, NetResponse is built here from the response alone.
                if(netResponse.isSuccess()){
                    if(callback != null){
                        callback.onSuccess(true);

                    }
                }else {
                    if(callback != null){
                        callback.onFail(TDSFriendError.createError(netResponse.getErrorCode(),netResponse.getMessage()));
                    }
                }
            }
        }, new JsonWithHeadRequest.ErrorListener() {
            @Override
            public void onErrorResponse(int error, String msg) {
                if(callback != null){
                    callback.onFail(TDSFriendError.createError(error,msg));
                }
            }
        });
        request.execute();
    }
}
