/*
 * Reports adding a device; both outcomes name the device, failure with a code.
 */
package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

public interface ITAAddDeviceResultCallback extends ITAResultCallback {
    void onSuccess(String deviceId, Bundle bundle);
    void onFail(String deviceId, int errorCode);
}
