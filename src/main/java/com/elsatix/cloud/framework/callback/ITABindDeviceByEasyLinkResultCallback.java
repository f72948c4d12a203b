/*
 * Reports an EasyLink binding: success gives the device id and Bundle, failure a message and code.
 */
package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

public interface ITABindDeviceByEasyLinkResultCallback extends ITAResultCallback {
    void onSuccess(String deviceId, Bundle bundle);
    void onFail(String message, int errorCode);
}
