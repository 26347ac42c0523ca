/*
 * A handle to stop delivery; Subscriber implements it, and subscribe returns that subscriber.
 */
package com.tds.common.reactor;

public interface Subscription {
    void unsubscribe();

    boolean isUnsubscribed();
}
