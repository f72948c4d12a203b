/*
 * Result callback where success gives a user name and failure gives an error code followed by a
 * message.
 */
package com.elsatix.cloud.framework.callback;

public interface ITARegisterResultCallback extends ITAResultCallback {
    void onSuccess(String userName);
    void onFail(int errorCode, String message);
}
