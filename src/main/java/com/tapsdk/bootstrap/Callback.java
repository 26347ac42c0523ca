/*
 * The result of a bootstrap call such as sign-in, or its failure.
 */
package com.tapsdk.bootstrap;

public interface Callback<T> {
    void onSuccess(T result);

    void onFail(Throwable error);
}
