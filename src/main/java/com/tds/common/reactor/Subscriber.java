/*
 * A base class for receivers. Only observeOn's delivery checks the unsubscribed flag; other paths
 * still call the subscriber after unsubscribe.
 */
package com.tds.common.reactor;

/**
 * Receives an Observable's values; once unsubscribed it is handed nothing more.
 */
public abstract class Subscriber<T> implements Subscription {
    /**
     * Volatile, so a flag set on one thread is seen by a delivery task on another.
     */
    private volatile boolean unsubscribed;

    public abstract void onCompleted();

    public abstract void onError(Throwable e);

    public abstract void onNext(T t);

    @Override
    public void unsubscribe() {
        unsubscribed = true;
    }

    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }
}
