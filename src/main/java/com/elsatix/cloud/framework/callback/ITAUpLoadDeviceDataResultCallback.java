/*
 * Result callback where success gives a message and failure gives a message and an int error code.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAUpLoadDeviceDataResultCallback extends ITAResultCallback {
    void onSuccess(String message);
    void onFail(String message, int errorCode);
}
