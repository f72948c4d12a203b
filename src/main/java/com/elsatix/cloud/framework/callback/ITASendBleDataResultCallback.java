package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

/**
 * Registered per device address; mac is the address the reply came from.
 */
public interface ITASendBleDataResultCallback extends ITAResultCallback {
    void onSuccess(String mac, Bundle bundle);
    void onFail(int errorCode, String mac, Bundle bundle);
}
