package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

import java.util.List;

/**
 * Also used for the query by id. Each record is one Bundle.
 */
public interface ITAQueryDeviceArgumentsHistoryByTimeResultCallback extends ITAResultCallback {
    void onSuccess(String message, List<Bundle> records);
    void onFail(String message, int errorCode);
}
