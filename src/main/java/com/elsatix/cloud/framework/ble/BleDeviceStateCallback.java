package com.elsatix.cloud.framework.ble;

import android.os.Bundle;

/**
 * Connection state and unsolicited data of the device BLEService is connected to.
 */
public interface BleDeviceStateCallback {
    void onConnect(String mac);
    void onDisConnect(String mac);
    void onReceiveData(String mac, Bundle data);
}
