package com.elsatix.cloud.framework.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Called by BLEService once per scan hit.
 */
public interface BleScanCallback {
    void onScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
