package com.elsatix.cloud.framework;

/**
 * Receives the framework's state changes: local service binding, authority check, network,
 * cloud connection, and a login of the same account elsewhere.
 */
public interface ITAGlobalExceptionHandler {
    void onLocalServiceStart(boolean isStarted);
    void onAuthorityVerify(boolean isVerified);
    void onNetworkStateChanged(boolean isNetworkAvailable);
    void onMacroCloudStateChanged(boolean cloudState);
    void onMutiLogin();
}
