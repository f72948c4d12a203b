/*
 * Result callback that passes the user name on both outcomes; success adds a version number and an
 * ITAUserConfig, and failure adds an error code.
 */
package com.elsatix.cloud.framework.callback;

import com.elsatix.cloud.framework.obj.ITAUserConfig;

public interface ITAQueryUserConfigurationResultCallback extends ITAResultCallback {
    void onSuccess(String userName, int version, ITAUserConfig userConfig);
    void onFail(String userName, int errorCode);
}
