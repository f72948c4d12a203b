/*
 * Result callback that passes the device id on both outcomes, with an int error code added on
 * failure.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAUnBindDeviceResultCallback extends ITAResultCallback {
    void onSuccess(String deviceId);
    void onFail(String deviceId, int errorCode);
}
