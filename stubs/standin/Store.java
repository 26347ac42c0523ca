/*
 * Stand-in data: the one in-memory store of users, friend requests and friendships behind the
 * cn.leancloud stand-in, shared with the stand-in game server in the same process.
 */
package standin;

import cn.leancloud.LCFriendship;
import cn.leancloud.LCFriendshipRequest;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    /**
     * Told of each event a user is to hear: the path, who caused it and the request it is about.
     */
    public interface Listener {
        void onEvent(String toUserId, String path, String fromUserId, String requestId);

        /**
         * A session token is no longer known: its account signed in again.
         */
        void onSessionEnded(String token);
    }

    private static final Store INSTANCE = new Store();
    private static final String SHORT_ID_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, LCUser> users = new LinkedHashMap<>();
    /**
     * Sessions live only in this map: they never expire and all are lost when the process ends,
     * unlike LeanCloud, which keeps session tokens on its server.
     */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, LCFriendshipRequest> requests = new LinkedHashMap<>();
    private final List<LCFriendship> friendships = new ArrayList<>();
    private volatile Listener listener;

    private Store() {
    }

    public static Store get() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void publish(String toUserId, String path, String fromUserId, String requestId) {
        Listener current = listener;
        if (current != null) {
            current.onEvent(toUserId, path, fromUserId, requestId);
        }
    }

    /**
     * Users are answered as the asked class, sharing the stored data; other objects as stored.
     */
    public synchronized <T extends LCObject> List<T> all(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        if (LCUser.class.isAssignableFrom(clazz)) {
            for (LCUser user : users.values()) {
                result.add(clazz.cast(LCUser.cast(user, clazz.asSubclass(LCUser.class))));
            }
        } else if (clazz == LCFriendshipRequest.class) {
            result.addAll(castAll(requests.values(), clazz));
        } else if (clazz == LCFriendship.class) {
            result.addAll(castAll(friendships, clazz));
        }
        return result;
    }

    private static <T> List<T> castAll(Iterable<?> objects, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Object object : objects) {
            result.add(clazz.cast(object));
        }
        return result;
    }

    /**
     * Makes the TapTap account's user on its first sign-in and answers a new session token.
     * The ended session's link is closed outside the lock, which the server's socket threads take.
     */
    public String signIn(String tapId, String nickname, String avatar) {
        String ended = null;
        String token;
        synchronized (this) {
            LCUser user = userByTapId(tapId);
            if (user == null) {
                user = new LCUser();
                user.setObjectId(newId());
                user.put("tapId", tapId);
                user.put("nickname", nickname);
                user.put("avatar", avatar);
                user.put("shortId", newShortId());
                users.put(user.getObjectId(), user);
            }
            // One session an account: signing in again ends the one before.
            String userId = user.getObjectId();
            for (Map.Entry<String, String> session : sessions.entrySet()) {
                if (session.getValue().equals(userId)) {
                    ended = session.getKey();
                }
            }
            token = newId();
            sessions.remove(ended);
            sessions.put(token, userId);
        }
        Listener current = listener;
        if (ended != null && current != null) {
            current.onSessionEnded(ended);
        }
        return token;
    }

    public synchronized LCUser userBySession(String token) {
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : users.get(userId);
    }

    public synchronized LCUser user(String objectId) {
        return users.get(objectId);
    }

    public synchronized LCUser userByTapId(String tapId) {
        for (LCUser user : users.values()) {
            if (tapId.equals(user.get("tapId"))) {
                return user;
            }
        }
        return null;
    }

    public synchronized void add(LCFriendshipRequest request) {
        request.setObjectId(newId());
        requests.put(request.getObjectId(), request);
    }

    public synchronized LCFriendshipRequest request(String objectId) {
        return objectId == null ? null : requests.get(objectId);
    }

    public synchronized boolean remove(LCFriendshipRequest request) {
        return requests.remove(request.getObjectId()) != null;
    }

    /**
     * The user's followee entries, in the order they were made.
     */
    public synchronized List<LCFriendship> followees(String userId) {
        List<LCFriendship> result = new ArrayList<>();
        for (LCFriendship friendship : friendships) {
            if (((LCUser) friendship.get("user")).getObjectId().equals(userId)) {
                result.add(friendship);
            }
        }
        return result;
    }

    /**
     * The user follows the followee; an entry that is there already takes the new attributes.
     */
    public synchronized void follow(String userId, LCUser followee, Map<String, Object> attributes) {
        LCFriendship entry = null;
        for (LCFriendship friendship : followees(userId)) {
            if (friendship.getFollowee().getObjectId().equals(followee.getObjectId())) {
                entry = friendship;
            }
        }
        if (entry == null) {
            entry = new LCFriendship();
            entry.setObjectId(newId());
            entry.put("user", users.get(userId));
            entry.put("followee", followee);
            friendships.add(entry);
        }
        if (attributes != null) {
            for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
                entry.put(attribute.getKey(), attribute.getValue());
            }
        }
    }

    public synchronized boolean unfollow(String userId, String followeeId) {
        Iterator<LCFriendship> iterator = friendships.iterator();
        while (iterator.hasNext()) {
            LCFriendship friendship = iterator.next();
            if (((LCUser) friendship.get("user")).getObjectId().equals(userId)
                    && friendship.getFollowee().getObjectId().equals(followeeId)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            id.append(Character.forDigit(random.nextInt(16), 16));
        }
        return id.toString();
    }

    private String newShortId() {
        while (true) {
            StringBuilder shortId = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                shortId.append(SHORT_ID_CHARS.charAt(random.nextInt(SHORT_ID_CHARS.length())));
            }
            boolean taken = false;
            for (LCUser user : users.values()) {
                taken |= shortId.toString().equals(user.get("shortId"));
            }
            if (!taken) {
                return shortId.toString();
            }
        }
    }
}
