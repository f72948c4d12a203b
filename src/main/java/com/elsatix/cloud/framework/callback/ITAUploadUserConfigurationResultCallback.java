/*
 * Result callback that passes the user name on both outcomes; success adds a version number and
 * failure adds an error code.
 */
package com.elsatix.cloud.framework.callback;

public interface ITAUploadUserConfigurationResultCallback extends ITAResultCallback {
    void onSuccess(String userName, int version);
    void onFail(String userName, int errorCode);
}
