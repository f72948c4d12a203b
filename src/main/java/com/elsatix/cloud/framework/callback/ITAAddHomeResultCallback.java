/*
 * Reports adding a home: onSuccess gets a result Bundle, onFail an error code.
 */
package com.elsatix.cloud.framework.callback;

import android.os.Bundle;

public interface ITAAddHomeResultCallback extends ITAResultCallback {
    void onSuccess(Bundle bundle);
    void onFail(int errorCode);
}
