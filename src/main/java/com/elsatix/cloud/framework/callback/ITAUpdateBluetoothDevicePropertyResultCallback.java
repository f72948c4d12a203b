package com.elsatix.cloud.framework.callback;

/**
 * requestNo is the number the request was registered under, as a String.
 */
public interface ITAUpdateBluetoothDevicePropertyResultCallback extends ITAResultCallback {
    void onSuccess(String message, String requestNo);
    void onFail(int errorCode, String message, String requestNo);
}
