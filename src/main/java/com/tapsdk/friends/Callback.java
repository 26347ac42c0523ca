/*
 * The result of a friends call, or a TDSFriendError on failure.
 */
package com.tapsdk.friends;

import com.tapsdk.friends.exceptions.TDSFriendError;

public interface Callback<T> {
    void onSuccess(T result);

    void onFail(TDSFriendError error);
}
