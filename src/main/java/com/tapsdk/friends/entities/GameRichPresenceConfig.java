/*
 * Reads the WebSocket settings from a rich presence config JSON: whether the socket is enabled,
 * and its URL.
 */
package com.tapsdk.friends.entities;

import android.text.TextUtils;

import org.json.JSONObject;

public class GameRichPresenceConfig {

    /**
     * -1 marks a config built from null JSON, which isValid rejects.
     */
    private int enableWS = -1;
    private String wsUrl;

    public GameRichPresenceConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        enableWS = jsonObject.optInt("enabled", 1);
        wsUrl = jsonObject.optString("webSocketUrl");
    }

    public boolean isValid() {
        // Example: enabled 0 is valid without a URL, enabled 1 needs a non-empty URL, and a config
        // built from null JSON is invalid.
        return enableWS > -1 && (enableWS == 0 || !TextUtils.isEmpty(wsUrl));
    }

    public boolean enableWS() {
        return enableWS > 0;
    }

    public String getWsUrl() {
        return wsUrl;
    }
}
