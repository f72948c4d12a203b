/*
 * Carries event and result callbacks from one process to a listener in another over Android
 * Binder, and lets the same calls run directly when both sides share a process. A listener extends
 * Stub and implements the interface methods; a sender turns the listener's IBinder into this
 * interface with Stub.asInterface and calls it. Remote calls go through Proxy, which writes an
 * interface token, the arguments and a per-method code into a Parcel and sends it one-way.
 * Stub.onTransact checks the token, reads the same fields in the same order and invokes the
 * matching method. Both sides must agree on DESCRIPTOR, the code table and each method's field
 * order.
 */
package com.elsatix.cloud.framework.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elsatix.cloud.framework.obj.ITAResult;

/**
 * Callbacks come in four wire shapes: a single boolean, a String plus a boolean, no arguments at
 * all, and an ITAResult that is either preceded by an int serial or sent alone. The serial int
 * travels unchanged from sender to receiver; nothing here interprets or checks it. Every method
 * declares RemoteException because a Proxy call fails with it when the far process is gone, while
 * a direct call on a local Stub throws only what the implementation throws.
 */
public interface IITACloudLocalServiceCallback extends IInterface
{
    //网络状态变化, status true:已联网 false:无网络
    void onNetworkStateChanged(boolean status) throws RemoteException;
    //MacroCloud 在线状态变化, status true:在线 false:离线
    void onMacroCloudStateChanged(boolean status) throws RemoteException;
    //应用在发现设备前并没有提请用户确认权限
    void onApplicationAuthorityDenied(String token, boolean isBluetooth) throws RemoteException;
    //互踢账号
    void onMutiLogin() throws RemoteException;
    /**
     * From here on most callbacks share one layout: the int serial, then a presence int of 1 or 0,
     * then the ITAResult body only when that int is 1. A null result is therefore legal on every
     * such method, and an implementation receives null whenever the sender passed null.
     */
    void onUserRegisterCallback(int serial, ITAResult result) throws RemoteException;
    void onUserLoginCallback(int serial, ITAResult result) throws RemoteException;
    void onUserLogoutCallback(int serial, ITAResult result) throws RemoteException;
    void onPasswordModifiedCallback(int serial, ITAResult result) throws RemoteException;
    void onPasswordRetakenCallback(int serial, ITAResult result) throws RemoteException;
    void onUserBindDeviceCallback(int serial, ITAResult result) throws RemoteException;
    void onUserUnBindDeviceCallback(int serial, ITAResult result) throws RemoteException;
    void onDeviceBindDeviceCallback(int serial, ITAResult result) throws RemoteException;
    void onDeviceUnBindDeviceCallback(int serial, ITAResult result) throws RemoteException;
    void onUpLoadUserConfigCallback(int serial, ITAResult result) throws RemoteException;
    void onUpLoadDeviceConfigCallback(int serial, ITAResult result) throws RemoteException;
    void onQueryUserConfigCallback(int serial, ITAResult result) throws RemoteException;
    void onQueryDeviceConfigCallback(int serial, ITAResult result) throws RemoteException;
    void onDeviceMutuallyBind(int serial,ITAResult result) throws RemoteException;  //添加设备
    void onDeviceMutuallyUnBind(int serial,ITAResult result) throws RemoteException;  //删除设备
    void onUserControlDevice(int serial, ITAResult result) throws RemoteException;
    void onDeviceBoundDeviceList(int serial,ITAResult result) throws RemoteException;
    void onQueryDeviceHistory(int serial, ITAResult result) throws RemoteException;
    /**
     * Unlike its neighbours this callback carries no serial: the parcel holds only the presence
     * int and, when it is 1, the result body. Stub reads code 23 that way, so giving it a serial
     * would mean changing the Proxy writer and the onTransact reader together.
     */
    void onReceivePushMessage(ITAResult result) throws RemoteException;
    void onUdpSearchCallback(int serial, ITAResult result) throws RemoteException;
    void onTryConnectDeviceResultCallback(int serial, ITAResult result) throws RemoteException;
    /**
     * Sends only the interface token, like onMutiLogin; the receiver gets no data and can tell one
     * such call from another only by when it arrives.
     */
    void onAnotherLoginMessage() throws RemoteException;
    void onQueryBoundDeviceListResultCallback(int serial,ITAResult result) throws RemoteException;
    void onQueryBugCatchAmountResultCallback(int serial,ITAResult result) throws RemoteException;
    void onUpLoadDeviceDataCallback(int serial,ITAResult result) throws RemoteException;
    void onQueryAllDeviceConfigurationCallback(int serial,ITAResult result) throws RemoteException;
    void onUserBindDeviceByEasyLinkCallback(int serial, ITAResult result) throws RemoteException;       //Easylink配网结果回调
    void onUniversalCommandResultCallback(int serial, ITAResult result) throws RemoteException;         //通用命令发送结果回调
    void onUserBindUserResultCallback(int serial, ITAResult result) throws RemoteException;
    void onQueryUserInfoByPhoneResultCallback(int serial,ITAResult result) throws RemoteException;
    void onUserUnBindUserResultCallback(int serial,ITAResult result) throws RemoteException;
    void onUserSetNewPasswordResultCallback(int serial,ITAResult result) throws RemoteException;
    void onVirtualUserLoginResultCallback(int serial, ITAResult result) throws RemoteException;
    void onQueryDeviceAddinformationResultCallback(int serial, ITAResult result) throws RemoteException;
    void onGetDevicePropertyResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpDateUserInfoResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpdateDeviceResultCallback(int serial, ITAResult result) throws RemoteException;
    void onSearchUserWithPhoneNumResultCallback(int serial, ITAResult result) throws RemoteException;
    void onAddHomeResultCallback(int serial, ITAResult result) throws RemoteException;
    void onAddAreaResultCallback(int serial, ITAResult result) throws RemoteException;
    void onAddDeviceResultCallback(int serial, ITAResult result) throws RemoteException;
    void onRemoveHomeResultCallback(int serial, ITAResult result) throws RemoteException;
    void onRemoveAreaResultCallback(int serial, ITAResult result) throws RemoteException;
    void onRemoveFamilyMemberResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpDateHomeResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpDateAreaResultCallback(int serial, ITAResult result) throws RemoteException;
    void onGetListResultCallback(int serial, ITAResult result) throws RemoteException;
    void onGetShareCodeResultCallback(int serial, ITAResult result) throws RemoteException;
    void onValidateShareCodeResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpdateFamilyMemberDeviceResultCallback(int serial, ITAResult result) throws RemoteException;
    void onGetMessageWithQRCodeResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpdateBluetoothDeviceProperty(int serial, ITAResult result) throws RemoteException;
    void onVerifyPhoneIsRegistered(int serial, ITAResult result) throws RemoteException;
    void onUploadDeviceHistoryAttachmentResultCallback(int serial, ITAResult result) throws RemoteException;
    void onGetUnFunctionDevicePropertyResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpDataDeviceCustomPropertyResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpLoadReadedDeviceHistoryResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpLoadFeedbackResultCallback(int serial, ITAResult result) throws RemoteException;
    void onUpLoadDeviceFeedbackResultCallback(int serial, ITAResult result) throws RemoteException;
    void onGetDeviceRegisterInfoResultCallback(int serial, ITAResult result) throws RemoteException;
    void onSubscribeDeviceResultCallback(int serial, ITAResult result) throws RemoteException;
    void onNotifyCallbackResultCallback(int serial, ITAResult result) throws RemoteException;
    /**
     * With the method after it, one of the two callbacks at the end of the interface sent without
     * a serial; the readers for codes 67 and 68 go straight from the token to the presence int.
     */
    void onScanBleDeviceResultCallback(ITAResult result) throws RemoteException;
    void onBleDeviceConnectStateResultCallback(ITAResult result) throws RemoteException;
    /**
     * Back to the serial-first layout, so code 69 is decoded like codes 27 to 66 rather than like
     * 67 and 68 just above it.
     */
    void onBleDeviceControlResultCallback(int serial, ITAResult result) throws RemoteException;

