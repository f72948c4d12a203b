/*
 * Result callback where success gives a message and failure gives an error code followed by a
 * message.
 */
package com.elsatix.cloud.framework.callback;

public interface ITALoginResultCallback extends ITAResultCallback {
    void onSuccess(String message);
    void onFail(int errorCode, String message);
}
