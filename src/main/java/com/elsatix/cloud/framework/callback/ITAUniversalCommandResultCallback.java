package com.elsatix.cloud.framework.callback;

/**
 * requestNo is the number the request was registered under.
 */
public interface ITAUniversalCommandResultCallback extends ITAResultCallback {
    void onSuccess(String data, int requestNo);
    void onFail(String message, int requestNo);
}
