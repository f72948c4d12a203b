/*
 * Routes result notifications that arrive through the Stub to callback objects, so each
 * asynchronous request gets its answer back. Callers first register a callback under a numeric
 * code, or under a device address and a code for BLE control. Each per-request handler then looks
 * the code up, removes the entry, checks the callback's type, and calls onSuccess when the result
 * code is 0 and onFail otherwise. Broadcast events have no callback code: network, cloud and
 * authority state, multi-login, push messages, another login, BLE scan and BLE connection state.
 * These go to handlers fetched from the ITAMachine given to the constructor, and notify messages
 * go to a weakly held receiver. A result whose code has no registered entry is dropped, so
 * registration must happen before the result can arrive.
 */
package com.elsatix.cloud.framework;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.elsatix.cloud.framework.callback.ITAAddAreaResultCallback;
import com.elsatix.cloud.framework.callback.ITAAddDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAAddHomeResultCallback;
import com.elsatix.cloud.framework.callback.ITAAnotherLoginResultReceiver;
import com.elsatix.cloud.framework.callback.ITABindDeviceByEasyLinkResultCallback;
import com.elsatix.cloud.framework.callback.ITABindDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITABleDeviceScanResultCallback;
import com.elsatix.cloud.framework.callback.ITABleDeviceStateResultCallback;
import com.elsatix.cloud.framework.callback.ITADeviceBindDeviceListResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetDevicePropertyResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetDeviceRegisterInfoResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetListJsonStringCallback;
import com.elsatix.cloud.framework.callback.ITAGetMessageWithQRCodeResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetShareCodeResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetUnFunctionPropertyResultCallback;
import com.elsatix.cloud.framework.callback.ITAHostDeviceBindGuestDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAHostDeviceUnbindGuestDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITALoginResultCallback;
import com.elsatix.cloud.framework.callback.ITALogoutResultCallback;
import com.elsatix.cloud.framework.callback.ITAModifyPasswordResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryAllDeviceConfigurationResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryBoundDeviceListResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryBugCatchAmountByTimeResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceAddInformationResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceConfigurationResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryUserConfigurationResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryUserInfoByPhoneResultCallback;
import com.elsatix.cloud.framework.callback.ITARegisterResultCallback;
import com.elsatix.cloud.framework.callback.ITARemoveAreaResultCallback;
import com.elsatix.cloud.framework.callback.ITARemoveFamilyMemberResultCallback;
import com.elsatix.cloud.framework.callback.ITARemoveHomeResultCallback;
import com.elsatix.cloud.framework.callback.ITAResultCallback;
import com.elsatix.cloud.framework.callback.ITARetakePasswordResultCallback;
import com.elsatix.cloud.framework.callback.ITASearchUserWithPhoneNumResultCallback;
import com.elsatix.cloud.framework.callback.ITASendBleDataResultCallback;
import com.elsatix.cloud.framework.callback.ITASetNewPasswordResultCallback;
import com.elsatix.cloud.framework.callback.ITASubscribeResultCallback;
import com.elsatix.cloud.framework.callback.ITATryConnectDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUdpSearchResultCallback;
import com.elsatix.cloud.framework.callback.ITAUnBindDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUniversalCommandResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpDataDeviceCustomPropertyResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpDateUserInfoResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadDeviceConfigurationResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadDeviceDataResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadDeviceFeedbackResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadFeedbackResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadHistoryAttachmentResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadReadedDeviceHistoryResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateAreaResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateBluetoothDevicePropertyResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateFamilyMemberDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateHomeResultCallback;
import com.elsatix.cloud.framework.callback.ITAUploadUserConfigurationResultCallback;
import com.elsatix.cloud.framework.callback.ITAUserBindUserResultCallback;
import com.elsatix.cloud.framework.callback.ITAUserControlDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUserUnBindUserResultCallback;
import com.elsatix.cloud.framework.callback.ITAValidateShareCodeResultCallback;
import com.elsatix.cloud.framework.callback.ITAVerifyPhoneIsRegisteredResultCallback;
import com.elsatix.cloud.framework.callback.ITAVirtualLoginResultCallback;
import com.elsatix.cloud.framework.network.IITACloudLocalServiceCallback;
import com.elsatix.cloud.framework.obj.ITADeviceConfig;
import com.elsatix.cloud.framework.obj.ITADeviceInfo;
import com.elsatix.cloud.framework.obj.ITAResult;
import com.elsatix.cloud.framework.obj.ITAUserConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receiving side of IITACloudLocalServiceCallback: every override unpacks an ITAResult, whose
 * getResultCode, getMessage and getBundle carry status, a text field and extra values, and hands
 * them to a typed callback.
 */
