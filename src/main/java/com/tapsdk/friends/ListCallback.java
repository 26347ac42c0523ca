/*
 * The list result of a friends query, or a TDSFriendError on failure.
 */
package com.tapsdk.friends;

import com.tapsdk.friends.exceptions.TDSFriendError;

import java.util.List;

public interface ListCallback<T> {
    void onSuccess(List<T> result);

    void onFail(TDSFriendError error);
}
