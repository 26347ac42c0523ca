/*
 * Supplies a Scheduler backed by the Android main looper.
 */
package com.tds.common.reactor.rxandroid.schedulers;

import android.os.Handler;
import android.os.Looper;

import com.tds.common.reactor.Scheduler;

public final class AndroidSchedulers {
    private AndroidSchedulers() {
    }

    /**
     * Posts each delivery to the Android main looper.
     */
    public static Scheduler mainThread() {
        // Each call binds a new Handler. Posted work runs on the main thread in posting order, and
        // post's boolean result is dropped.
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
