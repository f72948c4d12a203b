package com.elsatix.cloud.espressif.esptouch;

import java.net.InetAddress;

/**
 * getBssid and getInetAddress are defined only when isSuc is true, so check isSuc before reading
 * them.
 */
public interface IEsptouchResult
{
    /**
     * @return true : the esptouch task is excuated successfully, but it maybe failed connecting to Internet.
     * False : the esptouch task is cancelled before it is finished.
     */
    boolean isSuc();

    boolean isCancelled();

    /**
     * @return the bssid of the ap that the esp8266 has connected to.
     * In the {@link IEsptouchTask}, when the isSuc is true, the method will return
     * a valid bssid. Otherwise the bssid is undefined.
     */
    String getBssid();

    /**
     * @return the ip address of the esptouch result.
     * In the {@link IEsptouchTask}, when the isSuc is true, the method will return
     * a valid ip address. Otherwise the ip address is undefined.
     */
    InetAddress getInetAddress();
}
