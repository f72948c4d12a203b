package com.elsatix.cloud.framework.callback;

/**
 * The booleans returned are ignored by the dispatcher.
 */
public interface ITARetakePasswordResultCallback extends ITAResultCallback {
    boolean onSuccess();
    boolean onFail(int errorCode);
}
