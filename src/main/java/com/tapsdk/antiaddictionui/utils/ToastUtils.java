/*
 * Toast helpers for the dialogs: safeToast forwards to the shared AntiToastManager, and
 * fetchErrorMessage turns a failed request into text to show.
 */
package com.tapsdk.antiaddictionui.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tapsdk.antiaddictionui.widget.AntiToastManager;
import com.tds.common.net.exception.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ToastUtils {
    private ToastUtils() {
    }

    /**
     * A short toast, unless the activity is gone.
     */
    public static void safeToast(Activity activity, String text) {
        AntiToastManager.instance().show(activity, text, Toast.LENGTH_SHORT);
    }

    /**
     * The "error" text of the server's answer, or the fallback.
     */
    public static String fetchErrorMessage(Throwable throwable, String fallback) {
        // Only a ServerException carries a body. Example: the body {"error":"bad id"} gives "bad
        // id", while {} or a body that is not JSON gives the fallback.
        if (throwable instanceof ServerException) {
            try {
                String error = new JSONObject(((ServerException) throwable).responseBody).optString("error");
                if (!TextUtils.isEmpty(error)) {
                    return error;
                }
            } catch (JSONException e) {
                return fallback;
            }
        }
        return fallback;
    }
}