    /**
     * Receiving side. A listener subclasses Stub and implements the interface methods; because
     * Stub is a Binder, handing the instance over as an IBinder lets another process reach it, and
     * each incoming transaction arrives at onTransact below. Stub implements none of the callbacks
     * itself, so a concrete subclass that leaves one out does not compile.
     */
    public static abstract class Stub extends Binder implements IITACloudLocalServiceCallback
    {
        /**
         * Interface token written first into every outgoing parcel and checked first on arrival,
         * and also the key under which the constructor registers this object. It has to be the
         * same string in both processes; if the peer's differs, enforceInterface throws on every
         * call and asInterface never finds a local object.
         */
        private static final String DESCRIPTOR = "com.elsatix.cloud.framework.network.IITACloudLocalServiceCallback";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and run without gaps to
         * 69 in declaration order. A new callback should take the next free code rather than shift
         * existing ones, or a peer built with the old table will dispatch to the wrong method.
         */
        static final int TRANSACTION_onNetworkStateChanged = 1;
        static final int TRANSACTION_onMacroCloudStateChanged = 2;
        static final int TRANSACTION_onApplicationAuthorityDenied = 3;
        static final int TRANSACTION_onMutiLogin = 4;
        static final int TRANSACTION_onUserRegisterCallback = 5;
        static final int TRANSACTION_onUserLoginCallback = 6;
        static final int TRANSACTION_onUserLogoutCallback = 7;
        static final int TRANSACTION_onPasswordModifiedCallback = 8;
        static final int TRANSACTION_onPasswordRetakenCallback = 9;
        static final int TRANSACTION_onUserBindDeviceCallback = 10;
        static final int TRANSACTION_onUserUnBindDeviceCallback = 11;
        static final int TRANSACTION_onDeviceBindDeviceCallback = 12;
        static final int TRANSACTION_onDeviceUnBindDeviceCallback = 13;
        static final int TRANSACTION_onUpLoadUserConfigCallback = 14;
        static final int TRANSACTION_onUpLoadDeviceConfigCallback = 15;
        static final int TRANSACTION_onQueryUserConfigCallback = 16;
        static final int TRANSACTION_onQueryDeviceConfigCallback = 17;
        static final int TRANSACTION_onDeviceMutuallyBind = 18;
        static final int TRANSACTION_onDeviceMutuallyUnBind = 19;
        static final int TRANSACTION_onUserControlDevice = 20;
        static final int TRANSACTION_onDeviceBoundDeviceList = 21;
        static final int TRANSACTION_onQueryDeviceHistory = 22;
        /**
         * Wire shapes by code: 1 and 2 carry a boolean, 3 a String and a boolean, 4 and 26
         * nothing, 23, 67 and 68 a result alone, and every other code a serial followed by a
         * result.
         */
        static final int TRANSACTION_onReceivePushMessage = 23;
        static final int TRANSACTION_onUdpSearchCallback = 24;
        static final int TRANSACTION_onTryConnectDeviceResultCallback = 25;
        /**
         * Same empty payload as code 4; the two differ only in which listener method the receiver
         * calls.
         */
        static final int TRANSACTION_onAnotherLoginMessage = 26;
        static final int TRANSACTION_onQueryBoundDeviceListResultCallback = 27;
        static final int TRANSACTION_onQueryBugCatchAmountResultCallback = 28;
        static final int TRANSACTION_onUpLoadDeviceDataCallback = 29;
        static final int TRANSACTION_onQueryAllDeviceConfigurationCallback = 30;
        static final int TRANSACTION_onUserBindDeviceByEasyLinkCallback = 31;
        static final int TRANSACTION_onUniversalCommandResultCallback = 32;
        static final int TRANSACTION_onUserBindUserResultCallback = 33;
        static final int TRANSACTION_onQueryUserInfoByPhoneResultCallback = 34;
        static final int TRANSACTION_onUserUnBindUserResultCallback = 35;
        static final int TRANSACTION_onUserSetNewPasswordResultCallback = 36;
        static final int TRANSACTION_onVirtualUserLoginResultCallback = 37;
        static final int TRANSACTION_onQueryDeviceAddinformationResultCallback = 38;
        static final int TRANSACTION_onGetDevicePropertyResultCallback = 39;
        static final int TRANSACTION_onUpDateUserInfoResultCallback = 40;
        static final int TRANSACTION_onUpdateDeviceResultCallback = 41;
        static final int TRANSACTION_onSearchUserWithPhoneNumResultCallback = 42;
        static final int TRANSACTION_onAddHomeResultCallback = 43;
        static final int TRANSACTION_onAddAreaResultCallback = 44;
        static final int TRANSACTION_onAddDeviceResultCallback = 45;
        static final int TRANSACTION_onRemoveHomeResultCallback = 46;
        static final int TRANSACTION_onRemoveAreaResultCallback = 47;
        static final int TRANSACTION_onRemoveFamilyMemberResultCallback = 48;
        static final int TRANSACTION_onUpDateHomeResultCallback = 49;
        static final int TRANSACTION_onUpDateAreaResultCallback = 50;
        static final int TRANSACTION_onGetListResultCallback = 51;
        static final int TRANSACTION_onGetShareCodeResultCallback = 52;
        static final int TRANSACTION_onValidateShareCodeResultCallback = 53;
        static final int TRANSACTION_onUpdateFamilyMemberDeviceResultCallback = 54;
        static final int TRANSACTION_onGetMessageWithQRCodeResultCallback = 55;
        static final int TRANSACTION_onUpdateBluetoothDeviceProperty = 56;
        static final int TRANSACTION_onVerifyPhoneIsRegistered = 57;
        static final int TRANSACTION_onUploadDeviceHistoryAttachmentResultCallback = 58;
        static final int TRANSACTION_onGetUnFunctionDevicePropertyResultCallback = 59;
        static final int TRANSACTION_onUpDataDeviceCustomPropertyResultCallback = 60;
        static final int TRANSACTION_onUpLoadReadedDeviceHistoryResultCallback = 61;
        static final int TRANSACTION_onUpLoadFeedbackResultCallback = 62;
        static final int TRANSACTION_onUpLoadDeviceFeedbackResultCallback = 63;
        static final int TRANSACTION_onGetDeviceRegisterInfoResultCallback = 64;
        static final int TRANSACTION_onSubscribeDeviceResultCallback = 65;
        static final int TRANSACTION_onNotifyCallbackResultCallback = 66;
        /**
         * Codes 67 and 68 are read without a serial; a sender that wrote one for them would shift
         * the presence int by one field.
         */
        static final int TRANSACTION_onScanBleDeviceResultCallback = 67;
        static final int TRANSACTION_onBleDeviceConnectStateResultCallback = 68;
        /**
         * Code 69 is also the last numbered case in onTransact; any larger code has no case there
         * and falls to the default branch.
         */
        static final int TRANSACTION_onBleDeviceControlResultCallback = 69;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface on this same Binder
         * returns it. Without this call asInterface would wrap even an in-process listener in a
         * Proxy, and every callback would be parceled and unparceled instead of called directly.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns an IBinder received from elsewhere into a callable interface. Null in gives null
         * out, so callers must check before calling. When the binder is a Stub in this process,
         * the Stub itself comes back and calls are plain Java calls: synchronous, on the caller's
         * thread, with the caller's ITAResult reference passed as is and exceptions reaching the
         * caller. Otherwise each call builds a new Proxy, so two results for the same binder
         * should be compared through asBinder rather than by reference.
         */
        public static IITACloudLocalServiceCallback asInterface(IBinder obj)
        {
            IITACloudLocalServiceCallback callback;
            if (obj == null) {
                callback = null;
            } else {
                // queryLocalInterface matches on DESCRIPTOR; a binder from another process, or a
                // local one registered under another string, yields null here.
                IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof test keeps a local object registered under this descriptor but
                // not implementing this interface from being cast; such an object is wrapped in a
                // Proxy and reached through transact instead.
                if (localInterface != null && (localInterface instanceof IITACloudLocalServiceCallback)) {
                    callback = (IITACloudLocalServiceCallback) localInterface;
                } else {
                    // The Proxy only stores the binder; no transaction is made until a callback
                    // method is called on it.
                    callback = new Proxy(obj);
                }
            }
            return callback;
        }