public class ITACloudLocalServiceCallback extends IITACloudLocalServiceCallback.Stub {
    /**
     * Pending one-shot callbacks keyed by callback code; put with a code already present replaces
     * the earlier callback, so only the latest registration for a code can be answered.
     */
    private SparseArray<ITAResultCallback> mCallbackRetriever = new SparseArray<>();
    /**
     * One SparseArray of pending BLE control callbacks per device address, so the same callback
     * code can wait on several devices at once without the entries overwriting each other.
     */
    private HashMap<String,SparseArray<ITAResultCallback>> mBleCallbackRetriever = new HashMap<>();
    private ITANotifyReceiver mNotifyReceiver;
    /**
     * Only a weak reference is kept, so the receiver passed to registerNotifyReceive must be held
     * strongly elsewhere or notify messages stop once it is garbage collected.
     */
    private WeakReference<ITANotifyReceiver> mNotifyWeak;
    /**
     * Source of the global handler, message receivers, BLE callbacks and class loader; the lookups
     * return nothing while it is null, which drops every per-code result.
     */
    private ITAMachine mReference;
    /**
     * Read by every lookup, but set only by the UDP search for its own lookup and cleared right
     * after it, so every other one-shot callback, the BLE ones included, is still removed.
     */
    private boolean keepCallback=false;
    /**
     * The constructor calls toString on ref for logging, so passing null throws
     * NullPointerException here.
     */
    public ITACloudLocalServiceCallback(ITAMachine ref) {
        this.mReference = ref;
        Log.i("mReceiver",mReference.toString());
    }

    /**
     * Must be called before the request that answers with callbackCode is sent, otherwise a fast
     * result finds no entry and is dropped without notice.
     */
    void registerCallback(int callbackCode, ITAResultCallback callback) {
        mCallbackRetriever.put(callbackCode, callback);
    }

    /**
     * Stores the callback in the map for macAddress, creating that map on first use; the BLE
     * control result later finds it by the address carried in its message and the same code.
     */
    void registerBleCallback(String macAddress,int callbackCode, ITAResultCallback callback) {
        getBleCallbackMap(macAddress).put(callbackCode, callback);
    }

    /**
     * Each call replaces the previous receiver; there is one notify receiver at a time.
     */
    void registerNotifyReceive(ITANotifyReceiver receiver) {
        mNotifyWeak = new WeakReference<>(receiver);
    }

    /**
     * Never returns null: an unknown address gets a fresh empty map that stays in
     * mBleCallbackRetriever, so the outer map grows by one entry per distinct address ever looked
     * up or registered.
     */
    private SparseArray<ITAResultCallback> getBleCallbackMap(String macAddress){
        SparseArray<ITAResultCallback> map= mBleCallbackRetriever.get(macAddress);
        if(map==null){
            map=new SparseArray<>();
            mBleCallbackRetriever.put(macAddress,map);
        }
        return map;
    }
    /**
     * Forwarded to the global handler from mReference; with no handler set the event is dropped,
     * since there is no per-request callback for it.
     */
    @Override
    public void onNetworkStateChanged(boolean isNetworkAvailable) throws RemoteException {
        if(mReference != null) {
            ITAGlobalExceptionHandler handler = mReference.getGlobalHandler();
            if (handler != null) {
                handler.onNetworkStateChanged(isNetworkAvailable);
            }
        }
    }

    /**
     * Same routing as the network state event, passing the cloud state flag unchanged to the
     * global handler.
     */
    @Override
    public void onMacroCloudStateChanged(boolean cloudState) throws RemoteException {
        if(mReference != null) {
            ITAGlobalExceptionHandler handler = mReference.getGlobalHandler();
            if (handler != null) {
                handler.onMacroCloudStateChanged(cloudState);
            }
        }
    }

    /**
     * Only authorityState reaches the handler, as onAuthorityVerify; the message text is not
     * passed on.
     */
    @Override
    public void onApplicationAuthorityDenied(String message, final boolean authorityState) throws RemoteException {
        if(mReference != null) {
            ITAGlobalExceptionHandler handler = mReference.getGlobalHandler();
            if (handler != null) {
                handler.onAuthorityVerify(authorityState);
            }
        }
    }

    /**
     * Broadcast with no callback code, so no entry in mCallbackRetriever is touched.
     */
    @Override
    public void onMutiLogin() throws RemoteException {
        if(mReference != null) {
            ITAGlobalExceptionHandler handler = mReference.getGlobalHandler();
            if (handler != null) {
                handler.onMutiLogin();
            }
        }
    }

    /**
     * BLE counterpart of getPreviousCallback: returns null if mReference is null or nothing is
     * registered for this address and code, else returns the callback and removes it unless
     * keepCallback is set.
     */
    private ITAResultCallback getBlePreviousCallback(String macAddress,int callbackCode){
        if(mReference == null){
            return null;
        }
        // Because getBleCallbackMap creates missing maps, a lookup for an address that never
        // registered anything leaves an empty map behind for it.
        SparseArray<ITAResultCallback> bleCallbacks=getBleCallbackMap(macAddress);
        if(bleCallbacks==null){
            return null;
        }
        ITAResultCallback previousCallback = bleCallbacks.get(callbackCode);
        if (previousCallback == null) {
            return null;
        }
        // This follows the same shared keepCallback rule as getPreviousCallback. Removal only
        // affects the map for this one address, so entries under the same callbackCode for other
        // addresses stay.
        if(!keepCallback) {
            bleCallbacks.remove(callbackCode);
        }
        return previousCallback;
    }

    /**
     * Returns the callback registered for callbackCode, or null when mReference is null or nothing
     * is registered; a second result with the same code after removal therefore finds nothing and
     * is ignored.
     */
    private ITAResultCallback getPreviousCallback(int callbackCode) {
        if(mReference == null){
            return null;
        }
        // SparseArray.get returns null for an absent key, which covers both never registered and
        // already consumed.
        ITAResultCallback previousCallback = mCallbackRetriever.get(callbackCode);
        if (previousCallback == null) {
            return null;
        }
        // The entry is removed only while keepCallback is false. It is true only for a UDP
        // search result other than 22: the same search callback is then returned again on the
        // next result with this code, so it must cope with being invoked more than once.
        if(!keepCallback) {
            mCallbackRetriever.remove(callbackCode);
        }
        return previousCallback;
    }

