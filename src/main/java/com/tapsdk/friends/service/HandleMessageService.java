/*
 * Dispatches incoming friend-change messages to one registered listener and to a per-call
 * completion callback. handleMessage switches on the message type. Friend-request events fetch the
 * request object by the id carried in the message value before notifying. Rich-presence events ask
 * RichStateService for the friend's current presence, and connection events notify directly. The
 * listener field is read when each asynchronous result arrives, so replacing or clearing it while
 * a lookup is in flight changes who gets notified. createTapFriendInfo and getFriendRequestInfo do
 * background lookups and are also callable on their own.
 */
package com.tapsdk.friends.service;

import android.text.TextUtils;

import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.FriendStatusChangedListener;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendMessage;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.entities.TDSRichPresence;
import com.tapsdk.friends.exceptions.TDSFriendError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

public class HandleMessageService {

    /**
     * Holds at most one listener: the setter replaces it, removeFriendChangeListener nulls it, and
     * every dispatch path checks for null before calling it.
     */
    private FriendStatusChangedListener friendStatusChangedListener;

    public static HandleMessageService getInstance() {
        return HandleMessageService.Single.INSTANCE.service;
    }

    public void setFriendStatusChangedListener(FriendStatusChangedListener friendStatusChangedListener) {
        this.friendStatusChangedListener = friendStatusChangedListener;
    }

    public FriendStatusChangedListener getFriendStatusChangedListener() {
        return friendStatusChangedListener;
    }

    public void removeFriendChangeListener() {
        this.friendStatusChangedListener = null;
    }

    enum Single {
        INSTANCE;

        HandleMessageService service;

        Single() {
            service = new HandleMessageService();
        }
    }

