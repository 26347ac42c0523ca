/*
 * Writes debug and error lines to the Android log under one tag, so they can be filtered together.
 */
package com.tapsdk.friends.utils;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "TDSFriends";

    private LogUtil() {
    }

    public static void logd(String message) {
        Log.d(TAG, message);
    }

    public static void loge(String message) {
        Log.e(TAG, message);
    }
}