        /**
         * A Stub is its own binder, so handing asBinder() to another process exposes this object's
         * onTransact to it.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Runs for every transaction delivered to this binder, on a thread from the process's
         * binder pool rather than the main thread, so implementations that touch UI or shared
         * state must hand work over themselves. The flags argument is only passed on to super; the
         * callback cases never write to reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Holds the decoded boolean for codes 1 to 3; one variable serves all three because
            // only one case runs per transaction.
            boolean enabled;
            // True tells the Binder framework the code was understood; only the default branch can
            // make it false.
            boolean handled;

            // a zero flag in the parcel means the result was sent as null
            ITAResult result = null;
            // Read first after the token in every serial-carrying case and never read in the
            // boolean, empty or result-only cases. The shared result variable above starts as null
            // on each call, which is why most cases need no else branch when the presence int is
            // 0.
            int serial;
            // Each case reads in the order the matching Proxy method writes: token check, serial
            // if any, presence int, then body. Reading one field out of order shifts every later
            // read; skipping the serial, for example, would take the serial as the presence int
            // and decode a result from the bytes after it.
            switch (code) {
                case TRANSACTION_onNetworkStateChanged:
                    // enforceInterface reads the token the sender wrote and throws
                    // SecurityException when it is not DESCRIPTOR, before any argument is read;
                    // every numbered case begins with this check.
                    data.enforceInterface(DESCRIPTOR);
                    // Worked case: Proxy sends onNetworkStateChanged(false) as the token then 0;
                    // this reads 0, sets enabled to false and calls the implementation. Any
                    // non-zero int, not only 1, would give true here, so a stray 5 would arrive as
                    // true.
                    if (data.readInt() != 0) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                    onNetworkStateChanged(enabled);
                    handled = true;
                    break;
                case TRANSACTION_onMacroCloudStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                    // Same decoding as code 1; the two state callbacks differ only in their code
                    // and in the method called.
                    onMacroCloudStateChanged(enabled);
                    handled = true;
                    break;
                case TRANSACTION_onApplicationAuthorityDenied:
                    data.enforceInterface(DESCRIPTOR);
                    // The String is read before the boolean because Proxy writes it first; a null
                    // String from the sender arrives as null, since Parcel keeps null strings as
                    // null.
                    String packageName = data.readString();
                    if (data.readInt() != 0) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                    // The String is passed on exactly as read; nothing in this case checks or
                    // interprets it.
                    onApplicationAuthorityDenied(packageName, enabled);
                    handled = true;
                    break;
                case TRANSACTION_onMutiLogin:
                    // Codes 4 and 26 consist of the token alone, so the case only validates it
                    // before calling out.
                    data.enforceInterface(DESCRIPTOR);
                    onMutiLogin();
                    handled = true;
                    break;
                case TRANSACTION_onUserRegisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Worked case: Proxy onUserRegisterCallback(12, r) writes the token, 12, 1,
                    // then r's fields; here serial becomes 12, the next int is 1, and CREATOR
                    // builds an ITAResult from the remaining bytes.
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        // CREATOR.createFromParcel has to consume exactly what
                        // ITAResult.writeToParcel produced. The result is the last field in every
                        // layout, so no later argument depends on where that read ends.
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // If the implementation throws, the exception leaves onTransact here before
                    // handled is set, and the sender of a one-way call is not told of it.
                    onUserRegisterCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUserLoginCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 6 uses the serial-then-result layout; with the token, serial 30 and
                    // presence int 0, the listener gets onUserLoginCallback(30, null).
                    onUserLoginCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUserLogoutCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUserLogoutCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onPasswordModifiedCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onPasswordModifiedCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onPasswordRetakenCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onPasswordRetakenCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUserBindDeviceCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 10: the serial is taken even when no result follows, so the listener
                    // always receives the number the sender used, e.g. serial 8 with flag 0 gives
                    // onUserBindDeviceCallback(8, null).
                    onUserBindDeviceCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUserUnBindDeviceCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUserUnBindDeviceCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onDeviceBindDeviceCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onDeviceBindDeviceCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onDeviceUnBindDeviceCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onDeviceUnBindDeviceCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpLoadUserConfigCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpLoadUserConfigCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpLoadDeviceConfigCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpLoadDeviceConfigCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onQueryUserConfigCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onQueryUserConfigCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onQueryDeviceConfigCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 17; reads like the other serial callbacks. A presence int of 2 would
                    // also count as present, since the test is only for non-zero.
                    onQueryDeviceConfigCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onDeviceMutuallyBind:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onDeviceMutuallyBind(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onDeviceMutuallyUnBind:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onDeviceMutuallyUnBind(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUserControlDevice:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUserControlDevice(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onDeviceBoundDeviceList:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onDeviceBoundDeviceList(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onQueryDeviceHistory:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 22, the last callback before the result-only code 23; its reader still
                    // takes the serial first.
                    onQueryDeviceHistory(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onReceivePushMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // This case and code 24 below keep the decoded result in their own local and
                    // set null explicitly in the else branch; the outcome matches the cases that
                    // use the shared result variable.
                    ITAResult pushMessage;
                    if (data.readInt() != 0) {
                        pushMessage = ITAResult.CREATOR.createFromParcel(data);
                    } else {
                        pushMessage = null;
                    }
                    onReceivePushMessage(pushMessage);
                    handled = true;
                    break;
                case TRANSACTION_onUdpSearchCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    // Code 24 carries a serial like the other result callbacks, even though its
                    // decoding is written out with a separate local.
                    ITAResult searchResult;
                    if (data.readInt() != 0) {
                        searchResult = ITAResult.CREATOR.createFromParcel(data);
                    } else {
                        searchResult = null;
                    }
                    // Worked case: token, serial 5, presence 1 and a result body give
                    // onUdpSearchCallback(5, result); token, 5, 0 give onUdpSearchCallback(5,
                    // null).
                    onUdpSearchCallback(serial, searchResult);
                    handled = true;
                    break;
                case TRANSACTION_onTryConnectDeviceResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onTryConnectDeviceResultCallback(serial, result);
                    handled = true;
                    break;
                // Token only, like code 4; nothing else is read.
                case TRANSACTION_onAnotherLoginMessage:
                    data.enforceInterface(DESCRIPTOR);
                    onAnotherLoginMessage();
                    handled = true;
                    break;
                case TRANSACTION_onQueryBoundDeviceListResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 27 starts the longest run of identical serial-then-result cases, which
                    // continues without interruption to code 66.
                    onQueryBoundDeviceListResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onQueryBugCatchAmountResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onQueryBugCatchAmountResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpLoadDeviceDataCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpLoadDeviceDataCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onQueryAllDeviceConfigurationCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onQueryAllDeviceConfigurationCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUserBindDeviceByEasyLinkCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUserBindDeviceByEasyLinkCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUniversalCommandResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 32; read the same way as its neighbours. The listener has to cope with
                    // a null result, since the sender may pass null on any of these methods.
                    onUniversalCommandResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUserBindUserResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUserBindUserResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onQueryUserInfoByPhoneResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onQueryUserInfoByPhoneResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUserUnBindUserResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUserUnBindUserResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUserSetNewPasswordResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUserSetNewPasswordResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onVirtualUserLoginResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onVirtualUserLoginResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onQueryDeviceAddinformationResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onQueryDeviceAddinformationResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onGetDevicePropertyResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 39; worked case: token, 41, 1 and a body give
                    // onGetDevicePropertyResultCallback(41, result).
                    onGetDevicePropertyResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpDateUserInfoResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpDateUserInfoResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpdateDeviceResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpdateDeviceResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onSearchUserWithPhoneNumResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onSearchUserWithPhoneNumResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onAddHomeResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onAddHomeResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onAddAreaResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onAddAreaResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onAddDeviceResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onAddDeviceResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onRemoveHomeResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onRemoveHomeResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onRemoveAreaResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 47; each case uses its own TRANSACTION constant, so two constants with
                    // the same value would not compile as duplicate case labels.
                    onRemoveAreaResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onRemoveFamilyMemberResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onRemoveFamilyMemberResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpDateHomeResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpDateHomeResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpDateAreaResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpDateAreaResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onGetListResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onGetListResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onGetShareCodeResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onGetShareCodeResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onValidateShareCodeResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 53; the serial arrives exactly as the sender wrote it, negative values
                    // included, since readInt returns the full signed int.
                    onValidateShareCodeResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpdateFamilyMemberDeviceResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpdateFamilyMemberDeviceResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onGetMessageWithQRCodeResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onGetMessageWithQRCodeResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpdateBluetoothDeviceProperty:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpdateBluetoothDeviceProperty(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onVerifyPhoneIsRegistered:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onVerifyPhoneIsRegistered(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUploadDeviceHistoryAttachmentResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUploadDeviceHistoryAttachmentResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onGetUnFunctionDevicePropertyResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 59; worked case: token, 0, 0 give
                    // onGetUnFunctionDevicePropertyResultCallback(0, null); a serial of 0 is
                    // passed on like any other.
                    onGetUnFunctionDevicePropertyResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpDataDeviceCustomPropertyResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpDataDeviceCustomPropertyResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpLoadReadedDeviceHistoryResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpLoadReadedDeviceHistoryResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpLoadFeedbackResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpLoadFeedbackResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onUpLoadDeviceFeedbackResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onUpLoadDeviceFeedbackResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onGetDeviceRegisterInfoResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onGetDeviceRegisterInfoResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onSubscribeDeviceResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Code 65, one of the last serial callbacks before the result-only codes 67
                    // and 68.
                    onSubscribeDeviceResultCallback(serial, result);
                    handled = true;
                    break;
                case TRANSACTION_onNotifyCallbackResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onNotifyCallbackResultCallback(serial, result);
                    handled = true;
                    break;
                // Result-only layout: the presence int follows the token directly. If a sender
                // wrote a serial first, its value would be taken as the presence flag, and a
                // serial of 0 would make a real result arrive as null.
                case TRANSACTION_onScanBleDeviceResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    // Only the result is passed; the listener method has no serial parameter to
                    // receive.
                    onScanBleDeviceResultCallback(result);
                    handled = true;
                    break;
                // Same result-only shape as code 67, calling the connect-state method instead.
                case TRANSACTION_onBleDeviceConnectStateResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onBleDeviceConnectStateResultCallback(result);
                    handled = true;
                    break;
                // Code 69 reads the serial again, unlike the two cases just before it.
                case TRANSACTION_onBleDeviceControlResultCallback:
                    data.enforceInterface(DESCRIPTOR);
                    serial = data.readInt();
                    if (data.readInt() != 0) {
                        result = ITAResult.CREATOR.createFromParcel(data);
                    }
                    onBleDeviceControlResultCallback(serial, result);
                    handled = true;
                    break;
                // INTERFACE_TRANSACTION is the framework's request for this binder's descriptor,
                // answered by writing DESCRIPTOR into reply without checking a token; this is what
                // getInterfaceDescriptor() on a handle to this binder from another process
                // returns.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    handled = true;
                    break;
                default:
                    // Any code without a case here, such as one above 69, goes to
                    // Binder.onTransact, which handles the framework's own codes and returns false
                    // for ones it does not know.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            // Every numbered case sets handled to true, so only the default branch decides the
            // value for other codes.
            return handled;
        }

        /**
         * Sending side, used when the callback object lives in another process. Each method packs
         * its arguments into a pooled Parcel and calls transact with IBinder.FLAG_ONEWAY.
         * The call returns once the data is queued, no reply parcel is
         * passed, and nothing the implementation throws reaches the caller. A RemoteException such
         * as DeadObjectException can still come back when the receiving process is gone. One-way
         * calls to the same binder are delivered one at a time, in the order they were sent.
         */
        private static class Proxy implements IITACloudLocalServiceCallback
        {
            /**
             * The binder handle every method sends through and asBinder returns; it is set once in
             * the constructor and not reassigned anywhere in this class.
             */
            private IBinder mRemote;

