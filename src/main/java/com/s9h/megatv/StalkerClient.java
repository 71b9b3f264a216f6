package com.s9h.megatv;

import android.content.Context;

import com.s9h.megatv.Models.Server;

/**
 * Signs in to the active Stalker server on a worker thread: handshake, profile, and login with
 * the server's credentials when the portal asks for them. Each start() runs the job again on a
 * new thread; the listener hears setConnecting(false) when it ends.
 */
public class StalkerClient {
    Context context;
    StalkerThreadListener listener;
    Thread thread;
    volatile boolean stopped;

    public StalkerClient(Context context, StalkerThreadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        stopped = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String mac = StalkerThread.getMac();
                String host = StalkerThread.getHost();
                String auth = StalkerProtocol.getBearer(mac, host);
                StalkerThread.setAuth(auth);
                if (auth != null && !stopped && StalkerProtocol.getProfiles(mac, host, auth, context) == 2) {
                    Server server = StalkerThread.getActiveServer();
                    if (server.isCredetialUsed() && !stopped && StalkerProtocol.doAuth(mac, host, auth, server.getUsername(), server.getPassword()))
                        StalkerProtocol.getProfiles(mac, host, auth, context);
                }
                listener.setConnecting(false);
            }
        });
        thread.start();
    }

    public boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    public void stop() {
        stopped = true;
    }
}
