/*
 * Stand-in for the user and friendship backend's client (cn.leancloud): an in-memory replacement,
 * written for this project from its callers. Instance methods act as the user they are called on;
 * the data lives in standin.Store, which the stand-in server shares.
 */
package cn.leancloud;

import cn.leancloud.json.JSONObject;
import cn.leancloud.query.QueryConditions;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Store;

public class LCUser extends LCObject {
    private static volatile LCUser currentUser;

    private String sessionToken;

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * The same user as another class; both share one set of data.
     */
    public static <T extends LCUser> T cast(LCUser user, Class<T> clazz) {
        if (user == null || clazz.isInstance(user)) {
            return clazz.cast(user);
        }
        try {
            return copy(user, clazz);
        } catch (LCException e) {
            return null;
        }
    }

    private static <T extends LCUser> T copy(LCUser user, Class<T> clazz) throws LCException {
        T copy = newInstance(clazz);
        copy.setObjectId(user.getObjectId());
        copy.data = user.data;
        ((LCUser) copy).sessionToken = user.sessionToken;
        return copy;
    }

    /**
     * The signed-in user, or null.
     */
    public static <T extends LCUser> T getCurrentUser(Class<T> clazz) {
        // Only a user signed in during this process is returned; the real client can also restore
        // a user saved from an earlier run.
        return cast(currentUser, clazz);
    }

    /**
     * Signs in the user of a TapTap account, made on its first sign-in, with a new session token;
     * that user becomes the current one.
     */
    public static <T extends LCUser> Observable<T> signIn(Class<T> clazz, String tapId, String nickname, String avatar) {
        return Observable.fromCallable(() -> {
            String token = Store.get().signIn(tapId, nickname, avatar);
            T user = copy(Store.get().userBySession(token), clazz);
            ((LCUser) user).sessionToken = token;
            currentUser = user;
            return user;
        });
    }

    public static LCQuery<LCUser> getQuery() {
        return new LCQuery<>(() -> Store.get().all(LCUser.class));
    }

    public static Observable<List<LCUser>> strictlyFind(QueryConditions conditions) {
        return Observable.fromCallable(() -> {
            List<LCUser> found = new ArrayList<>();
            for (LCUser user : Store.get().all(LCUser.class)) {
                if (conditions.matches(user)) {
                    found.add(user);
                }
            }
            return found;
        });
    }

    /**
     * The friendship calls in this stub change the in-memory Store directly and publish the push
     * event themselves, rather than sending a request to the backend as the real client does.
     */
    public Observable<LCFriendshipRequest> applyFriendshipInBackground(LCUser friend, Map<String, Object> attributes) {
        return Observable.fromCallable(() -> {
            LCUser me = stored(getObjectId());
            LCUser addressee = stored(friend == null ? null : friend.getObjectId());
            if (me == addressee) {
                throw new LCException(LCException.INVALID_PARAMETER, "a user cannot add itself");
            }
            LCFriendshipRequest request = new LCFriendshipRequest();
            request.put("user", me);
            request.put("friend", addressee);
            request.put("status", LCFriendshipRequest.STATUS_PENDING);
            request.put("attributes", attributes == null ? new HashMap<String, Object>() : attributes);
            Store.get().add(request);
            Store.get().publish(addressee.getObjectId(), "/request/apply", me.getObjectId(), request.getObjectId());
            return request;
        });
    }

    /**
     * The requests in that status that this user sent, or with requestToMe those sent to it.
     */
    public LCQuery<LCFriendshipRequest> friendshipRequestQuery(int status, boolean includeTargetUser, boolean requestToMe) {
        // includeTargetUser is ignored in this stub, where requests hold whole users anyway; the
        // real client includes the other user's data only when it is true.
        return new LCQuery<>(() -> Store.get().all(LCFriendshipRequest.class))
                .whereEqualTo("status", status)
                .whereEqualTo(requestToMe ? "friend" : "user", this);
    }

    public LCQuery<LCFriendship> friendshipQuery() {
        return new LCQuery<>(() -> Store.get().followees(getObjectId()));
    }

    /**
     * Both users follow each other from now on: this one with the given attributes, the requester
     * with those of its request.
     */
    @SuppressWarnings("unchecked")
    public Observable<LCFriendshipRequest> acceptFriendshipRequest(LCFriendshipRequest request, Map<String, Object> attributes) {
        return Observable.fromCallable(() -> {
            LCFriendshipRequest stored = requestToMe(request);
            LCUser requester = (LCUser) stored.get("user");
            Store.get().follow(getObjectId(), requester, attributes);
            Store.get().follow(requester.getObjectId(), stored(getObjectId()), (Map<String, Object>) stored.get("attributes"));
            stored.put("status", LCFriendshipRequest.STATUS_ACCEPTED);
            Store.get().publish(requester.getObjectId(), "/request/accept", getObjectId(), stored.getObjectId());
            return stored;
        });
    }

    public Observable<LCFriendshipRequest> declineFriendshipRequest(LCFriendshipRequest request) {
        return Observable.fromCallable(() -> {
            LCFriendshipRequest stored = requestToMe(request);
            stored.put("status", LCFriendshipRequest.STATUS_DECLINED);
            LCUser requester = (LCUser) stored.get("user");
            Store.get().publish(requester.getObjectId(), "/request/refund", getObjectId(), stored.getObjectId());
            return stored;
        });
    }

    public Observable<Boolean> deleteFriendshipRequest(LCFriendshipRequest request) {
        return Observable.fromCallable(() -> Store.get().remove(requestToMe(request)));
    }

    /**
     * Removes this user's followee entry for that user; the other user's entry stays.
     */
    public Observable<JSONObject> unfollowInBackground(String userId) {
        return Observable.fromCallable(() -> {
            if (!Store.get().unfollow(getObjectId(), userId)) {
                throw new LCException(LCException.OBJECT_NOT_FOUND, "not following " + userId);
            }
            return new JSONObject();
        });
    }

    private static LCUser stored(String objectId) throws LCException {
        LCUser user = objectId == null ? null : Store.get().user(objectId);
        if (user == null) {
            throw new LCException(LCException.OBJECT_NOT_FOUND, "user not found: " + objectId);
        }
        return user;
    }

    private LCFriendshipRequest requestToMe(LCFriendshipRequest request) throws LCException {
        LCFriendshipRequest stored = request == null ? null : Store.get().request(request.getObjectId());
        if (stored == null || !getObjectId().equals(((LCUser) stored.get("friend")).getObjectId())) {
            throw new LCException(LCException.OBJECT_NOT_FOUND, "no such request to this user");
        }
        return stored;
    }
}
