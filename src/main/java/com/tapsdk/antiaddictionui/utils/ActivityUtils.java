/*
 * True when the activity is null, finishing or destroyed, the cases in which the toast manager
 * shows nothing.
 */
package com.tapsdk.antiaddictionui.utils;

import android.app.Activity;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static boolean isActivityNotAlive(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
