package com.s9h.megatv;

import com.s9h.megatv.Models.PlayerServer;

/**
 * Called with the filled PlayerServer when the player-server dialog is submitted.
 */
public interface PlayerServerConnectListener {

    void onConnecting(PlayerServer server);

}
