/*
 * Builds invitation links by adding an encoded ext parameter to the game's share link.
 */
package com.tapsdk.friends.utils;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareUtil {
    private ShareUtil() {
    }

    /**
     * The share link with an "ext" query parameter: URL-safe Base64 of {"func", "identity",
     * "role_name"}, as TDSFriendsRouterPageActivity reads it back.
     */
    public static String generateShareEncodeMessage(String shareLink, String nickname, String userId, String func) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("func", func);
            ext.put("identity", userId);
            ext.put("role_name", nickname);
        } catch (JSONException e) {
            // A failed put is only logged; the link is still built with whatever keys were already
            // added.
            LogUtil.loge("share message encode fail " + e.getMessage());
        }
        // URL-safe Base64 avoids '+' and '/', and NO_WRAP keeps the value on one line;
        // appendQueryParameter keeps any query the share link already has.
        String encoded = Base64.encodeToString(ext.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        return Uri.parse(shareLink).buildUpon().appendQueryParameter("ext", encoded).build().toString();
    }
}
