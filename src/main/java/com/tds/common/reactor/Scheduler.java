/*
 * A one-method hook: schedule runs the given work elsewhere, such as on a thread pool or through a
 * Handler.
 */
package com.tds.common.reactor;

/**
 * Where an Observable's work or its delivery runs.
 */
public interface Scheduler {
    void schedule(Runnable work);
}