    /**
     * Every per-code handler below follows this shape: the lookup runs first and removes the
     * entry, then the instanceof test; a callback of the wrong type is thus consumed and the
     * result dropped, not kept for a later try.
     */
    @Override
    public void onUserRegisterCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITARegisterResultCallback)) {
            return;
        }
        ITARegisterResultCallback rcb = (ITARegisterResultCallback) previousCallback;
        // Result code 0 is the only success value; any other value, negative ones included, is
        // passed to onFail together with the message.
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode(), result.getMessage());
        }
    }

    /**
     * Same one-shot lookup and 0-is-success rule as registration; the message text goes to both
     * onSuccess and onFail.
     */
    @Override
    public void onUserLoginCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITALoginResultCallback)) {
            return;
        }
        ITALoginResultCallback rcb = (ITALoginResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode(), result.getMessage());
        }
    }

    /**
     * Logout reports no text: onSuccess takes nothing and onFail only the result code.
     */
    @Override
    public void onUserLogoutCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITALogoutResultCallback)) {
            return;
        }
        ITALogoutResultCallback rcb = (ITALogoutResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * As with logout, only the result code reaches the callback; the message and bundle are not
     * read.
     */
    @Override
    public void onPasswordModifiedCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAModifyPasswordResultCallback)) {
            return;
        }
        ITAModifyPasswordResultCallback rcb = (ITAModifyPasswordResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Only the result code is passed on; a result code of 0 means the password was retaken.
     */
    @Override
    public void onPasswordRetakenCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITARetakePasswordResultCallback)) {
            return;
        }
        ITARetakePasswordResultCallback rcb = (ITARetakePasswordResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * On success the whole bundle is handed over untouched, so its keys are whatever the sender
     * wrote; on failure the message comes first and the code second, unlike the register and login
     * callbacks.
     */
    @Override
    public void onUserBindDeviceCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITABindDeviceResultCallback)) {
            return;
        }
        ITABindDeviceResultCallback rcb = (ITABindDeviceResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), result.getBundle());
        } else {
            rcb.onFail(result.getMessage(), result.getResultCode());
        }
    }

    /**
     * Unbind passes only the message on success and message plus code on failure; the bundle is
     * not read.
     */
    @Override
    public void onUserUnBindDeviceCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUnBindDeviceResultCallback)) {
            return;
        }
        ITAUnBindDeviceResultCallback rcb = (ITAUnBindDeviceResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getMessage(), result.getResultCode());
        }
    }

    /**
     * device_id is read before the branch, so the sender must attach a bundle on failure too; a
     * result without one throws NullPointerException before either callback is called.
     */
    @Override
    public void onDeviceBindDeviceCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAHostDeviceBindGuestDeviceResultCallback)) {
            return;
        }
        ITAHostDeviceBindGuestDeviceResultCallback rcb = (ITAHostDeviceBindGuestDeviceResultCallback) previousCallback;
        // The same device id goes to onSuccess and onFail, so the callback can tell which guest
        // device the answer concerns.
        String deviceId = result.getBundle().getString("device_id");
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), deviceId);
        } else {
            rcb.onFail(result.getMessage(), deviceId, result.getResultCode());
        }
    }

    /**
     * Mirror of the device bind handler, with the unbind callback type; the bundle with device_id
     * is required for both outcomes.
     */
    @Override
    public void onDeviceUnBindDeviceCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAHostDeviceUnbindGuestDeviceResultCallback)) {
            return;
        }
        ITAHostDeviceUnbindGuestDeviceResultCallback rcb = (ITAHostDeviceUnbindGuestDeviceResultCallback) previousCallback;
        String deviceId = result.getBundle().getString("device_id");
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), deviceId);
        } else {
            rcb.onFail(result.getMessage(), deviceId, result.getResultCode());
        }
    }

    /**
     * The user_name value is read from the bundle before branching, so a bundle must be present
     * whatever the result code.
     */
    @Override
    public void onUpLoadUserConfigCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUploadUserConfigurationResultCallback)) {
            return;
        }
        ITAUploadUserConfigurationResultCallback rcb = (ITAUploadUserConfigurationResultCallback) previousCallback;
        // user_name may be null when the key is missing; Bundle.getString returns null rather than
        // throwing.
        String userName = result.getBundle().getString("user_name");
        if (result.getResultCode() == 0) {
            // On success the message must be decimal integer text, for example "3" becomes 3;
            // other text makes Integer.parseInt throw NumberFormatException out of this method and
            // the callback is not called.
            rcb.onSuccess(userName, Integer.parseInt(result.getMessage()));
        } else {
            rcb.onFail(userName, result.getResultCode());
        }
    }

    /**
     * Same shape as the user configuration upload, keyed by device_id instead of user_name, and
     * again the success message must parse as an int.
     */
    @Override
    public void onUpLoadDeviceConfigCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpLoadDeviceConfigurationResultCallback)) {
            return;
        }
        ITAUpLoadDeviceConfigurationResultCallback rcb = (ITAUpLoadDeviceConfigurationResultCallback) previousCallback;
        String deviceId = result.getBundle().getString("device_id");
        if (result.getResultCode() == 0) {
            // Example: message "12" with result code 0 calls onSuccess(deviceId, 12); with result
            // code 7 the message is not parsed at all.
            rcb.onSuccess(deviceId, Integer.parseInt(result.getMessage()));
        } else {
            rcb.onFail(deviceId, result.getResultCode());
        }
    }

    /**
     * The first log line runs before the null check, so it records every arriving code even when
     * no callback matches.
     */
    @Override
    public void onQueryUserConfigCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        Log.d("callback","before callback " + callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAQueryUserConfigurationResultCallback)) {
            return;
        }
        Log.d("callback","callback not null" + callbackCode);
        ITAQueryUserConfigurationResultCallback rcb = (ITAQueryUserConfigurationResultCallback) previousCallback;
        Bundle bundle = result.getBundle();
        // The bundle gets the class loader from mReference before getParcelable, so the custom
        // ITAUserConfig type can be found when the parcel is unmarshalled; without it the default
        // loader may not know that class.
        bundle.setClassLoader(mReference.getClassLoader());
        String userName = bundle.getString("user_name");
        // Read on both outcomes but used only on success, where the parsed integer from the
        // message is passed alongside it.
        ITAUserConfig userConfig = bundle.getParcelable("user_config");
        if (result.getResultCode() == 0) {
            rcb.onSuccess(userName, Integer.parseInt(result.getMessage()), userConfig);
            Log.d("callback","success");
        } else {
            rcb.onFail(userName, result.getResultCode());
            Log.d("callback","fail");
        }
    }

    /**
     * Same steps as the user configuration query: set the class loader, read device_id, read the
     * parcelable, then parse the message as an int on success.
     */
    @Override
    public void onQueryDeviceConfigCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAQueryDeviceConfigurationResultCallback)) {
            return;
        }
        ITAQueryDeviceConfigurationResultCallback rcb = (ITAQueryDeviceConfigurationResultCallback) previousCallback;
        Bundle bundle = result.getBundle();
        // Must come before getParcelable below, since the loader is applied when the bundle is
        // first unparcelled.
        bundle.setClassLoader(mReference.getClassLoader());
        String deviceId = bundle.getString("device_id");
        // The device configuration is read under the key "user_config", the same key the user
        // query uses. The sender has to write it under that key for deviceConfig to be non-null.
        ITADeviceConfig deviceConfig = bundle.getParcelable("user_config");
        if (result.getResultCode() == 0) {
            rcb.onSuccess(deviceId, Integer.parseInt(result.getMessage()), deviceConfig);
        } else {
            rcb.onFail(deviceId, result.getResultCode());
        }
    }

    /**
     * Handled exactly like onDeviceBindDeviceCallback and expects the same callback type, so one
     * ITAHostDeviceBindGuestDeviceResultCallback can serve either event for its code.
     */
    @Override
    public void onDeviceMutuallyBind(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAHostDeviceBindGuestDeviceResultCallback)) {
            return;
        }
        ITAHostDeviceBindGuestDeviceResultCallback rcb = (ITAHostDeviceBindGuestDeviceResultCallback) previousCallback;
        String deviceId = result.getBundle().getString("device_id");
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), deviceId);
        } else {
            rcb.onFail(result.getMessage(), deviceId, result.getResultCode());
        }
    }

    /**
     * Shares the unbind callback type with onDeviceUnBindDeviceCallback; device_id from the bundle
     * is passed on both outcomes.
     */
    @Override
    public void onDeviceMutuallyUnBind(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAHostDeviceUnbindGuestDeviceResultCallback)) {
            return;
        }
        ITAHostDeviceUnbindGuestDeviceResultCallback rcb = (ITAHostDeviceUnbindGuestDeviceResultCallback) previousCallback;
        String deviceId = result.getBundle().getString("device_id");
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), deviceId);
        } else {
            rcb.onFail(result.getMessage(), deviceId, result.getResultCode());
        }
    }

    /**
     * callbackCode is passed back to the callback in both branches, which lets one callback object
     * registered under several codes tell the answers apart.
     */
    @Override
    public void onUserControlDevice(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUserControlDeviceResultCallback)) {
            return;
        }
        ITAUserControlDeviceResultCallback rcb = (ITAUserControlDeviceResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), callbackCode);
        } else {
            rcb.onFail(result.getMessage(), result.getResultCode(), callbackCode);
        }
    }

    /**
     * The device list is read before branching but passed only on success; getStringArrayList
     * returns null when the key is absent.
     */
    @Override
    public void onDeviceBoundDeviceList(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITADeviceBindDeviceListResultCallback)) {
            return;
        }
        ITADeviceBindDeviceListResultCallback rcb = (ITADeviceBindDeviceListResultCallback) previousCallback;
        // A null bundle here throws NullPointerException before the callback runs, so the sender
        // must always attach one.
        ArrayList<String> deviceList = result.getBundle().getStringArrayList("device_list");
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), deviceList);
        } else {
            rcb.onFail(result.getMessage(), result.getResultCode());
        }
    }

    /**
     * Each history entry is itself a Bundle; the class loader is set first so any custom
     * parcelables inside the list can be resolved.
     */
    @Override
    public void onQueryDeviceHistory(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAQueryDeviceArgumentsHistoryByTimeResultCallback)) {
            return;
        }
        ITAQueryDeviceArgumentsHistoryByTimeResultCallback rcb = (ITAQueryDeviceArgumentsHistoryByTimeResultCallback) previousCallback;
        Bundle bundle = result.getBundle();
        // mReference is dereferenced here without a null test, but a non-null callback from
        // getPreviousCallback already implies mReference was non-null.
        bundle.setClassLoader(mReference.getClassLoader());
        ArrayList<Bundle> historyList = bundle.getParcelableArrayList("data");
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), historyList);
        } else{
            rcb.onFail(result.getMessage(), result.getResultCode());
        }
    }

    /**
     * Push messages have no callback code: the device id comes from the message and value and time
     * from the bundle, and all three go to the message receiver from mReference.
     */
    @Override
    public void onReceivePushMessage(ITAResult result) throws RemoteException {
        String deviceId = result.getMessage();
        Bundle bundle = result.getBundle();
        // The bundle is read before mReference and the receiver are checked, so a push without a
        // bundle throws even when nobody would receive it.
        String argument = bundle.getString("value");
        String pushTime = bundle.getString("time");
        if(mReference != null) {
            ITAMessageReceiver receiver = mReference.getMessageReceiver();
            if (receiver != null) {
                receiver.onReceiveMessage(deviceId, argument, pushTime);
            }
        }
    }

    @Override
    public void onUdpSearchCallback(int callbackCode, ITAResult result) throws RemoteException {
       // only result code 22 lets the callback be removed; other results keep it registered
       if(result.getResultCode()==22){
           keepCallback=false;
       }else{
           keepCallback=true;
       }
        // keepCallback has to be set before this lookup, because getPreviousCallback reads it
        // to decide whether to remove the entry, and is cleared after it for the other lookups.
        // With code 22 the entry is removed here. With any other code, 0 included, it stays, so
        // later results for the same callbackCode reach the same callback.
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        keepCallback=false;
        Log.i("resultCode",""+result.getResultCode());
        // When the code is not 22 and the callback has another type, this return leaves the entry
        // in place, so the same mismatch repeats for every later result with this code.
        if (previousCallback == null ||!(previousCallback instanceof ITAUdpSearchResultCallback)) {
            return;
        }
        ITAUdpSearchResultCallback rcb = (ITAUdpSearchResultCallback) previousCallback;
        Bundle bundle = result.getBundle();
        // Example: results 0, 0 then 22 for one code call onSuccess twice with each device_id and
        // then onFail(22), after which the entry is gone; a result of 5 calls onFail(5) and keeps
        // the entry.
        if (result.getResultCode() == 0) {
            String deviceId = bundle.getString("device_id");
            rcb.onSuccess(deviceId);
        } else {
            Log.i("resultCode",""+result.getResultCode());
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The device id is taken from the message, not the bundle, and is passed to both callbacks.
     */
    @Override
    public void onTryConnectDeviceResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null ||!(previousCallback instanceof ITATryConnectDeviceResultCallback)) {
            return;
        }
        ITATryConnectDeviceResultCallback rcb = (ITATryConnectDeviceResultCallback) previousCallback;
        Bundle bundle = result.getBundle();
        String deviceId = result.getMessage();
        Log.i("deviceId",deviceId );
        // Two codes count as success: 0 and 20 both call onSuccess, which also receives the code
        // so the callback can tell them apart; for example 20 gives onSuccess(deviceId, bundle,
        // 20).
        if (result.getResultCode() == 0 || result.getResultCode() == 20) {
            rcb.onSuccess(deviceId, bundle, result.getResultCode());
        } else {
            rcb.onFail(deviceId, result.getResultCode());
        }
    }

    /**
     * Broadcast with no callback code; the receiver comes from mReference and nothing happens if
     * none is set.
     */
    @Override
    public void onAnotherLoginMessage() throws RemoteException {
        if (mReference == null) {
            Log.i("AnotherLogin","receiver=null");
            return;
        }
        ITAAnotherLoginResultReceiver receiver = mReference.getAnotherLoginResultReceiver();
        if (receiver != null) {
            Log.i("AnotherLogin","receiver.onAnotherLogin");
            receiver.onAnotherLogin();
        }
    }

    /**
     * Each element of device_list is an ITADeviceInfo, so the class loader is set before reading;
     * the failure branch passes only the code.
     */
    @Override
    public void onQueryBoundDeviceListResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAQueryBoundDeviceListResultCallback)) {
            return;
        }
        ITAQueryBoundDeviceListResultCallback rcb = (ITAQueryBoundDeviceListResultCallback) previousCallback;
        Bundle bundle = result.getBundle();
        // Required before getParcelableArrayList so the ITADeviceInfo class can be resolved.
        bundle.setClassLoader(mReference.getClassLoader());
        ArrayList<ITADeviceInfo> deviceInfos = bundle.getParcelableArrayList("device_list");
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), deviceInfos);
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The string list is read only on success, so the failure path does not need a bundle.
     */
    @Override
    public void onQueryBugCatchAmountResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAQueryBugCatchAmountByTimeResultCallback)) {
            return;
        }
        ITAQueryBugCatchAmountByTimeResultCallback rcb = (ITAQueryBugCatchAmountByTimeResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            // Returns null to the callback if the sender wrote no value list; getStringArrayList
            // does not throw for a missing key.
            rcb.onSuccess(result.getBundle().getStringArrayList("value"));
        } else{
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Success passes the message alone; failure passes the message and the code.
     */
    @Override
    public void onUpLoadDeviceDataCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpLoadDeviceDataResultCallback)) {
            return;
        }
        ITAUpLoadDeviceDataResultCallback rcb = (ITAUpLoadDeviceDataResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else{
            rcb.onFail(result.getMessage(), result.getResultCode());
        }
    }

    /**
     * The bundle is passed through unread on success; the callback decodes the configuration keys
     * itself.
     */
    @Override
    public void onQueryAllDeviceConfigurationCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAQueryAllDeviceConfigurationResultCallback)) {
            return;
        }
        ITAQueryAllDeviceConfigurationResultCallback rcb = (ITAQueryAllDeviceConfigurationResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), result.getBundle());
        } else {
            rcb.onFail(result.getMessage(), result.getResultCode());
        }
    }

    /**
     * Same pass-through shape as the all-configuration query, with message and whole bundle on
     * success.
     */
    @Override
    public void onUserBindDeviceByEasyLinkCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITABindDeviceByEasyLinkResultCallback)) {
            return;
        }
        ITABindDeviceByEasyLinkResultCallback rcb = (ITABindDeviceByEasyLinkResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), result.getBundle());
        } else {
            rcb.onFail(result.getMessage(), result.getResultCode());
        }
    }

    /**
     * Success takes the payload from the bundle key data, not from the message; failure passes the
     * message and callbackCode but no result code.
     */
    @Override
    public void onUniversalCommandResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUniversalCommandResultCallback)) {
            return;
        }
        ITAUniversalCommandResultCallback rcb = (ITAUniversalCommandResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            // A success result must carry a bundle, otherwise getString is called on null and
            // throws.
            rcb.onSuccess(result.getBundle().getString("data"), callbackCode);
        } else {
            rcb.onFail(result.getMessage(), callbackCode);
        }
    }

    /**
     * Only the message on success and the code on failure reach the callback.
     */
    @Override
    public void onUserBindUserResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUserBindUserResultCallback)) {
            return;
        }
        ITAUserBindUserResultCallback rcb = (ITAUserBindUserResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The user info is delivered as the raw bundle on success; failure passes only the code.
     */
    @Override
    public void onQueryUserInfoByPhoneResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAQueryUserInfoByPhoneResultCallback)) {
            return;
        }
        ITAQueryUserInfoByPhoneResultCallback rcb = (ITAQueryUserInfoByPhoneResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getBundle());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Mirrors the user bind handler with the unbind callback type.
     */
    @Override
    public void onUserUnBindUserResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUserUnBindUserResultCallback)) {
            return;
        }
        ITAUserUnBindUserResultCallback rcb = (ITAUserUnBindUserResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * No payload on success; the callback learns only that result code 0 arrived.
     */
    @Override
    public void onUserSetNewPasswordResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITASetNewPasswordResultCallback)) {
            return;
        }
        ITASetNewPasswordResultCallback rcb = (ITASetNewPasswordResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Same empty success and code-only failure as the new password handler.
     */
    @Override
    public void onVirtualUserLoginResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAVirtualLoginResultCallback)) {
            return;
        }
        ITAVirtualLoginResultCallback rcb = (ITAVirtualLoginResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Success passes the message and the raw bundle; failure gives only the code.
     */
    @Override
    public void onQueryDeviceAddinformationResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAQueryDeviceAddInformationResultCallback)) {
            return;
        }
        ITAQueryDeviceAddInformationResultCallback rcb = (ITAQueryDeviceAddInformationResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), result.getBundle());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * callbackCode is converted to a string with String.valueOf, for example 42 becomes "42", and
     * passed on both outcomes.
     */
    @Override
    public void onGetDevicePropertyResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAGetDevicePropertyResultCallback)) {
            return;
        }
        ITAGetDevicePropertyResultCallback rcb = (ITAGetDevicePropertyResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            // Unlike most handlers the failure branch also forwards the bundle, so partial data on
            // a failed property read still reaches the callback.
            rcb.onSuccess(result.getMessage(), result.getBundle(), String.valueOf(callbackCode));
        } else {
            rcb.onFail(result.getMessage(), result.getResultCode(), String.valueOf(callbackCode), result.getBundle());
        }
    }

    /**
     * No payload is read; only the result code decides between the two calls.
     */
    @Override
    public void onUpDateUserInfoResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpDateUserInfoResultCallback)) {
            return;
        }
        ITAUpDateUserInfoResultCallback rcb = (ITAUpDateUserInfoResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * callbackCode goes to the callback as a string on both outcomes, so it can match the answer
     * to the update it sent.
     */
    @Override
    public void onUpdateDeviceResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpdateDeviceResultCallback)) {
            return;
        }
        ITAUpdateDeviceResultCallback rcb = (ITAUpdateDeviceResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), String.valueOf(callbackCode));
        } else {
            rcb.onFail(result.getMessage(), result.getResultCode(), String.valueOf(callbackCode));
        }
    }

    /**
     * The search result is the raw bundle on success; its keys are not checked here.
     */
    @Override
    public void onSearchUserWithPhoneNumResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITASearchUserWithPhoneNumResultCallback)) {
            return;
        }
        ITASearchUserWithPhoneNumResultCallback rcb = (ITASearchUserWithPhoneNumResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getBundle());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The new home's details are handed over as the raw bundle on success.
     */
    @Override
    public void onAddHomeResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAAddHomeResultCallback)) {
            return;
        }
        ITAAddHomeResultCallback rcb = (ITAAddHomeResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getBundle());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Same shape as adding a home, with the area callback type.
     */
    @Override
    public void onAddAreaResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAAddAreaResultCallback)) {
            return;
        }
        ITAAddAreaResultCallback rcb = (ITAAddAreaResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getBundle());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Success passes message and bundle; failure passes message and code, in that order.
     */
    @Override
    public void onAddDeviceResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAAddDeviceResultCallback)) {
            return;
        }
        ITAAddDeviceResultCallback rcb = (ITAAddDeviceResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), result.getBundle());
        } else {
            rcb.onFail(result.getMessage(), result.getResultCode());
        }
    }

    /**
     * The message is passed on success, the code alone on failure.
     */
    @Override
    public void onRemoveHomeResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITARemoveHomeResultCallback)) {
            return;
        }
        ITARemoveHomeResultCallback rcb = (ITARemoveHomeResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Same shape as removing a home, with the area callback type.
     */
    @Override
    public void onRemoveAreaResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITARemoveAreaResultCallback)) {
            return;
        }
        ITARemoveAreaResultCallback rcb = (ITARemoveAreaResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Same message-on-success, code-on-failure shape as the other remove handlers.
     */
    @Override
    public void onRemoveFamilyMemberResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITARemoveFamilyMemberResultCallback)) {
            return;
        }
        ITARemoveFamilyMemberResultCallback rcb = (ITARemoveFamilyMemberResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * No payload on success; the update home callback gets either nothing or the code.
     */
    @Override
    public void onUpDateHomeResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpdateHomeResultCallback)) {
            return;
        }
        ITAUpdateHomeResultCallback rcb = (ITAUpdateHomeResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Mirror of the home update handler for areas.
     */
    @Override
    public void onUpDateAreaResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpdateAreaResultCallback)) {
            return;
        }
        ITAUpdateAreaResultCallback rcb = (ITAUpdateAreaResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The list arrives as text in the message and is passed on unparsed.
     */
    @Override
    public void onGetListResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAGetListJsonStringCallback)) {
            return;
        }
        ITAGetListJsonStringCallback rcb = (ITAGetListJsonStringCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The share code itself is the message on success.
     */
    @Override
    public void onGetShareCodeResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAGetShareCodeResultCallback)) {
            return;
        }
        ITAGetShareCodeResultCallback rcb = (ITAGetShareCodeResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The message from the validation is passed on success; failure gives only the code.
     */
    @Override
    public void onValidateShareCodeResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAValidateShareCodeResultCallback)) {
            return;
        }
        ITAValidateShareCodeResultCallback rcb = (ITAValidateShareCodeResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Message on success, code on failure, with no bundle read.
     */
    @Override
    public void onUpdateFamilyMemberDeviceResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpdateFamilyMemberDeviceResultCallback)) {
            return;
        }
        ITAUpdateFamilyMemberDeviceResultCallback rcb = (ITAUpdateFamilyMemberDeviceResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The QR code lookup returns its data as the raw bundle on success.
     */
    @Override
    public void onGetMessageWithQRCodeResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAGetMessageWithQRCodeResultCallback)) {
            return;
        }
        ITAGetMessageWithQRCodeResultCallback rcb = (ITAGetMessageWithQRCodeResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getBundle());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Note the argument order on failure: code first, then message, then callbackCode as a string.
     */
    @Override
    public void onUpdateBluetoothDeviceProperty(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpdateBluetoothDevicePropertyResultCallback)) {
            return;
        }
        ITAUpdateBluetoothDevicePropertyResultCallback rcb = (ITAUpdateBluetoothDevicePropertyResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(), String.valueOf(callbackCode));
        } else {
            rcb.onFail(result.getResultCode(), result.getMessage(), String.valueOf(callbackCode));
        }
    }

    /**
     * Registration status is derived from the message text rather than a field of its own.
     */
    @Override
    public void onVerifyPhoneIsRegistered(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAVerifyPhoneIsRegisteredResultCallback)) {
            return;
        }
        ITAVerifyPhoneIsRegisteredResultCallback rcb = (ITAVerifyPhoneIsRegisteredResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            // True only when the message ends with the character 1; for example "1" gives true and
            // "0" or an empty message gives false.
            rcb.onSuccess(result.getMessage().endsWith("1"));
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * No payload on either outcome beyond the result code.
     */
    @Override
    public void onUploadDeviceHistoryAttachmentResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpLoadHistoryAttachmentResultCallback)) {
            return;
        }
        ITAUpLoadHistoryAttachmentResultCallback rcb = (ITAUpLoadHistoryAttachmentResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The properties come back as the raw bundle on success.
     */
    @Override
    public void onGetUnFunctionDevicePropertyResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAGetUnFunctionPropertyResultCallback)) {
            return;
        }
        ITAGetUnFunctionPropertyResultCallback rcb = (ITAGetUnFunctionPropertyResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getBundle());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Only the result code decides between onSuccess and onFail.
     */
    @Override
    public void onUpDataDeviceCustomPropertyResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpDataDeviceCustomPropertyResultCallback)) {
            return;
        }
        ITAUpDataDeviceCustomPropertyResultCallback rcb = (ITAUpDataDeviceCustomPropertyResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Same code-only shape as the other upload handlers.
     */
    @Override
    public void onUpLoadReadedDeviceHistoryResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpLoadReadedDeviceHistoryResultCallback)) {
            return;
        }
        ITAUpLoadReadedDeviceHistoryResultCallback rcb = (ITAUpLoadReadedDeviceHistoryResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * The registration info is the message text on success.
     */
    @Override
    public void onGetDeviceRegisterInfoResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAGetDeviceRegisterInfoResultCallback)) {
            return;
        }
        ITAGetDeviceRegisterInfoResultCallback rcb = (ITAGetDeviceRegisterInfoResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage());
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * No payload is read; a result code of 0 calls onSuccess and any other code goes to onFail.
     */
    @Override
    public void onSubscribeDeviceResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITASubscribeResultCallback)) {
            return;
        }
        ITASubscribeResultCallback rcb = (ITASubscribeResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * callbackCode is ignored and no map is consulted: every notify result goes to the single
     * weakly held receiver, and is dropped if none was registered or it was collected.
     */
    @Override
    public void onNotifyCallbackResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        if (mNotifyWeak == null) {
            return;
        }
        ITANotifyReceiver receiver = mNotifyWeak.get();
        if (receiver == null) {
            return;
        }
        // The sender must attach a bundle; the message and the device_data string are passed as
        // two separate arguments.
        receiver.onReceiveMessage(result.getMessage(), result.getBundle().getString("device_data"));
    }

    /**
     * Code-only shape: onSuccess with no arguments or onFail with the result code.
     */
    @Override
    public void onUpLoadFeedbackResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpLoadFeedbackResultCallback)) {
            return;
        }
        ITAUpLoadFeedbackResultCallback rcb = (ITAUpLoadFeedbackResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Same as the feedback upload handler, with the device feedback callback type.
     */
    @Override
    public void onUpLoadDeviceFeedbackResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        ITAResultCallback previousCallback = getPreviousCallback(callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITAUpLoadDeviceFeedbackResultCallback)) {
            return;
        }
        ITAUpLoadDeviceFeedbackResultCallback rcb = (ITAUpLoadDeviceFeedbackResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess();
        } else {
            rcb.onFail(result.getResultCode());
        }
    }

    /**
     * Scan results are not keyed by callback code; every one goes to the single scan callback held
     * by mReference, so the callback is not removed and receives any number of results.
     */
    @Override
    public void onScanBleDeviceResultCallback(ITAResult result) throws RemoteException {
        if (mReference == null) {
            return;
        }
        ITABleDeviceScanResultCallback scanResultCallback = mReference.getmScanCallback();
        if (scanResultCallback == null) {
            return;
        }
        if (result.getResultCode() == 0) {
            Bundle bundle = result.getBundle();
            // getInt returns 0 when rssi_device is absent, and the device is cast to
            // BluetoothDevice, so the sender must store that type under ble_device.
            scanResultCallback.onScanSuccess((BluetoothDevice) bundle.getParcelable("ble_device"), bundle.getInt("rssi_device"), bundle.getByteArray("ble_record"));
        } else {
            scanResultCallback.onFail(result.getResultCode());
        }
    }

    /**
     * The state callback is chosen by the message, which serves as the device key, and stays
     * registered in mReference across results.
     */
    @Override
    public void onBleDeviceConnectStateResultCallback(ITAResult result) throws RemoteException {
        if (mReference == null) {
            return;
        }
        // The same message is passed back to each callback method below, so the callback knows
        // which device the state belongs to.
        ITABleDeviceStateResultCallback stateResultCallback = mReference.getStateCallback(result.getMessage());
        if (stateResultCallback == null) {
            return;
        }
        if (result.getResultCode() == 0) {
            Bundle bundle=result.getBundle();
            // Result code 0 is used for two events: with a bundle it is incoming data and goes to
            // onRecvData, without one it is a plain success.
            if(bundle!=null){
                stateResultCallback.onRecvData(result.getMessage(),bundle);
            }else{
                stateResultCallback.onSuccess(result.getMessage());
            }

        } else {
            stateResultCallback.onFail(result.getResultCode(),result.getMessage());
        }
    }

    /**
     * The callback is found by the device address in the message plus callbackCode, so a control
     * result for one device never consumes a callback waiting on another device under the same
     * code.
     */
    @Override
    public void onBleDeviceControlResultCallback(int callbackCode, ITAResult result) throws RemoteException {
        if (mReference == null) {
            return;
        }
        // The sender must put the device address in the message on failure as well, or the lookup
        // searches the wrong map and the callback is never called.
        ITAResultCallback previousCallback = getBlePreviousCallback(result.getMessage(),callbackCode);
        if (previousCallback == null || !(previousCallback instanceof ITASendBleDataResultCallback)) {
            return;
        }
        ITASendBleDataResultCallback rcb = (ITASendBleDataResultCallback) previousCallback;
        if (result.getResultCode() == 0) {
            rcb.onSuccess(result.getMessage(),result.getBundle());
        } else {
            rcb.onFail(result.getResultCode(),result.getMessage(),result.getBundle());
        }
    }



}
