package com.elsatix.cloud.framework.callback;

/**
 * Marker for the one-shot result callbacks that are registered under a request number.
 */
public interface ITAResultCallback {
}
