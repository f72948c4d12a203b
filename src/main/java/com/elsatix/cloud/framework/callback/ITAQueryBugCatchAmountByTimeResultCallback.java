/*
 * Result callback where success gives an ArrayList of String values and failure gives an int error
 * code.
 */
package com.elsatix.cloud.framework.callback;

import java.util.ArrayList;

public interface ITAQueryBugCatchAmountByTimeResultCallback extends ITAResultCallback {
    void onSuccess(ArrayList<String> values);
    void onFail(int errorCode);
}
