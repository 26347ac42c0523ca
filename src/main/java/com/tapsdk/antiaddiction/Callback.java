/*
 * The answer of an asynchronous real-name call: its result or its failure.
 */
package com.tapsdk.antiaddiction;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
