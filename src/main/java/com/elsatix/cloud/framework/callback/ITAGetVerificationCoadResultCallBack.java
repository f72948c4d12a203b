package com.elsatix.cloud.framework.callback;

/**
 * Result of an SMS verification-code request.
 */
public interface ITAGetVerificationCoadResultCallBack {
    void onSuccess();
    void onFail();
}
