/*
 * Result callback whose two outcomes both carry a message and a device id, with an int error code
 * added on failure.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAHostDeviceBindGuestDeviceResultCallback extends ITAResultCallback {
    void onSuccess(String message, String deviceId);
    void onFail(String message, String deviceId, int errorCode);
}
