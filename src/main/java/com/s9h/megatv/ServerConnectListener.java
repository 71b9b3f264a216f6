package com.s9h.megatv;

import com.s9h.megatv.Models.Server;

/**
 * Called with the filled Server when the portal dialog is submitted.
 */
public interface ServerConnectListener {

    void onConnecting(Server server);

}
