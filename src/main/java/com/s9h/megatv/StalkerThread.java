package com.s9h.megatv;

import com.s9h.megatv.Models.PlayerServer;
import com.s9h.megatv.Models.Server;

/**
 * Session shared by the worker threads: the active Stalker server with its auth token (null
 * when not signed in) and the active player server.
 */
public class StalkerThread {

    private static Server activeServer;
    private static String auth;
    private static PlayerServer activePlayerServer;

    public static synchronized Server getActiveServer() {
        return activeServer;
    }

    /**
     * Makes the server active for Stalker; the token of the previous server is dropped.
     */
    public static synchronized void setServer(Server server) {
        activeServer = server;
        auth = null;
    }

    public static synchronized void setStalkerServerToNull() {
        setServer(null);
    }

    public static synchronized String getMac() {
        return activeServer == null ? null : activeServer.getMac();
    }

    public static synchronized String getHost() {
        return activeServer == null ? null : activeServer.getHost();
    }

    public static synchronized String getAuth() {
        return auth;
    }

    public static synchronized void setAuth(String token) {
        auth = token;
    }

    public static synchronized PlayerServer getActivePlayerServer() {
        return activePlayerServer;
    }

    public static synchronized void setActivePlayerServer(PlayerServer server) {
        activePlayerServer = server;
    }

    public static synchronized void setPlayerServerToNull() {
        activePlayerServer = null;
    }
}
