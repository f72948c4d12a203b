/*
 * Reports a list request: success gives a message and a list of strings, failure a message and
 * code.
 */
package com.elsatix.cloud.framework.callback;

import java.util.ArrayList;

public interface ITADeviceBindDeviceListResultCallback extends ITAResultCallback {
    void onSuccess(String message, ArrayList<String> deviceList);
    void onFail(String message, int errorCode);
}
