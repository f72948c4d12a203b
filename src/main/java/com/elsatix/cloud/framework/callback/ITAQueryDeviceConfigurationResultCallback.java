/*
 * Result callback that passes the device id on both outcomes; success adds a version number and an
 * ITADeviceConfig, and failure adds an error code.
 */
package com.elsatix.cloud.framework.callback;

import com.elsatix.cloud.framework.obj.ITADeviceConfig;

public interface ITAQueryDeviceConfigurationResultCallback extends ITAResultCallback {
    void onSuccess(String deviceId, int version, ITADeviceConfig deviceConfig);
    void onFail(String deviceId, int errorCode);
}
