/*
 * Stand-in for com.elsatix.cloud.espressif.esptouch.demo_activity.EspWifiAdminSimple of
 * Espressif's EspTouch library (an outside library that no package registry serves here). It
 * reads the connected network from Android's WifiManager.
 */
package com.elsatix.cloud.espressif.esptouch.demo_activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple
{
    private final Context mContext;

    public EspWifiAdminSimple(Context context)
    {
        mContext = context;
    }

    /**
     * @return the BSSID of the access point the phone is connected to, or null when it is not
     * connected
     */
    public String getWifiConnectedBssid()
    {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }
}
