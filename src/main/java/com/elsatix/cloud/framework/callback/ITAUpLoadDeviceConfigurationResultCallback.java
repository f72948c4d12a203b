/*
 * Result callback that passes the device id on both outcomes; success adds a version number and
 * failure adds an error code.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAUpLoadDeviceConfigurationResultCallback extends ITAResultCallback {
    void onSuccess(String deviceId, int version);
    void onFail(String deviceId, int errorCode);
}
