/*
 * Result callback where success gives a message and a Bundle, and failure gives only an int error
 * code.
 */
package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

public interface ITAQueryDeviceAddInformationResultCallback extends ITAResultCallback {
    void onSuccess(String message, Bundle bundle);
    void onFail(int errorCode);
}
