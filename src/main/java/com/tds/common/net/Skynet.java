/*
 * Process-wide registry of API clients by name: TapBootstrapImpl.init writes it and
 * AntiAddictionKit.request reads it.
 */
package com.tds.common.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process's API clients, each registered under its SDK's name.
 */
public final class Skynet {
    private static final Skynet INSTANCE = new Skynet();

    private final Map<String, TdsApiClient> clients = new ConcurrentHashMap<>();

    private Skynet() {
    }

    public static Skynet getInstance() {
        return INSTANCE;
    }

    public void registerTdsClient(String name, TdsApiClient client) {
        // A second registration under the same name replaces the first; ConcurrentHashMap rejects
        // a null name or client.
        clients.put(name, client);
    }

    /**
     * Null when no client was registered under that name.
     */
    public TdsApiClient getTdsApiClient(String name) {
        return clients.get(name);
    }
}
