package com.elsatix.cloud.framework.callback;

/**
 * onSuccess gets the list as a JSON array string.
 */
public interface ITAGetListJsonStringCallback extends ITAResultCallback {
    void onSuccess(String jsonArray);
    void onFail(int errorCode);
}
