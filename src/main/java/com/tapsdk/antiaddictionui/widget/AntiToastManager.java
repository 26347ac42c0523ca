/*
 * Process-wide singleton that keeps the last toast it made, so that each new toast cancels the one
 * before it.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.Activity;
import android.widget.Toast;

import com.tapsdk.antiaddictionui.utils.ActivityUtils;

/**
 * Shows the dialogs' toasts; one showing toast is replaced by the next.
 */
public final class AntiToastManager {
    private static final AntiToastManager INSTANCE = new AntiToastManager();

    /**
     * The last toast shown, kept only so that it can be cancelled.
     */
    private Toast current;

    private AntiToastManager() {
    }

    public static AntiToastManager instance() {
        return INSTANCE;
    }

    /**
     * Nothing shows when the activity is gone.
     */
    public void show(Activity activity, String text, int duration) {
        // Checked first, so a dead activity neither shows a toast nor cancels the current one.
        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(activity, text, duration);
        current.show();
    }
}
