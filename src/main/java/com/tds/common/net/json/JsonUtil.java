/*
 * Converts org.json trees into plain Java maps and lists by recursion. toMap walks the keys, and
 * toValue dispatches each value by type, calling back into toMap for nested objects.
 */
package com.tds.common.net.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * Nested objects become maps and arrays lists; JSON null becomes null. A null object gives an
     * empty map.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        // A HashMap, so the JSON key order is not kept.
        Map<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(jsonObject.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Numbers, strings and booleans pass through unchanged. The NULL sentinel becomes null but
        // its key stays, so {"a":[1,{"b":null}]} gives {a=[1, {b=null}]}.
        return value == JSONObject.NULL ? null : value;
    }
}