            /**
             * Created only by Stub.asInterface, which rejects a null binder before getting here;
             * the constructor itself does not check.
             */
            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped handle, not this Proxy, so writing this object into another
             * Parcel passes the underlying binder along.
             */
            public IBinder asBinder()
            {
                return this.mRemote;
            }

            /**
             * Answered locally from the constant; no transaction is made to ask the far side for
             * its descriptor.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Sends the network state as the token followed by a single int under code 1; Stub's
             * case for code 1 reads exactly these two fields.
             */
            public void onNetworkStateChanged(boolean status) throws RemoteException
            {
                // Starts at 1 and drops to 0 only for false, so the written int is always 0 or 1.
                int value = 1;
                Parcel data = Parcel.obtain();
                try {
                    // The token has to come first, because enforceInterface on the receiving side
                    // reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!status) {
                        value = 0;
                    }
                    data.writeInt(value);
                    // Reply is null because the call is one-way.
                    this.mRemote.transact(TRANSACTION_onNetworkStateChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Returns the Parcel to the pool in finally, so it is released whether
                    // transact returns or throws; data must not be used after this.
                    data.recycle();
                }
            }

            /**
             * Same encoding as onNetworkStateChanged but sent under code 2; swapping the two codes
             * would make each state arrive as the other on the listener.
             */
            public void onMacroCloudStateChanged(boolean status) throws RemoteException
            {
                int value = 1;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!status) {
                        value = 0;
                    }
                    data.writeInt(value);
                    this.mRemote.transact(TRANSACTION_onMacroCloudStateChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Writes the String before the boolean int, matching the read order in case 3. A null
             * String is accepted by writeString and reaches the listener as null.
             */
            public void onApplicationAuthorityDenied(String packageName, boolean available) throws RemoteException
            {
                int value = 1;
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    // False becomes 0 and true stays 1; a call with available set to false sends
                    // the token, the String, then 0.
                    if (!available) {
                        value = 0;
                    }
                    data.writeInt(value);
                    this.mRemote.transact(TRANSACTION_onApplicationAuthorityDenied, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * No argument fields at all; case 4 only checks the token before calling the
             * listener's onMutiLogin.
             */
            public void onMutiLogin() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent.
                    this.mRemote.transact(TRANSACTION_onMutiLogin, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Pattern shared by every serial-and-result sender below: obtain a pooled Parcel,
             * write the token, serial, presence int and optional body, send one-way under the
             * method's own code, then recycle.
             */
            public void onUserRegisterCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The serial is written even when result is null, so the receiver always finds
                    // it in the same place.
                    data.writeInt(serial);
                    // The presence int lets a null result cross the process boundary: 1 means a
                    // body follows, 0 means none.
                    if (result != null) {
                        data.writeInt(1);
                        // Flag 0 asks writeToParcel for a plain write, not the return-value form
                        // meant for reply parcels.
                        result.writeToParcel(data, 0);
                    } else {
                        // Worked case: onUserRegisterCallback(3, null) sends the token, 3, 0; the
                        // receiver reads serial 3, sees 0 and passes null.
                        data.writeInt(0);
                    }
                    // Any RemoteException from transact propagates to the caller once the finally
                    // block has recycled the parcel.
                    this.mRemote.transact(TRANSACTION_onUserRegisterCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling here also covers the case where writeToParcel itself throws, so a
                    // failing ITAResult write does not keep the parcel out of the pool.
                    data.recycle();
                }
            }

            /**
             * Code 6 in the same layout; onUserLoginCallback(7, r) sends the token, 7, 1 and r's
             * body.
             */
            public void onUserLoginCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUserLoginCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUserLogoutCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUserLogoutCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onPasswordModifiedCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onPasswordModifiedCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onPasswordRetakenCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onPasswordRetakenCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 10; a null result here sends only the token, the serial and 0, and the body
             * write is skipped.
             */
            public void onUserBindDeviceCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUserBindDeviceCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUserUnBindDeviceCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUserUnBindDeviceCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onDeviceBindDeviceCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDeviceBindDeviceCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onDeviceUnBindDeviceCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDeviceUnBindDeviceCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpLoadUserConfigCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpLoadUserConfigCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpLoadDeviceConfigCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpLoadDeviceConfigCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onQueryUserConfigCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onQueryUserConfigCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onQueryDeviceConfigCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onQueryDeviceConfigCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 18; nothing ties this method to onDeviceMutuallyUnBind beyond the field order,
             * so only the code tells the receiver which of the two was sent.
             */
            public void onDeviceMutuallyBind(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDeviceMutuallyBind, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onDeviceMutuallyUnBind(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDeviceMutuallyUnBind, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUserControlDevice(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUserControlDevice, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onDeviceBoundDeviceList(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDeviceBoundDeviceList, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onQueryDeviceHistory(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onQueryDeviceHistory, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * No serial for code 23: the parcel is the token, the presence int and, if present,
             * the body, matching the result-only reader in onTransact.
             */
            public void onReceivePushMessage(ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onReceivePushMessage, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 24 with the usual serial, even though the receiving case decodes it into a
             * separate local.
             */
            public void onUdpSearchCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUdpSearchCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onTryConnectDeviceResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onTryConnectDeviceResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Token only, under code 26; like onMutiLogin it sends no arguments.
             */
            public void onAnotherLoginMessage() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onAnotherLoginMessage, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onQueryBoundDeviceListResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onQueryBoundDeviceListResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onQueryBugCatchAmountResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onQueryBugCatchAmountResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpLoadDeviceDataCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpLoadDeviceDataCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onQueryAllDeviceConfigurationCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onQueryAllDeviceConfigurationCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUserBindDeviceByEasyLinkCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUserBindDeviceByEasyLinkCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 32; worked case: serial 100 and a non-null result send the token, 100, 1 and
             * the body.
             */
            public void onUniversalCommandResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUniversalCommandResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUserBindUserResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUserBindUserResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onQueryUserInfoByPhoneResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onQueryUserInfoByPhoneResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUserUnBindUserResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUserUnBindUserResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUserSetNewPasswordResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUserSetNewPasswordResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onVirtualUserLoginResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onVirtualUserLoginResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onQueryDeviceAddinformationResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onQueryDeviceAddinformationResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onGetDevicePropertyResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onGetDevicePropertyResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpDateUserInfoResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpDateUserInfoResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpdateDeviceResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpdateDeviceResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onSearchUserWithPhoneNumResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onSearchUserWithPhoneNumResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 43; the serial is written before the presence int here as in every serial
             * method, so the reader's field order never depends on whether a result is present.
             */
            public void onAddHomeResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onAddHomeResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onAddAreaResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onAddAreaResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onAddDeviceResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onAddDeviceResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onRemoveHomeResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onRemoveHomeResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onRemoveAreaResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onRemoveAreaResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onRemoveFamilyMemberResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onRemoveFamilyMemberResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpDateHomeResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpDateHomeResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpDateAreaResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpDateAreaResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onGetListResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onGetListResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onGetShareCodeResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onGetShareCodeResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onValidateShareCodeResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onValidateShareCodeResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpdateFamilyMemberDeviceResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpdateFamilyMemberDeviceResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onGetMessageWithQRCodeResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onGetMessageWithQRCodeResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 56; sending a null result is allowed and reaches the listener as a null
             * argument.
             */
            public void onUpdateBluetoothDeviceProperty(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpdateBluetoothDeviceProperty, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onVerifyPhoneIsRegistered(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onVerifyPhoneIsRegistered, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUploadDeviceHistoryAttachmentResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUploadDeviceHistoryAttachmentResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onGetUnFunctionDevicePropertyResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onGetUnFunctionDevicePropertyResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpDataDeviceCustomPropertyResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpDataDeviceCustomPropertyResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpLoadReadedDeviceHistoryResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpLoadReadedDeviceHistoryResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpLoadFeedbackResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpLoadFeedbackResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onUpLoadDeviceFeedbackResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onUpLoadDeviceFeedbackResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 64; the code constant passed to transact is the only thing that routes this
             * parcel to onGetDeviceRegisterInfoResultCallback on the far side.
             */
            public void onGetDeviceRegisterInfoResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onGetDeviceRegisterInfoResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onSubscribeDeviceResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onSubscribeDeviceResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onNotifyCallbackResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onNotifyCallbackResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Result-only sender for code 67: the token is followed directly by the presence int,
             * with no serial.
             */
            public void onScanBleDeviceResultCallback(ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onScanBleDeviceResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 68, same shape as code 67: token, presence int and optional body.
             */
            public void onBleDeviceConnectStateResultCallback(ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onBleDeviceConnectStateResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 69 returns to the serial-first layout; writing it without the serial would make
             * the receiver take the presence int as the serial.
             */
            public void onBleDeviceControlResultCallback(int serial, ITAResult result) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(serial);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onBleDeviceControlResultCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Last sender; like every method here it recycles its parcel in finally
                    // whether or not the one-way call was queued.
                    data.recycle();
                }
            }
        }
    }
}
