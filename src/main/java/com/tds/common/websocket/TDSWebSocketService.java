package com.tds.common.websocket;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The process's one WebSocket link. Every event of the link goes to each registered listener.
 */
public final class TDSWebSocketService {
    private static final TDSWebSocketService INSTANCE = new TDSWebSocketService();
    private static final long RETRY_DELAY_MS = 3000;

    private final Map<WebSocketMessage.Type, WebSocketEventListener> listeners = new ConcurrentHashMap<>();
    private final ScheduledExecutorService retryExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tds-websocket-retry");
        thread.setDaemon(true);
        return thread;
    });

    private String destUrl;
    private WebSocketConfig config;
    private WebSocketClient client;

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
     */
    public synchronized void setDestUrl(String url, WebSocketConfig config) {
        closeClient();
        this.destUrl = url;
        this.config = config;
        connect();
    }

    /**
     * Closes the link and forgets its URL, so nothing reconnects it.
     */
    public synchronized void reset() {
        destUrl = null;
        closeClient();
    }

    /**
     * Reconnects a link that has dropped; an open or opening link is left alone.
     */
    public synchronized void checkConnection() {
        if (destUrl != null && (client == null || client.isClosed())) {
            connect();
        }
    }

    public void retryConnectWithDelay() {
        retryExecutor.schedule(this::checkConnection, RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void closeClient() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    private void connect() {
        Map<String, String> heads = config == null || config.heads == null ? new HashMap<>() : config.heads;
        client = new WebSocketClient(URI.create(destUrl), heads) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                for (WebSocketEventListener listener : listeners.values()) {
                    listener.onOpen();
                }
            }

            @Override
            public void onMessage(String message) {
                for (WebSocketEventListener listener : listeners.values()) {
                    listener.onMessage(message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                for (WebSocketEventListener listener : listeners.values()) {
                    listener.onClose(code, reason, remote);
                }
            }

            @Override
            public void onError(Exception ex) {
                for (WebSocketEventListener listener : listeners.values()) {
                    listener.onError(ex);
                }
            }
        };
        client.connect();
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
