/*
 * Callbacks for one link's events, called from the WebSocket library's threads.
 */
package com.tds.common.websocket;

public interface WebSocketEventListener {
    void onOpen();

    void onClose(int code, String reason, boolean remote);

    void onMessage(String message);

    void onError(Exception ex);
}
