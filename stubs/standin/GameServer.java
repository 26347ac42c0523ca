/*
 * Stand-in for the game's server: the friends API (ServerApi's paths) over HTTP and its WebSocket,
 * on loopback, serving from standin.Store in the same process, and the real-name check
 * (standin.RealNameCheck). X-LC-Session names the user.
 */
package standin;

import cn.leancloud.LCFriendship;
import cn.leancloud.LCUser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes each HTTP request by method and path after finding the caller from the X-LC-Session
 * header: an unknown session gets 401, and any answer that carries "error" takes its status from
 * its "code". Rich presence is kept only in memory for each user. Setting it, a user's socket
 * opening, or a user's last socket closing sends a message with "header.path" and "body" to each
 * follower that has a socket open; followers are found by scanning all friendships in Store. Store
 * events are forwarded in the same way, and an ended session closes its sockets with a 401 policy
 * close. Messages and errors that arrive on the WebSocket are ignored. The constructor waits up to
 * ten seconds for the WebSocket server before it starts HTTP, so the WebSocket is already
 * listening when shared() returns.
 */
public final class GameServer {
    private static final String SESSION = "X-LC-Session";
    private static GameServer shared;

    private final HttpServer http;
    private final Sockets sockets;
    /**
     * Each user's rich presence.
     */
    private final Map<String, Map<String, String>> presences = new ConcurrentHashMap<>();
    private final RealNameCheck realNameCheck = new RealNameCheck();

