/*
 * Result callback where success gives a message and a Bundle, and failure gives a message and an
 * int error code.
 */
package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

public interface ITAQueryAllDeviceConfigurationResultCallback extends ITAResultCallback {
    void onSuccess(String message, Bundle bundle);
    void onFail(String message, int errorCode);
}
