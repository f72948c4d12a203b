/*
 * Result callback that receives a String message on success and an int error code on failure.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAUserUnBindUserResultCallback extends ITAResultCallback {
    void onSuccess(String message);
    void onFail(int errorCode);
}
