package com.netease.hearttouch.hthttpdns.utils;

/** The HTTPDNS servers ("host:port", comma separated) and the one in use. */
public class ServerIpManager {

    private static String[] sServers = new String[0];
    private static int sCurrent = 0;

    public static synchronized void setServer(String servers) {
        sServers = servers == null ? new String[0] : servers.trim().split("\\s*,\\s*");
        sCurrent = 0;
    }

    /** Null when no server was set. */
    public static synchronized String getServer() {
        return sServers.length == 0 || sServers[sCurrent].length() == 0 ? null : sServers[sCurrent];
    }

    public static synchronized void next() {
        if (sServers.length > 0) {
            sCurrent = (sCurrent + 1) % sServers.length;
        }
    }
}
