/*
 * An enum singleton holding one id per installation. init loads the id from private preferences,
 * or makes and stores a random UUID, and getUID serves it afterwards.
 */
package com.tds.common.utils;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A device id made once and kept in the app's preferences.
 */
public enum GUIDHelper {
    INSTANCE;

    private static final String PREFS = "tds_common_guid";
    private static final String KEY = "guid";

    private volatile String uid;

    public synchronized void init(Application application) {
        // Only the first call with a non-null application does anything; later calls keep the id
        // already loaded.
        if (uid != null || application == null) {
            return;
        }
        SharedPreferences preferences = application.getSharedPreferences(PREFS, Application.MODE_PRIVATE);
        uid = preferences.getString(KEY, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            // apply writes in the background, but the id is usable at once from the field.
            preferences.edit().putString(KEY, uid).apply();
        }
    }

    /**
     * Null until init has run.
     */
    public String getUID() {
        return uid;
    }
}
