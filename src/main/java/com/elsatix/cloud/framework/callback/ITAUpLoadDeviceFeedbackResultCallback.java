/*
 * Result callback with no data on success and an int error code on failure.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAUpLoadDeviceFeedbackResultCallback extends ITAResultCallback {
    void onSuccess();
    void onFail(int errorCode);
}
