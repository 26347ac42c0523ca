/*
 * Looks up users by exact short code or by nickname substring and pairs each match with its rich
 * presence before reporting. Both searches run a strict user query in the background, then call
 * RichStateService for the matched ids. A result is delivered only after both requests finish, and
 * a failure in either fails the whole search. The short-code search returns only the first match;
 * the nickname search returns a list paired by position.
 */
package com.tapsdk.friends.service;

import android.text.TextUtils;

import cn.leancloud.LCUser;
import cn.leancloud.query.QueryConditions;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.Callback;
import com.tapsdk.friends.ListCallback;
import com.tapsdk.friends.entities.TDSFriendInfo;
import com.tapsdk.friends.entities.TDSFriendRichState;
import com.tapsdk.friends.exceptions.TDSFriendError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendService {

    public static SearchFriendService getInstance() {
        return Single.INSTANCE.service;
    }

    public void searchByShortCode(final String shortCode, final Callback<TDSFriendInfo> callback) {
        if (TextUtils.isEmpty(shortCode)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(shortCode));
            }
            return;
        }
        QueryConditions queryConditions = new QueryConditions();
        // Matches the shortId field exactly; the query returns a list, of which only the first
        // user is used.
        queryConditions.whereEqualTo("shortId", shortCode);
        LCUser.strictlyFind(queryConditions).subscribe(new Observer<List<LCUser>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCUser> lcUsers) {
                // No match is reported as a failure here, whereas the nickname search reports an
                // empty list.
                if (lcUsers.size() == 0) {
                    if (callback != null) {
                        callback.onFail(TDSFriendError.createError("not found user"));
                    }
                    return;
                }
                final LCUser lcUser = lcUsers.get(0);
                RichStateService.getInstance().getFriendRichPresence(lcUser.getObjectId(), new Callback<TDSFriendRichState>() {
                    @Override
                    public void onSuccess(TDSFriendRichState result) {
                        if (callback != null) {
                            callback.onSuccess(new TDSFriendInfo(LCUser.cast(lcUser,TDSUser.class), result));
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

    public void searchByNickName(String nickname, final ListCallback<TDSFriendInfo> callback) {
        if (TextUtils.isEmpty(nickname)) {
            if (callback != null) {
                callback.onFail(TDSFriendError.invalidParam(nickname));
            }
            return;
        }
        QueryConditions queryConditions = new QueryConditions();
        // whereContains matches the nickname as a substring rather than requiring equality.
        queryConditions.whereContains("nickname", nickname);
        LCUser.strictlyFind(queryConditions).subscribe(new Observer<List<LCUser>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<LCUser> lcUsers) {
                if (lcUsers.size() == 0) {
                    if (callback != null) {
                        callback.onSuccess(new ArrayList<TDSFriendInfo>());
                    }
                    return;
                }
                // All matched ids go into one presence query instead of one request per user.
                List<String> objectIds = new ArrayList<>();
                for (LCUser temp : lcUsers) {
                    objectIds.add(temp.getObjectId());
                }
                RichStateService.getInstance().queryFriendsRichPresence(objectIds, new ListCallback<TDSFriendRichState>() {
                    @Override
                    public void onSuccess(List<TDSFriendRichState> result) {
                        List<TDSFriendInfo> list = new ArrayList<>();
                        // Users and states are paired by index, which assumes the presence list
                        // returns in the order the ids were sent; users past the end of the result
                        // list are left out. For example, 3 users and 2 states give 2 infos.
                        for (int i = 0, len = lcUsers.size(); i < len; i++) {
                            if (result.size()>i) {
                                list.add(new TDSFriendInfo(LCUser.cast(lcUsers.get(i),TDSUser.class), result.get(i)));
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(list);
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

    enum Single {
        INSTANCE;

        SearchFriendService service;

        Single() {
            service = new SearchFriendService();
        }
    }
}
