package com.elsatix.cloud.framework;

/**
 * Receives push messages from the service.
 */
public interface ITAMessageReceiver {
    void onReceiveMessage(String deviceId, String value, String time);
}
