package com.elsatix.cloud.framework.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Held in a single slot by ITAMachine; called once per scan hit.
 */
public interface ITABleDeviceScanResultCallback {
    void onScanSuccess(BluetoothDevice device, int rssi, byte[] scanRecord);
    void onFail(int errorCode);
}