    public void handleMessage(final TDSFriendMessage message, final Callback callback) {
        // Negative types are ignored entirely, and the callback is never invoked for them.
        if (message.getType() > -1) {
            switch (message.getType()) {
                // friend request: 0 new, 1 declined, 2 accepted
                case Constants.FriendChangeEvent.FRIEND_REQUEST_NEW:
                case Constants.FriendChangeEvent.FRIEND_REQUEST_DECLINE:
                case Constants.FriendChangeEvent.FRIEND_REQUEST_ACCEPT:
                    // An accepted request also builds the new friend's info and fires onFriendAdd;
                    // nothing here orders that against the request lookup below, so the two
                    // listener calls can arrive in either order.
                    if (message.getType() == Constants.FriendChangeEvent.FRIEND_REQUEST_ACCEPT) {
                        addFriend(message);
                    }
                    // The message value must hold the request id; a null value throws here before
                    // any callback runs.
                    String requestId = message.getValue().toString();
                    getFriendRequestInfo(requestId, new Callback<LCFriendshipRequest>() {
                        @Override
                        public void onSuccess(LCFriendshipRequest result) {
                            if (friendStatusChangedListener != null) {
                                // The type is read again inside the async callback to choose the
                                // listener method; of the three types that reach this case, only
                                // the new-request type falls through to onNewRequestComing.
                                if (message.getType() == Constants.FriendChangeEvent.FRIEND_REQUEST_ACCEPT) {
                                    friendStatusChangedListener.onRequestAccepted(result);
                                } else if (message.getType() == Constants.FriendChangeEvent.FRIEND_REQUEST_DECLINE) {
                                    friendStatusChangedListener.onRequestDeclined(result);
                                } else {
                                    friendStatusChangedListener.onNewRequestComing(result);
                                }
                            }
                            if (callback != null) {
                                // This path passes true while every other branch passes null, so
                                // callers should not depend on the value.
                                callback.onSuccess(true);
                            }
                        }

                        @Override
                        public void onFail(TDSFriendError error) {
                            if (callback != null) {
                                callback.onFail(error);
                            }
                        }
                    });
                    break;
                // online status changed
                case Constants.FriendChangeEvent.ONLINE:
                    // The value must be a Boolean for this event; any other type throws
                    // ClassCastException and null throws on unboxing, neither caught here.
                    boolean isOnline = (boolean) message.getValue();
                    if (friendStatusChangedListener != null) {
                        if (isOnline) {
                            friendStatusChangedListener.onFriendOnline(message.getUserId());
                        } else {
                            friendStatusChangedListener.onFriendOffline(message.getUserId());
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    break;
                // rich presence changed
                case Constants.FriendChangeEvent.RICH_PRESENCE_CHANGE:
                    final String uid = message.getUserId();
                    RichStateService.getInstance().getFriendRichPresence(uid, new Callback<TDSFriendRichState>() {
                        @Override
                        public void onSuccess(TDSFriendRichState result) {
                            // A null state means the presence query returned no entry for this
                            // user; the listener is skipped but the callback still succeeds.
                            if (result != null) {
                                TDSRichPresence presence = result.getTdsRichPresence();
                                if (friendStatusChangedListener != null) {
                                    friendStatusChangedListener.onRichPresenceChanged(uid, presence);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onFail(TDSFriendError error) {
                            if (callback != null) {
                                callback.onFail(error);
                            }
                        }
                    });
                    break;
                // connected
                case Constants.FriendChangeEvent.CONNECTED:
                    if (friendStatusChangedListener != null) {
                        friendStatusChangedListener.onConnected();
                    }
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    break;
                // disconnected
                case Constants.FriendChangeEvent.DISCONNECTED:
                    if (friendStatusChangedListener != null) {
                        friendStatusChangedListener.onDisconnected();
                    }
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    break;
                // connect error
                case Constants.FriendChangeEvent.CONNECT_ERROR: {
                    // Only this case catches exceptions, so a value that is not JSON text fails
                    // the callback instead of throwing. Parsing runs only when a listener is set,
                    // so with no listener the callback succeeds whatever the value holds.
                    try {
                        if (friendStatusChangedListener != null) {
                            JSONObject jsonObject = new JSONObject(message.getValue().toString());
                            // A missing error_code gives -1 and a missing error_msg gives an empty
                            // string.
                            int code = jsonObject.optInt("error_code", -1);
                            String msg = jsonObject.optString("error_msg");
                            friendStatusChangedListener.onConnectError(code, msg);
                        }
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onFail(TDSFriendError.throwError(e));
                        }
                    }
                    break;
                }
                // Non-negative types not listed above are acknowledged as successes without any
                // listener call.
                default:
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    break;
            }
        }
    }

    /**
     * Loads the user by object id, then that user's rich presence, and succeeds only after both
     * steps; a failure in either fails the callback, so no partial info is delivered. An empty id
     * fails at once without a query.
     */
    public void createTapFriendInfo(final String userId, final Callback<TDSFriendInfo> callback) {
        if (TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(userId));
            }
            return;
        }
        LCQuery<LCUser> query = TDSUser.getQuery();
        // onSubscribe and onComplete do nothing; results are reported only from onNext or onError.
        query.getInBackground(userId).subscribe(new Observer<LCUser>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCUser user) {
                RichStateService.getInstance().getFriendRichPresence(userId, new Callback<TDSFriendRichState>() {
                    @Override
                    public void onSuccess(TDSFriendRichState result) {
                        if (callback != null) {
                            // The fetched user is cast to TDSUser; result may be null when the
                            // presence query returned no entry.
                            callback.onSuccess(new TDSFriendInfo(LCUser.cast(user, TDSUser.class), result));
                        }
                    }

                    @Override
                    public void onFail(TDSFriendError error) {
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Fetches one friendship request by object id in the background; an empty id fails immediately
     * without a query.
     */
    public void getFriendRequestInfo(String requestId, final Callback<LCFriendshipRequest> callback) {
        if (TextUtils.isEmpty(requestId)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(requestId));
            }
            return;
        }
        LCQuery<LCFriendshipRequest> requestLCQuery = LCFriendshipRequest.getQuery(LCFriendshipRequest.class);
        requestLCQuery.getInBackground(requestId).subscribe(new Observer<LCFriendshipRequest>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCFriendshipRequest lcFriendshipRequest) {
                if (callback != null) {
                    callback.onSuccess(lcFriendshipRequest);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onFail(TDSFriendError.throwError(e));
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Failures are dropped, so a failed lookup produces neither onFriendAdd nor any error report.
     */
    private void addFriend(TDSFriendMessage message) {
        createTapFriendInfo(message.getUserId(), new Callback<TDSFriendInfo>() {
            @Override
            public void onSuccess(TDSFriendInfo result) {
                if (result != null && friendStatusChangedListener != null) {
                    friendStatusChangedListener.onFriendAdd(result);
                }
            }

            @Override
            public void onFail(TDSFriendError error) {

            }
        });
    }
}
