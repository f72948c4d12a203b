/*
 * Result callback where success gives a boolean flag and failure gives an int error code.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAVerifyPhoneIsRegisteredResultCallback extends ITAResultCallback {
    void onSuccess(boolean isRegistered);
    void onFail(int errorCode);
}
