/*
 * Reads and writes rich presence, per-user key/value pairs, over HTTP. Reads build a query URL
 * listing object ids inside braces and parse the response's data array into TDSFriendRichState
 * entries; the single-id form wraps the list form. Writes accumulate pairs in an in-memory cache
 * and send the whole cache as a config array, at most once per REQUEST_LIMIT_TIME seconds. Pairs
 * passed to a rate-limited write stay cached and go out with the next accepted write. Clearing a
 * key is a write of an empty string.
 */
package com.tapsdk.friends.service;

import android.text.TextUtils;

import com.tapsdk.friends.Callback;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.entities.NetResponse;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.JsonWithHeadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichStateService {

    enum Single {
        INSTANCE;

        RichStateService service;

        Single() {
            service = new RichStateService();
        }
    }

    /**
     * Time of the last accepted write in milliseconds; starting at 0 lets the first write through.
     * It is shared by all callers, so the limit applies across all keys.
     */
    private long lastRequestTime = 0;
    /**
     * Pairs waiting to be sent; a later value for the same key overwrites the earlier one, and the
     * map is emptied each time a request body is built.
     */
    private final Map<String, String> richPresenceCache = new HashMap<>();

    private RichStateService() {
    }

    public static RichStateService getInstance() {
        return Single.INSTANCE.service;
    }

    /**
     * Queries a single id and returns the first entry of the list result, or null when the list
     * is empty.
     */
    public void getFriendRichPresence(String userId, final Callback<TDSFriendRichState> callback) {
        List<String> list = new ArrayList<>();
        list.add(userId);
        queryFriendsRichPresence(list, new ListCallback<TDSFriendRichState>() {
            @Override
            public void onSuccess(List<TDSFriendRichState> result) {
                if (callback != null) {
                    callback.onSuccess(result == null || result.isEmpty() ? null : result.get(0));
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

    public void queryFriendsRichPresence(List<String> objectIds, final ListCallback<TDSFriendRichState> callback) {
        if (objectIds == null || objectIds.size() == 0) {
            if (callback != null) {
                callback.onFail(TDSFriendError.createError("queryFriendsRichPresence invalid params"));
            }
            return;
        }
        StringBuilder builder = new StringBuilder(ServerApi.QUERY_RICH.url);
        // Example: ids a and b give the query base URL followed by {a,b}; ids are inserted as they
        // are, with no encoding.
        builder.append("{");
        int len = objectIds.size();
        for (int i = 0; i < len; i++) {
            builder.append(objectIds.get(i));
            if (i != len - 1) {
                builder.append(",");
            }
        }
        builder.append("}");
        String url = builder.toString();
        final JsonWithHeadRequest request = new JsonWithHeadRequest(
                url,
                new JsonWithHeadRequest.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        NetResponse netResponse = new NetResponse(jsonObject, true);
                        if (netResponse.isSuccess()) {
                            if (callback != null) {
                                callback.onSuccess(TDSFriendRichState.parseRichState(netResponse.getDataArray()));
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail(TDSFriendError.createError(netResponse.getErrorCode(), netResponse.getMessage()));
                            }
                        }
                    }
                }, new JsonWithHeadRequest.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String msg) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.createError(code, msg));
                }
            }
        });
        request.execute();
    }

    public void setRichPresence(final String key, final String value, final Callback<Boolean> callback) {
        // Only the key is checked; an empty value is accepted, which clearRichPresence relies on.
        if (TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(key));
            }
            return;
        }
        final Map<String, String> rich = new HashMap<>();
        rich.put(key, value);
        setRichPresence(rich, callback);
    }

    public void setRichPresence(final Map<String, String> rich, final Callback<Boolean> callback) {
        if (rich == null || rich.keySet().size() == 0) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(rich));
            }
            return;
        }
        // Pairs are cached before the rate check, so a limited call still queues them: if a write
        // at time t is sent, a write before t plus the limit fails with a rate error, yet its
        // pairs go out with the next write accepted after the window.
        richPresenceCache.putAll(rich);
        long currentTime = System.currentTimeMillis();
        // REQUEST_LIMIT_TIME is in seconds and is converted to milliseconds; the L suffix makes
        // the product a long.
        if ((currentTime - lastRequestTime) < Constants.NetLimit.REQUEST_LIMIT_TIME * 1000L) {
            if (callback != null) {
                callback.onFail(TDSFriendError.rateError("set richPresence rate limited"));
            }
            return;
        }
        // The timestamp moves before the request is sent, so even a request that later fails
        // blocks further writes until the window passes.
        lastRequestTime = currentTime;
        JSONObject config = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            Set<String> labels = richPresenceCache.keySet();
            if (labels.size() > 0) {
                for (String label : labels) {
                    // Empty labels are skipped and never sent.
                    if (!TextUtils.isEmpty(label)) {
                        Object value = richPresenceCache.get(label);
                        JSONObject temp = new JSONObject();
                        temp.put("key", label);
                        temp.put("value", value);
                        jsonArray.put(temp);
                    }
                }
            }
            // The cache is emptied once the array is built, so these pairs are not re-queued if
            // the request then fails.
            richPresenceCache.clear();
            config.put("config", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonWithHeadRequest request = new JsonWithHeadRequest(
                ServerApi.SET_RICH.url,
                config,
                new JsonWithHeadRequest.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        NetResponse netResponse = new NetResponse(jsonObject);
                        if (netResponse.isSuccess()) {
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        } else {
                            int code = netResponse.getErrorCode();
                            String msg = netResponse.getMessage();
                            if (callback != null) {
                                callback.onFail(TDSFriendError.createError(code, msg));
                            }
                        }
                    }
                }, new JsonWithHeadRequest.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String msg) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.createError(code, msg));
                }
            }
        });
        request.execute();
    }

    public void clearRichPresence(String presenceKeys, Callback<Boolean> callback) {
        // Clears by writing an empty string, so it goes through the same validation, cache and
        // rate limit as setRichPresence.
        setRichPresence(presenceKeys,"",callback);
    }

    public void clearRichPresences(List<String> presenceKeys, Callback<Boolean> callback) {
        // A null or empty list reports success with no request, unlike setRichPresence, which
        // fails on empty input.
        if (presenceKeys == null || presenceKeys.size() == 0) {
            if (callback != null) {
                callback.onSuccess(true);
            }
            return;
        }
        final Map<String, String> rich = new HashMap<>();
        for (String key : presenceKeys) {
            if (!TextUtils.isEmpty(key)) {
                rich.put(key, "");
            }
        }
        // If every key was empty the map is empty, and setRichPresence then fails with an
        // invalid-param error.
        setRichPresence(rich, callback);
    }
}
