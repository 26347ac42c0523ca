/*
 * Mutable settings object, filled field by field before TapBootstrap.init; toString leaves out the
 * client token.
 */
package com.tds.common.entities;

/**
 * The game's settings for the SDK: its client id and token, and the server the SDK talks to.
 */
public class TapConfig {
    public String clientId;
    public String clientToken;
    /**
     * Base URL of the game's server; when empty the SDK makes one from the client id.
     */
    public String serverUrl;

    @Override
    public String toString() {
        return "TapConfig{clientId='" + clientId + "', serverUrl='" + serverUrl + "'}";
    }
}
