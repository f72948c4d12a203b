/*
 * Result callback that passes the device id on both outcomes; success adds a Bundle and a result
 * code, and failure adds an int error code.
 */
package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

/**
 * onSuccess gets result code 0 or 20.
 */
public interface ITATryConnectDeviceResultCallback extends ITAResultCallback {
    void onSuccess(String deviceId, Bundle bundle, int resultCode);
    void onFail(String deviceId, int errorCode);
}
