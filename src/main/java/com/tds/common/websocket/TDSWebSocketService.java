/*
 * Keeps a single WebSocket connection per process and fans each of its events out to listeners
 * registered per message type. setDestUrl makes and connects a new link. checkConnection and the
 * delayed retry reconnect a dropped link while a URL is set, and reset forgets the URL. The
 * current link is the client field, which is changed only under the object's lock. Every callback
 * compares its link with that field, so events of replaced links are dropped, and hear marks the
 * calling thread with its link.
 */
package com.tds.common.websocket;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The process's one WebSocket link. Every event of the link goes to each registered listener.
 */
public final class TDSWebSocketService {
    private static final TDSWebSocketService INSTANCE = new TDSWebSocketService();
    private static final long RETRY_DELAY_MS = 3000;

    /**
     * One listener per type: registering the same type again replaces the earlier listener.
     */
    private final Map<WebSocketMessage.Type, WebSocketEventListener> listeners = new ConcurrentHashMap<>();
    /**
     * A single daemon thread that runs the delayed reconnects.
     */
    private final ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tds-websocket-retry");
        thread.setDaemon(true);
        return thread;
    });

    private String destUrl;
    private WebSocketConfig config;
    private volatile WebSocketClient client;
    /**
     * The link whose event this thread is handing to the listeners.
     */
    private final ThreadLocal<WebSocketClient> hearing = new ThreadLocal<>();

    private TDSWebSocketService() {
    }

    public static TDSWebSocketService getInstance() {
        return INSTANCE;
    }

    public void registerMessageListener(WebSocketMessage.Type type, WebSocketEventListener listener) {
        listeners.put(type, listener);
    }

    /**
     * Connects to the URL with the config's headers, closing a link to another place first.
     * The lock is never held across a call into Java-WebSocket, whose threads call the listeners.
     */
    public void setDestUrl(String url, WebSocketConfig config) {
        WebSocketClient old;
        WebSocketClient next;
        synchronized (this) {
            old = client;
            this.destUrl = url;
            this.config = config;
            // The new link becomes current before connect, so its onOpen finds this == client. The
            // old link, whatever its URL, is closed after the swap. Its onClose then finds another
            // current link, so that close is not heard.
            next = client = newClient();
        }
        closeClient(old);
        next.connect();
    }

    /**
     * Closes the link and forgets its URL, so nothing reconnects it. Called from the listener of a
     * link that was replaced, it leaves the newer link alone.
     */
    public void reset() {
        WebSocketClient old;
        synchronized (this) {
            if (hearing.get() != null && hearing.get() != client) {
                // a listener of a link that a newer one has replaced: that newer link stays
                return;
            }
            old = client;
            // Clearing destUrl stops checkConnection and the delayed retry from making a new link.
            destUrl = null;
            client = null;
        }
        // When a listener of the current link calls reset, this closes that link. Its onClose then
        // meets opened true and client null, so the listeners still hear that close once.
        closeClient(old);
    }

    /**
     * Reconnects a link that has dropped; an open or opening link is left alone.
     */
    public void checkConnection() {
        WebSocketClient next;
        synchronized (this) {
            if (destUrl == null || (client != null && !client.isClosed())) {
                return;
            }
            next = client = newClient();
        }
        next.connect();
    }

    public void retryConnectWithDelay() {
        // Runs checkConnection 3000 ms later on the retry thread. If this is called twice, the
        // second check finds the first one's link opening and returns.
        retryExecutor.schedule(this::checkConnection, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static void closeClient(WebSocketClient old) {
        if (old != null) {
            old.close();
        }
    }

    /**
     * A link whose events reach the listeners while it is the current one. One that opens after it
     * was replaced closes at once, unheard; the close of an opened link that reset() ended is heard.
     */
    private WebSocketClient newClient() {
        // Both callers hold the lock here, so destUrl and config are read consistently. A missing
        // config or header map connects with no extra headers.
        Map<String, String> heads = config == null || config.heads == null ? new HashMap<>() : config.heads;
        return new WebSocketClient(URI.create(destUrl), heads) {
            // Set only once this link has opened while current; onClose uses it to hear the close
            // that reset causes.
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                // A link replaced while connecting closes itself here. Because opened stays false,
                // its onClose is not heard either.
                if (this != client) {
                    close();
                    return;
                }
                opened = true;
                hear(this, WebSocketEventListener::onOpen);
            }

            @Override
            public void onMessage(String message) {
                if (this == client) {
                    hear(this, listener -> listener.onMessage(message));
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (this == client || (opened && client == null)) {
                    hear(this, listener -> listener.onClose(code, reason, remote));
                }
            }

            @Override
            public void onError(Exception ex) {
                if (this == client) {
                    hear(this, listener -> listener.onError(ex));
                }
            }
        };
    }

    /**
     * Hands a link's event to each listener, noting on this thread which link it came from.
     */
    private void hear(WebSocketClient link, Consumer<WebSocketEventListener> event) {
        // The mark is removed in finally, so a listener that throws leaves no stale mark on the
        // library's thread. Such a throw also ends the loop, so later listeners miss that event.
        hearing.set(link);
        try {
            for (WebSocketEventListener listener : listeners.values()) {
                event.accept(listener);
            }
        } finally {
            hearing.remove();
        }
    }

    public static class WebSocketConfig {
        final Map<String, String> heads;

        private WebSocketConfig(Map<String, String> heads) {
            this.heads = heads;
        }
    }

    public static class WebSocketConfigBuilder {
        private Map<String, String> heads;

        public static WebSocketConfigBuilder getBuilder() {
            return new WebSocketConfigBuilder();
        }

        public WebSocketConfigBuilder heads(Map<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public WebSocketConfig build() {
            return new WebSocketConfig(heads);
        }
    }
}
