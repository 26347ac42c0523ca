/*
 * Stand-in for the user and friendship backend's client (cn.leancloud): the JSON object its calls
 * answer with.
 */
package cn.leancloud.json;

import java.util.HashMap;

public class JSONObject extends HashMap<String, Object> {
}
