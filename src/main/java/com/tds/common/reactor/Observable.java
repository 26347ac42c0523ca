/*
 * A minimal push stream: create stores the work, and subscribe runs it at once on the calling
 * thread. Each operator returns a new Observable whose work calls its source's work with a
 * wrapping Subscriber. subscribeOn moves where the source work runs, observeOn moves where events
 * are delivered, and map transforms values. With subscribeOn(Schedulers.io()) and
 * observeOn(AndroidSchedulers.mainThread()), the work runs on a tds-io thread and the subscriber
 * hears back on the main looper.
 */
package com.tds.common.reactor;

import com.tds.common.reactor.functions.Action1;

import java.util.function.Function;

/**
 * A cold source of values: the work in onSubscribe runs once for each subscribe.
 */
public class Observable<T> {

    /**
     * The work of one subscription, given the subscriber to push into.
     */
    public interface OnSubscribe<T> extends Action1<Subscriber<? super T>> {
    }

    private final OnSubscribe<T> onSubscribe;

    protected Observable(OnSubscribe<T> onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    public static <T> Observable<T> create(OnSubscribe<T> onSubscribe) {
        return new Observable<>(onSubscribe);
    }

    /**
     * Runs the subscription's work on the given scheduler.
     */
    public Observable<T> subscribeOn(Scheduler scheduler) {
        // subscribe returns at once; any value or error then reaches the subscriber on the
        // scheduler's thread.
        return create(subscriber -> scheduler.schedule(() -> onSubscribe.call(subscriber)));
    }

    /**
     * Hands every value, error and completion to the subscriber on the given scheduler.
     */
    public Observable<T> observeOn(Scheduler scheduler) {
        // Each event is scheduled as its own task, so delivery order follows the scheduler: a
        // Handler keeps posting order, and a cached pool does not promise to. The unsubscribed
        // check runs at delivery time, so unsubscribing drops events that are already queued.
        return create(subscriber -> onSubscribe.call(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                scheduler.schedule(() -> {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                scheduler.schedule(() -> {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                });
            }

            @Override
            public void onNext(T t) {
                scheduler.schedule(() -> {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(t);
                    }
                });
            }

            @Override
            public boolean isUnsubscribed() {
                return subscriber.isUnsubscribed();
            }
        }));
    }

    /**
     * Each value turned by the function; a function that throws ends in onError.
     */
    public <R> Observable<R> map(Function<T, R> function) {
        return create(subscriber -> onSubscribe.call(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(T t) {
                R value;
                // Only RuntimeException is caught, which is all a Function can throw without
                // declaring it.
                try {
                    value = function.apply(t);
                } catch (RuntimeException e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.onNext(value);
            }

            @Override
            public boolean isUnsubscribed() {
                return subscriber.isUnsubscribed();
            }
        }));
    }

    /**
     * Returns the subscriber itself as the handle; its unsubscribe only sets the flag.
     */
    public Subscription subscribe(Subscriber<T> subscriber) {
        onSubscribe.call(subscriber);
        return subscriber;
    }

    public Subscription subscribe(Action1<T> onNext, Action1<Throwable> onError) {
        return subscribe(new Subscriber<T>() {
            // This overload ignores completion.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                onError.call(e);
            }

            @Override
            public void onNext(T t) {
                onNext.call(t);
            }
        });
    }
}