    private GameServer() throws IOException, InterruptedException {
        sockets = new Sockets();
        sockets.start();
        if (!sockets.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("the WebSocket server did not start");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        Store.get().setListener(new Store.Listener() {
            @Override
            public void onEvent(String toUserId, String path, String fromUserId, String requestId) {
                push(toUserId, path, body(fromUserId, "requestId", requestId));
            }

            @Override
            public void onSessionEnded(String token) {
                for (WebSocket socket : sockets.getConnections()) {
                    if (token.equals(socket.getAttachment())) {
                        socket.close(CloseFrame.POLICY_VALIDATION, "401 session ended");
                    }
                }
            }
        });
    }

    /**
     * The process's one stand-in server, started on first use on free loopback ports.
     */
    public static synchronized GameServer shared() throws IOException, InterruptedException {
        if (shared == null) {
            shared = new GameServer();
        }
        return shared;
    }

    /**
     * The base URL to give TapConfig.serverUrl.
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String webSocketUrl() {
        return "ws://127.0.0.1:" + sockets.getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            LCUser caller = Store.get().userBySession(exchange.getRequestHeaders().getFirst(SESSION));
            if (caller == null) {
                status = 401;
                answer = error(401, "unknown session");
            } else {
                answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), body(exchange.getRequestBody()), caller);
                if (answer.has("error")) {
                    status = answer.getInt("code");
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
        } catch (IOException e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String method, String path, Map<String, String> query, JSONObject body, LCUser caller)
            throws JSONException, IOException {
        String route = method + " " + path;
        switch (route) {
            case "GET /friend/v1/rich-presence/config":
                return new JSONObject().put("enabled", 1).put("webSocketUrl", webSocketUrl());
            case "POST /friend/v1/rich-presence/users/me":
                return setPresence(caller, body.optJSONArray("config"));
            case "GET /friend/v1/rich-presence/users":
                return presences(query.get("ids"));
            case "POST /friend/v1/follow":
                LCUser followee = Store.get().user(body.optString("objectId"));
                if (followee == null) {
                    return error(404, "user not found");
                }
                Store.get().follow(caller.getObjectId(), followee, null);
                return new JSONObject();
            case "GET /friend/v1/list":
                return tapTapFriends(caller, query);
            case "GET /anti-addiction/v1/identity/taptap-info":
                return realNameCheck.info(caller);
            case "POST /anti-addiction/v1/identity/taptap":
                return realNameCheck.verifyCode(body.optString("code"));
            case "POST /anti-addiction/v1/identity/manual":
                return realNameCheck.verify(body.optString("name"), body.optString("idCard"));
            default:
                return error(404, "no route " + route);
        }
    }

    private JSONObject setPresence(LCUser caller, JSONArray config) throws JSONException {
        Map<String, String> presence = presences.computeIfAbsent(caller.getObjectId(), id -> new ConcurrentHashMap<>());
        for (int i = 0; config != null && i < config.length(); i++) {
            JSONObject entry = config.getJSONObject(i);
            String value = entry.optString("value");
            if (value.isEmpty()) {
                presence.remove(entry.getString("key"));
            } else {
                presence.put(entry.getString("key"), value);
            }
        }
        for (LCUser follower : followers(caller.getObjectId())) {
            push(follower.getObjectId(), "/rich_presence/update", body(caller.getObjectId(), null, null));
        }
        return new JSONObject();
    }

    /**
     * ids is "{a,b}"; the states come in the order asked.
     */
    private JSONObject presences(String ids) throws JSONException {
        if (ids == null || !ids.startsWith("{") || !ids.endsWith("}")) {
            return error(400, "ids must be {id,...}");
        }
        JSONArray results = new JSONArray();
        for (String id : ids.substring(1, ids.length() - 1).split(",")) {
            Map<String, String> presence = presences.get(id);
            results.put(new JSONObject()
                    .put("online", sockets.userSocket(id) != null)
                    .put("richPresence", new JSONObject(presence == null ? new HashMap<>() : presence)));
        }
        return new JSONObject().put("results", results);
    }

    /**
     * A page of the caller's TapTap friends; the continuation token is where the next page starts.
     */
    private JSONObject tapTapFriends(LCUser caller, Map<String, String> query) throws JSONException, IOException {
        if (!"taptap".equals(query.get("platform"))) {
            return error(400, "unsupported platform " + query.get("platform"));
        }
        JSONObject account = TapTapSignIn.account((String) caller.get("tapId"));
        JSONArray friends = account == null ? new JSONArray() : account.optJSONArray("friends");
        int start = parse(query.get("continuationToken"), 0);
        int end = Math.min(friends.length(), start + Math.max(parse(query.get("size"), 50), 1));
        JSONArray results = new JSONArray();
        for (int i = start; i < end; i++) {
            results.put(tapTapFriend(TapTapSignIn.account(friends.getString(i))));
        }
        JSONObject page = new JSONObject().put("results", results).put("isTruncated", end < friends.length());
        if (end < friends.length()) {
            page.put("nextContinuationToken", String.valueOf(end));
        }
        return page;
    }

    /**
     * A TapTap friend, with "tdsUser" once that friend has signed in to this game.
     */
    private static JSONObject tapTapFriend(JSONObject friend) throws JSONException {
        JSONObject entry = new JSONObject()
                .put("thirdPartyId", friend.getString("id"))
                .put("nickname", friend.getString("name"))
                .put("avatar", friend.getString("avatar"));
        LCUser user = Store.get().userByTapId(friend.getString("id"));
        if (user != null) {
            entry.put("tdsUser", new JSONObject()
                    .put("objectId", user.getObjectId())
                    .put("nickname", user.get("nickname"))
                    .put("shortId", user.get("shortId")));
        }
        return entry;
    }

    private static int parse(String number, int fallback) {
        try {
            return number == null ? fallback : Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The users who have this user among their friends.
     */
    private static List<LCUser> followers(String userId) {
        List<LCUser> followers = new java.util.ArrayList<>();
        for (LCFriendship friendship : Store.get().all(LCFriendship.class)) {
            if (friendship.getFollowee().getObjectId().equals(userId)) {
                followers.add((LCUser) friendship.get("user"));
            }
        }
        return followers;
    }

    private void push(String toUserId, String path, JSONObject body) {
        WebSocket socket = sockets.userSocket(toUserId);
        if (socket != null) {
            try {
                socket.send(new JSONObject().put("header", new JSONObject().put("path", path)).put("body", body).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JSONObject body(String userId, String key, Object value) {
        try {
            JSONObject body = new JSONObject().put("userId", userId);
            return key == null ? body : body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("error", message);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static JSONObject body(InputStream in) throws IOException, JSONException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /**
     * The WebSocket side: one socket a user, known by the X-LC-Session of its handshake.
     */
    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        private final Map<WebSocket, String> userIds = new ConcurrentHashMap<>();

        Sockets() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        WebSocket userSocket(String userId) {
            for (WebSocket socket : getConnections()) {
                LCUser user = Store.get().userBySession(socket.getAttachment());
                if (user != null && user.getObjectId().equals(userId)) {
                    return socket;
                }
            }
            return null;
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            String token = handshake.getFieldValue(SESSION);
            LCUser user = Store.get().userBySession(token);
            if (user == null) {
                socket.close(CloseFrame.POLICY_VALIDATION, "401 unknown session");
                return;
            }
            socket.setAttachment(token);
            userIds.put(socket, user.getObjectId());
            announce(user.getObjectId(), true);
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            String userId = userIds.remove(socket);
            if (userId != null && userSocket(userId) == null) {
                announce(userId, false);
            }
        }

        private void announce(String userId, boolean online) {
            for (LCUser follower : followers(userId)) {
                push(follower.getObjectId(), "/friend/online", body(userId, "online", online));
            }
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
        }

        @Override
        public void onError(WebSocket socket, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
