package com.elsatix.cloud.framework;

/**
 * Receives device notifications; deviceData is the "device_data" string of the result.
 */
public interface ITANotifyReceiver {
    void onReceiveMessage(String deviceId, String deviceData);
}
