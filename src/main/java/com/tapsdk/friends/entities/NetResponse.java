/*
 * Wraps a server JSON reply: it counts as success when its "error" field is absent or empty, and
 * as failure otherwise, with a code and message taken from the reply. The second constructor can
 * also keep the "results" array of a successful reply.
 */
package com.tapsdk.friends.entities;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetResponse {

    private final static String DATA_SYMBOL = "results";

    private final static String ERROR_SYMBOL = "error";
    private final static String ERROR_MSG_SYMBOL = "error";
    private final static String ERROR_CODE_SYMBOL = "code";

    private JSONArray dataArray;
    private boolean isSuccess = false;
    /**
     * These defaults stay when the response is null: not success, message "unknown", code -1.
     */
    private String error_msg = "unknown";
    private int error_code = -1;

    public NetResponse(JSONObject response) {
        super();
        if (response == null) {
            return;
        }

        // optString returns "" for a missing key, so a reply without "error" counts as success.
        isSuccess = TextUtils.isEmpty(response.optString(ERROR_SYMBOL));
        if (!isSuccess) {
            // A missing "code" gives 0, not the default -1.
            error_code = response.optInt(ERROR_CODE_SYMBOL);
            // The message is read from the same "error" key that decided the failure.
            error_msg = response.optString(ERROR_MSG_SYMBOL);
        }
    }

    public NetResponse(JSONObject response, boolean isArray) {
        super();
        if (response == null) {
            return;
        }

        try {
            isSuccess = TextUtils.isEmpty(response.optString(ERROR_SYMBOL));
            if (isSuccess) {
                if (isArray) {
                    // Throws when "results" is missing or is not an array. The catch leaves
                    // dataArray null while isSuccess stays true, so a success can come with a null
                    // getDataArray.
                    dataArray = response.getJSONArray(DATA_SYMBOL);
                }
            } else {
                error_code = response.optInt(ERROR_CODE_SYMBOL);
                error_msg = response.optString(ERROR_MSG_SYMBOL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public JSONArray getDataArray() {
        return dataArray;
    }


    public String getMessage() {
        return error_msg;
    }

    public int getErrorCode() {
        return error_code;
    }
}
