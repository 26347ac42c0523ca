/*
 * String-to-string map of rich presence fields built from a JSON object. Each value is turned into
 * text through toString.
 */
package com.tapsdk.friends.entities;

import com.tapsdk.friends.utils.LogUtil;
import com.tds.common.net.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TDSRichPresence extends HashMap<String, String> {
    private TDSRichPresence() {
    }

    /**
     * If the conversion throws JSONException, the empty map is kept, so the presence ends up with
     * no entries.
     */
    public TDSRichPresence(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        try {
            map = convertString(JsonUtil.toMap(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putAll(map);
    }

    /**
     * Merges the given presence into this one; keys that are in both take the argument's value,
     * and a null argument changes nothing.
     */
    public void put(TDSRichPresence richPresence) {
        if (richPresence != null) {
            putAll(richPresence);
        }
    }

    /**
     * Returns null for a null array. Unlike TDSFriendRichState.parseRichState, items that fail to
     * parse are skipped, so the list can be shorter than the array and positions can shift.
     */
    public static List<TDSRichPresence> parseRichPresenceArray(JSONArray array) {
        if (array == null) {
            return null;
        }

        List<TDSRichPresence> richPresences = new ArrayList<>();

        int len = array.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                TDSRichPresence tdsRich = new TDSRichPresence(item);
                richPresences.add(tdsRich);
            } catch (JSONException e) {
                LogUtil.loge("parse rich array fail = " + array);
            }
        }
        return richPresences;
    }

    private Map<String, String> convertString(Map<String, Object> map) {
        Map<String, String> mapValues = new HashMap<>();
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                // Values that are not strings become their toString text; for example, the integer
                // 3 becomes "3".
                String value = map.get(key).toString();
                mapValues.put(key, value);
            }
        }
        return mapValues;
    }
}
