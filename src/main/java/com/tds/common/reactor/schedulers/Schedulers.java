/*
 * Supplies the shared background Scheduler for blocking work such as HTTP calls.
 */
package com.tds.common.reactor.schedulers;

import com.tds.common.reactor.Scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Schedulers {
    /**
     * Daemon threads, made as needed and reused, for blocking work off the main thread.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool(runnable -> {
        // All threads share the name tds-io and are daemons, so they never keep the process alive.
        Thread thread = new Thread(runnable, "tds-io");
        thread.setDaemon(true);
        return thread;
    });

    private Schedulers() {
    }

    public static Scheduler io() {
        // Each call returns a new lambda over the one pool.
        return IO::execute;
    }
}
