package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

/**
 * Held per device address by ITAMachine. onFail with -96 means disconnected.
 */
public interface ITABleDeviceStateResultCallback {
    void onSuccess(String mac);
    void onRecvData(String mac, Bundle data);
    void onFail(int errorCode, String mac);
}
