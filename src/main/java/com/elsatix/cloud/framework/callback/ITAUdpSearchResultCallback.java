/*
 * Result callback where success gives a device id string and failure gives an int error code.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAUdpSearchResultCallback extends ITAResultCallback {
    void onSuccess(String deviceId);
    void onFail(int errorCode);
}
