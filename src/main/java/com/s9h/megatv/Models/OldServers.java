/*
 * Holds one saved server record in public fields: numeric id, host, MAC and an int active flag,
 * with the same serialVersionUID as Server and PlayerServer.
 */
package com.s9h.megatv.Models;

import java.io.Serializable;

public class OldServers implements Serializable {
    public int id;
    public String host;
    public String mac;
    public int isActive;
    private static final long serialVersionUID = 11L;

    public OldServers(int id, String host, String mac, int isActive) {
        this.id = id;
        this.host = host;
        this.mac = mac;
        this.isActive = isActive;
    }

}
