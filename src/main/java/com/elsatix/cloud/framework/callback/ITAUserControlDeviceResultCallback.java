package com.elsatix.cloud.framework.callback;

/**
 * requestNo is the number the request was registered under.
 */
public interface ITAUserControlDeviceResultCallback extends ITAResultCallback {
    void onSuccess(String message, int requestNo);
    void onFail(String message, int errorCode, int requestNo);
}
