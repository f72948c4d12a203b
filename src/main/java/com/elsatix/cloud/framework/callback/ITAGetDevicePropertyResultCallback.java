package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

/**
 * requestNo is the number the request was registered under, as a String.
 */
public interface ITAGetDevicePropertyResultCallback extends ITAResultCallback {
    void onSuccess(String deviceId, Bundle property, String requestNo);
    void onFail(String deviceId, int errorCode, String requestNo, Bundle property);
}
