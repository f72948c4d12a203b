/*
 * Reports the request: success gives one message string, failure only an error code.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAGetDeviceRegisterInfoResultCallback extends ITAResultCallback {
    void onSuccess(String message);
    void onFail(int errorCode);
}
