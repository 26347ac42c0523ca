/*
 * Holds one friend's rich presence map and online flag, parsed from an array of objects with
 * "online" and "richPresence" fields.
 */
package com.tapsdk.friends.entities;

import com.tapsdk.friends.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDSFriendRichState {

    private boolean online = false;
    private final TDSRichPresence tdsRichPresence;

    public TDSFriendRichState(JSONObject jsonObject , boolean isOnline) {
        tdsRichPresence = new TDSRichPresence(jsonObject);
        this.online = isOnline;
    }

    public TDSRichPresence getTdsRichPresence() {
        return tdsRichPresence;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Returns null for a null array. An element that fails to parse adds null, so list indices
     * match array indices. Example: three items where the second lacks "richPresence" give [state,
     * null, state].
     */
    public static List<TDSFriendRichState> parseRichState(JSONArray richArray) {
        if (richArray == null) {
            return null;
        }

        List<TDSFriendRichState> tdsFriendRichStates = new ArrayList<>();

        int len = richArray.length();
        for (int i = 0; i < len; i++) {
            TDSFriendRichState tdsRich = null;
            try {
                JSONObject item = richArray.getJSONObject(i);
                // A missing or non-boolean "online" reads as false.
                boolean isOnline = item.optBoolean("online");
                JSONObject richObject = item.getJSONObject("richPresence");
                tdsRich = new TDSFriendRichState(richObject,isOnline);
            } catch (JSONException e) {
                LogUtil.loge("parse rich array fail = " + richArray);
            }
            tdsFriendRichStates.add(tdsRich);
        }
        return tdsFriendRichStates;
    }
}
