package com.elsatix.cloud.framework.callback;

/**
 * Told when the account has logged in elsewhere.
 */
public interface ITAAnotherLoginResultReceiver {
    void onAnotherLogin();
}
