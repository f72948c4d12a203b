/*
 * Stand-in for com.elsatix.cloud.easylink.EasyLinkWifiManager of MXCHIP's EasyLink library (an
 * outside vendor library that no package registry serves). It reads the addresses from Android's
 * WifiManager, as dotted IPv4 strings ("0.0.0.0" when not connected).
 */
package com.elsatix.cloud.easylink;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class EasyLinkWifiManager {
    private static EasyLinkWifiManager instance;

    private final WifiManager mWifiManager;

    private EasyLinkWifiManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized EasyLinkWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new EasyLinkWifiManager(context);
        }
        return instance;
    }

    public String getGatewayIpAddress() {
        return toDotted(mWifiManager.getDhcpInfo().gateway);
    }

    public String getCurrentIpAddressConnected() {
        return toDotted(mWifiManager.getConnectionInfo().getIpAddress());
    }

    /** WifiManager gives IPv4 addresses as ints with the first byte lowest. */
    private static String toDotted(int ip) {
        return String.format(Locale.US, "%d.%d.%d.%d",
                ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
