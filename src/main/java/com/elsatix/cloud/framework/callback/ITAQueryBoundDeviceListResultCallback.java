/*
 * Result callback where success gives a message and an ArrayList of ITADeviceInfo, and failure
 * gives only an int error code.
 */
package com.elsatix.cloud.framework.callback;

import com.elsatix.cloud.framework.obj.ITADeviceInfo;

import java.util.ArrayList;

public interface ITAQueryBoundDeviceListResultCallback extends ITAResultCallback {
    void onSuccess(String message, ArrayList<ITADeviceInfo> deviceList);
    void onFail(int errorCode);
}
