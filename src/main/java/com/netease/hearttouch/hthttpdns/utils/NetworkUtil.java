package com.netease.hearttouch.hthttpdns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class NetworkUtil {

    /**
     * The cache key of the current network: "" offline, "wifi_" + SSID (BSSID if the SSID is
     * hidden) on Wi-Fi, "mobile_cellphone" on cellular data, "mobile_" + type name otherwise.
     * Uses the context given to SpHelper.init.
     */
    public static String getNetworkType() {
        Context context = SpHelper.getInstance().mContext;
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo wifi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            String ssid = wifi == null ? null : wifi.getSSID();
            boolean hidden = ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid);
            return "wifi_" + (hidden ? (wifi == null ? null : wifi.getBSSID()) : ssid);
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile_cellphone"
                : "mobile_" + info.getTypeName().toLowerCase(Locale.US);
    }
}
