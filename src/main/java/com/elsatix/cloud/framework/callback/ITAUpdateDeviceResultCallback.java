package com.elsatix.cloud.framework.callback;

/**
 * requestNo is the number the request was registered under, as a String.
 */
public interface ITAUpdateDeviceResultCallback extends ITAResultCallback {
    void onSuccess(String deviceId, String requestNo);
    void onFail(String deviceId, int errorCode, String requestNo);
}
