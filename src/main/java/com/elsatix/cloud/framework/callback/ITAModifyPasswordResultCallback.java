package com.elsatix.cloud.framework.callback;

/**
 * The boolean returned by onSuccess is ignored by the dispatcher.
 */
public interface ITAModifyPasswordResultCallback extends ITAResultCallback {
    boolean onSuccess();
    void onFail(int errorCode);
}
