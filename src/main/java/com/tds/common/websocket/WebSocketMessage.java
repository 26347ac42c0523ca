/*
 * Holds the keys that listeners register under in TDSWebSocketService.
 */
package com.tds.common.websocket;

public class WebSocketMessage {
    /**
     * Which SDK module a listener takes messages for.
     */
    public enum Type {
        MESSAGE_TYPE_TAP_FRIEND
    }
}
