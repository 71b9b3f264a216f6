/*
 * Describes a configured server (host, name, MAC, optional username and password, and an active
 * flag) and keeps a static list of them shared by the whole process. Static methods add, find,
 * update, count and remove entries, and host lookup maps a host string back to its id. Ids come
 * from callers, and getlastServerId reads the id of the newest entry in list order.
 */
package com.s9h.megatv.Models;

import java.io.Serializable;
import java.util.Vector;

public class Server implements Serializable {
    public int id;
    public String host;
    public String mac;
    public String username = "";
    public String password = "";
    public String servername;
    public boolean useCredential;
    public boolean active;
    private static final long serialVersionUID = 11L;
    /**
     * Static, so it is not written when a Server is serialized.
     */
    static Vector<Server> servers = new Vector<>();

    /**
     * Leaves username and password empty and both flags false.
     */
    public Server(int id, String host, String servername, String mac) {
        this.id = id;
        this.host = host;
        this.servername = servername;
        this.mac = mac;
    }

    /**
     * Leaves servername null.
     */
    public Server(int id,
                  String host,
                  String mac,
                  String username,
                  String password,
                  boolean useCredential,
                  boolean active) {
        this.id = id;
        this.host = host;
        this.mac = mac;
        this.username = username;
        this.password = password;
        this.useCredential = useCredential;
        this.active = active;
    }



    public void setCredential(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void useCredential(boolean _value) {
        this.useCredential = _value;
    }

    public void clearCredential() {
        this.useCredential = false;
        this.username = "";
        this.password = "";
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getId() {
        return id;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHost() {
        return host;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isCredetialUsed() {
        return useCredential;
    }

    public boolean isActive() {
        return active;
    }

    public String getMac() {
        return mac;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    /**
     * Returns the shared vector itself. The lock covers only the return, so a caller that iterates
     * over the vector should hold its own lock on it.
     */
    public static Vector<Server> getServers() {
        synchronized (servers) {
            return servers;
        }
    }

    /**
     * Copies the hosts into a new vector in list order, so the caller can use the result without
     * the lock. The result is empty when there are no servers.
     */
    public static Vector<String> getAllHosts() {
        Vector<String> hostlist = new Vector<String>();
        hostlist.clear();
        synchronized (servers) {
            if (!servers.isEmpty()) {
                for (Server s : servers) {
                    hostlist.add(s.getHost());
                }
            }
        }
        return hostlist;
    }

    /**
     * Both strings are trimmed and compared ignoring case, so "ABC " matches "abc". The first
     * match wins, and 0 is returned when nothing matches. Neither host nor any stored host may be
     * null.
     */
    public static int getIdFromHostPlease(String host) {
        int serverId = 0;
        synchronized (servers) {
            if (!servers.isEmpty()) {
                for (Server s : servers) {
                    if (host.trim().equalsIgnoreCase(s.getHost().trim())) {
                        serverId = s.getId();
                        break;
                    }

                }
            }
        }
        return serverId;
    }

    public static void addServer(Server s) {
        synchronized (servers) {
            servers.add(s);
        }
    }

    /**
     * idx is a position in the list, not an id. An index outside 0..count()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Server getServer(int idx) {
        synchronized (servers) {
            return servers.get(idx);
        }
    }

    /**
     * Changes only the first server whose id matches. If none matches, nothing is added or
     * changed.
     */
    public static void updateServer(int id,
                                    String host,
                                    String servername,
                                    String mac,
                                    String username,
                                    String password,
                                    boolean useCredential,
                                    boolean active) {
        synchronized (servers) {
            for (Server s : servers) {
                if (s.getId() == id) {
                    s.setHost(host);
                    s.setServername(servername);
                    s.setMac(mac);
                    s.setCredential(username, password);
                    s.useCredential(useCredential);
                    s.setActive(active);
                    break;
                }
            }
        }
    }

    public static int count() {
        synchronized (servers) {
            return servers.size();
        }
    }

    public static void clear() {
        synchronized (servers) {
            servers.clear();
        }
    }

    /**
     * Gives the id of the last server in list order, not the largest id. For example, ids 3, 7, 5
     * give 5, and an empty list gives 0.
     */
    public static int getlastServerId() {
        int serverId = 0;
        synchronized (servers) {
            for (int i = 0; i < servers.size(); i++) {
                serverId = servers.get(i).getId();
            }
        }
        return serverId;

    }

    /**
     * Removes the element at position 0 and shifts the rest down. Throws
     * ArrayIndexOutOfBoundsException when the list is empty.
     */
    public static void deleteFirstServer() {
        servers.remove(0);
    }
}
