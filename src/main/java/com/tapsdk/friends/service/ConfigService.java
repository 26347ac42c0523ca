/*
 * Fetches the game's rich presence configuration from the server and reports it through a
 * callback. getInstance returns one shared instance, created when the nested enum's single
 * constant is first initialized. getGameConfig builds a request to the config endpoint and
 * executes it. A successful response becomes a GameRichPresenceConfig. A server-reported failure
 * becomes an error from the response's code and message. A transport error becomes an error from
 * the code and message the error listener receives.
 */
package com.tapsdk.friends.service;

import com.tapsdk.friends.Callback;
import com.tapsdk.friends.constants.ServerApi;
import com.tapsdk.friends.entities.GameRichPresenceConfig;
import com.tapsdk.friends.entities.NetResponse;
import com.tapsdk.friends.exceptions.TDSFriendError;
import com.tapsdk.friends.net.JsonWithHeadRequest;

import org.json.JSONObject;

public class ConfigService {

    public static ConfigService getInstance() {
        return ConfigService.Single.INSTANCE.service;
    }

    enum Single {
        /**
         * The JVM initializes the enum constant once, on first use of Single, so every getInstance
         * call sees the same ConfigService.
         */
        INSTANCE;

        ConfigService service;

        Single() {
            service = new ConfigService();
        }
    }

    public void getGameConfig(Callback<GameRichPresenceConfig> callback) {
        final JsonWithHeadRequest request = new JsonWithHeadRequest(
                ServerApi.RICH_CONFIG.url,
                new JsonWithHeadRequest.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        NetResponse netResponse = new NetResponse(jsonObject);
                        if (netResponse.isSuccess()) {
                            if (callback != null) {
                                // The whole response object is handed to GameRichPresenceConfig,
                                // not an extracted data field.
                                callback.onSuccess(new GameRichPresenceConfig(jsonObject));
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
}
