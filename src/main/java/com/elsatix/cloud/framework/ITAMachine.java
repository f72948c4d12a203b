/*
 * Static facade over a singleton that binds to ITACloudLocalService and forwards account, home,
 * device, history and Bluetooth requests over the IITACloudLocalInterface binder. startMachine
 * must run first: it keeps the application context, installs this object as the default crash
 * handler, derives a client UUID, then starts and binds the service. Each public request passes
 * the package name through a private local* wrapper. When the returned code is positive, it
 * registers the caller's callback under that code with mRemoteCallback, which is registered with
 * the service on connect. While unbound, the wrappers return RESULT_SERVICE_UNATTACHED, null,
 * false or zero. SMS verification codes go through SMSSDK instead of the service.
 */
package com.elsatix.cloud.framework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.elsatix.cloud.framework.callback.ITAAddAreaResultCallback;
import com.elsatix.cloud.framework.callback.ITAAddDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAAddHomeResultCallback;
import com.elsatix.cloud.framework.callback.ITAAnotherLoginResultReceiver;
import com.elsatix.cloud.framework.callback.ITABindDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITABleDeviceScanResultCallback;
import com.elsatix.cloud.framework.callback.ITABleDeviceStateResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetDevicePropertyResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetDeviceRegisterInfoResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetListJsonStringCallback;
import com.elsatix.cloud.framework.callback.ITAGetMessageWithQRCodeResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetShareCodeResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetUnFunctionPropertyResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetVerificationCoadResultCallBack;
import com.elsatix.cloud.framework.callback.ITALoginResultCallback;
import com.elsatix.cloud.framework.callback.ITALogoutResultCallback;
import com.elsatix.cloud.framework.callback.ITAModifyPasswordResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryBoundDeviceListResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;
import com.elsatix.cloud.framework.callback.ITARegisterResultCallback;
import com.elsatix.cloud.framework.callback.ITARemoveAreaResultCallback;
import com.elsatix.cloud.framework.callback.ITARemoveFamilyMemberResultCallback;
import com.elsatix.cloud.framework.callback.ITARemoveHomeResultCallback;
import com.elsatix.cloud.framework.callback.ITARetakePasswordResultCallback;
import com.elsatix.cloud.framework.callback.ITASearchUserWithPhoneNumResultCallback;
import com.elsatix.cloud.framework.callback.ITASendBleDataResultCallback;
import com.elsatix.cloud.framework.callback.ITASetNewPasswordResultCallback;
import com.elsatix.cloud.framework.callback.ITASubscribeResultCallback;
import com.elsatix.cloud.framework.callback.ITAUdpSearchResultCallback;
import com.elsatix.cloud.framework.callback.ITAUnBindDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUniversalCommandResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpDataDeviceCustomPropertyResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpDateUserInfoResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadDeviceFeedbackResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadFeedbackResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadHistoryAttachmentResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadReadedDeviceHistoryResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateAreaResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateBluetoothDevicePropertyResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateFamilyMemberDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateHomeResultCallback;
import com.elsatix.cloud.framework.callback.ITAValidateShareCodeResultCallback;
import com.elsatix.cloud.framework.callback.ITAVerifyPhoneIsRegisteredResultCallback;
import com.elsatix.cloud.framework.network.IITACloudLocalInterface;
import com.elsatix.cloud.framework.network.ITACloudLocalService;
import com.elsatix.cloud.framework.obj.ITADeviceConfig;
import com.elsatix.cloud.framework.obj.ITADeviceInfo;
import com.elsatix.cloud.framework.obj.ITAUserConfig;
import com.elsatix.cloud.framework.util.ITALogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * A startup class, composite all the classes of the framework.
 */
public class ITAMachine implements Thread.UncaughtExceptionHandler {

    /**
     * Public request methods treat a returned code above zero as a request id and register the
     * callback under it. Zero and these negative codes register nothing, so on failure the caller
     * learns the reason only from the return value.
     */
    public static final int RESULT_NETWORK_UNAVAILABLE = -1;
    public static final int RESULT_CLOUD_UNAVAILABLE = -2;
    public static final int RESULT_ARG_ILLEGAL = -3;
    public static final int RESULT_FRAMEWORK_ERROR = -4;
    public static final int RESULT_AUTHORITY_DENIED = -5;
    public static final int RESULT_USER_NOT_LOGIN = -6;
    /**
     * Returned by the int-returning local wrappers when mLocalService is null or the binder call
     * throws RemoteException. For example, a request made before onServiceConnected has run gets
     * -11 at once and no callback is stored.
     */
    public static final int RESULT_SERVICE_UNATTACHED = -11;

    /**
     * Intent extra key under which accessToService passes the isDebug flag to the service.
     */
    private static final String START_MODE = "start_mode";
    private static final String DEBUG = "debug";

    private WeakReference<ITANotifyReceiver> mNotifyWeak;
	/**
	 * Single slot for the SMS verification callback. mobGetVerificationCode overwrites it,
	 * mSMSEventHandler reads it when an event arrives, and localUnRegisterApp clears it, so only
	 * the latest request is answered.
	 */
	private ITAGetVerificationCoadResultCallBack mSMSCallback;
    /**
     * Set by startBleScan before the scan starts and cleared by stopBleScan; scan results are
     * meant to be delivered through whatever getmScanCallback returns at that moment.
     */
    private ITABleDeviceScanResultCallback mScanCallback;
    private ITANotifyReceiver mNotifyReceiver;
    /**
     * BLE connection-state callbacks keyed by the MAC string that connectBleDeviceWithMac stores,
     * which is the colon-separated form for short input. A second connect to the same MAC replaces
     * the earlier callback, and a lookup with the unseparated text misses.
     */
    private HashMap<String,ITABleDeviceStateResultCallback> mStateCallbacks = new HashMap<String,ITABleDeviceStateResultCallback>();
	private ITAMessageReceiver mReceiver;
    private ITAAnotherLoginResultReceiver anotherReceiver;

	/**
	 * Lazily created by getInstance and cleared by releaseInstance; a start after a stop builds a
	 * fresh machine with fresh fields.
	 */
	private static ITAMachine sInstance;
	/**
	 * Receives network, authority and binding status reports; it may be null, so every use below
	 * is guarded.
	 */
	private ITAGlobalExceptionHandler mGlobalExceptionHandler;
	/**
	 * Whatever default handler was installed before configLogger ran; uncaughtException forwards
	 * crashes to it and resetLogger puts it back.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * Application context set by init. getPackageName, getClassLoader and all service work read
	 * it, so a public request made before startMachine, or after stopMachine, fails with a
	 * NullPointerException.
	 */
	private Context mContext;
	/**
	 * Binder proxy, non-null only between onServiceConnected and either onServiceDisconnected or
	 * unbindToService. Each wrapper checks it before calling.
	 */
	private IITACloudLocalInterface mLocalService;
	/**
	 * Built once per init by loadClientUUID and sent with each login.
	 */
	private UUID mUUID;

	private ITAMachine() {
	}

	public static void startMachine(Context context,
			ITAGlobalExceptionHandler globalHandler, boolean isDebug) {
		// Creates the singleton if needed and initialises it. A second call reuses the same object
		// and runs init again, so it starts and binds the service a second time and re-reads the
		// UUID.
		ITAMachine machine = ITAMachine.getInstance();

		machine.init(context, globalHandler, isDebug);
	}

	public static void stopMachine() {
        // Unbinds, sends the STOP intent and restores the previous crash handler before the
        // singleton is dropped; the log call goes through ITALogger and does not need the machine.
        ITAMachine.releaseInstance();

        ITALogger.i("stopMachine");
	}

	// ===========================================================
	// Instance
	// ===========================================================

	private static ITAMachine getInstance() {
		// The first call, and the first call after stopMachine, yields a machine whose context is
		// still null until init runs.
		if (sInstance == null) {
			sInstance = new ITAMachine();
		}
		return sInstance;
	}

	private static void releaseInstance() {
		if (sInstance != null) {
			// release runs before the reference is cleared so the old instance can still unbind
			// and restore the handler; a second call finds null and does nothing.
			sInstance.release();
			sInstance = null;
		}
	}

	// ===========================================================
	// API
	// ===========================================================

	public static int registerBySMS(String userzone,
			String username, String password, String smsCode,
			ITARegisterResultCallback callback) {
		// Pattern shared by the request methods below: take the singleton, call the matching local
		// wrapper with the package name, and attach the callback to mRemoteCallback only when the
		// code is positive.
		ITAMachine machine = ITAMachine.getInstance();

		// Argument order follows localRegisterBySMS: package name first, then zone, user name,
		// password and SMS code.
		int resultCode = machine.localRegisterBySMS(machine.getPackageName(),
				userzone, username, password, smsCode);
		// A null callback or a non-positive code skips registration, but the code is still
		// returned, so the caller can tell -11 apart from a request id.
		if (resultCode > 0 && callback != null) {
			machine.getCallback().registerCallback(resultCode, callback);
		}
		return resultCode;
	}
    public static int setNewPassword(String username, String password,
                                     ITASetNewPasswordResultCallback callback) {
        // Sends only the user name and new password; modifyPassword is the variant that sends the
        // old password as well.
        ITAMachine machine = ITAMachine.getInstance();

        int resultCode = machine.localSetNewPassword(machine.getPackageName(),
                username, password);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }
        return resultCode;
    }

    public static int udpSearch(String deviceKey,
			ITAUdpSearchResultCallback callback) {
		ITAMachine machine = ITAMachine.getInstance();

		// Searches by device key alone; the resulting code is also logged under the tag resultcode
		// before it is returned.
		int resultCode = machine.localUdpsearch(machine.getPackageName(),
				deviceKey);
		if (resultCode > 0 && callback != null) {
			machine.getCallback().registerCallback(resultCode, callback);
		}
		Log.d("resultcode", Integer.toString(resultCode));
		return resultCode;
	}

    public static int udpSearchDevice(String ssid, String password, String deviceKey ,
                                      ITAUdpSearchResultCallback callback) {
        ITAMachine machine = ITAMachine.getInstance();


        // Sends Wi-Fi SSID and password together with the device key; same registration rule as
        // udpSearch, without the log line.
        int resultCode = machine.localUdpSearchDevice(machine.getPackageName(),ssid, password,deviceKey);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int espSearchDevice(String ssid, String password, String deviceKey ,
                                      ITAUdpSearchResultCallback callback) {
        ITAMachine machine = ITAMachine.getInstance();


        // Same arguments and callback type as udpSearchDevice, routed to the service's
        // espSearchDevice call instead.
        int resultCode = machine.localEspSearchDevice(machine.getPackageName(),ssid, password,deviceKey);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

	public static int userLogin(String zone, String username,
			String password, String token, ITALoginResultCallback callback) {
		ITAMachine machine = getInstance();

		// Sends the UUID from loadClientUUID with the credentials, so init must have run. Here the
		// package name goes last, unlike the other wrappers, matching localUserLogin's signature.
		int resultCode = machine.localUserLogin(zone, username, password, token,
				machine.getUuid(), machine.getPackageName());
		Log.d("resultcode", Integer.toString(resultCode));
		if (resultCode > 0 && callback != null){
			machine.getCallback().registerCallback(resultCode, callback);
		}
		return resultCode;
	}

    
    public static int userLogout(ITALogoutResultCallback callback) {
        ITAMachine machine = ITAMachine.getInstance();

        // Needs only the package name; the service keeps the login state, not this class.
        int resultCode = machine.localUserLogout(machine.getPackageName());
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }
        return resultCode;
    }

    public static int bindDevice(String uuid,
			ITABindDeviceResultCallback callback) {
		ITAMachine machine = ITAMachine.getInstance();

		// The uuid argument is handed on as the device id to localBindDevice.
		int resultCode = machine.localBindDevice(machine.getPackageName(),
				uuid);
		if (resultCode > 0 && callback != null) {
			machine.getCallback().registerCallback(resultCode, callback);
		}
		return resultCode;
	}

	public static int unBindDevice(String deviceId,
			ITAUnBindDeviceResultCallback callback) {
		ITAMachine machine = ITAMachine.getInstance();

		// The device id is passed unchanged; the outcome arrives only through the registered
		// callback.
		int resultCode = machine.localUnBindDevice(machine.getPackageName(),
				deviceId);
		if (resultCode > 0 && callback != null) {
			machine.getCallback().registerCallback(resultCode, callback);
		}
		return resultCode;
	}

	public static int retakePasswordNew(String userzone, String phoneNum,
			String password, String verifyCode, ITARetakePasswordResultCallback callback) {
		ITAMachine machine = ITAMachine.getInstance();

		// Resets a password by phone number and SMS verification code within the given zone,
		// without the old password.
		int resultCode = machine.localRetakePasswordNew(machine.getPackageName(), userzone,
				phoneNum, password, verifyCode);
		if (resultCode > 0 && callback != null) {
			machine.getCallback().registerCallback(resultCode, callback);
		}
		return resultCode;
	}

	public static int modifyPassword(String oldPassword, String newPassword,
			ITAModifyPasswordResultCallback callback) {
		ITAMachine machine = ITAMachine.getInstance();

		// Sends both passwords; compare setNewPassword, which sends only the new one.
		int resultCode = machine.localModifyPassword(machine.getPackageName(),
				oldPassword, newPassword);
		if (resultCode > 0 && callback != null) {
			machine.getCallback().registerCallback(resultCode, callback);
		}
		return resultCode;
	}

	public static String isUserLogin(String username) {
		ITAMachine machine = ITAMachine.getInstance();

		// Synchronous: returns the service's string directly and registers nothing. null stands
		// for both an unbound service and a remote failure.
		return machine.localIsUserLogin(machine.getPackageName(), username);
	}

	public static boolean isMacroCloudAvailable() {

		ITAMachine machine = ITAMachine.getInstance();
		// Synchronous; false is returned for an unavailable cloud, an unbound service and a
		// RemoteException alike.
		return machine.localIsMacroCloudAvailable(machine.getPackageName());
	}

	public static int queryDeviceConfiguration(String type,
			String history, String direction,
			String num, String isread,
			ITAGetListJsonStringCallback callback) { 
		ITAMachine machine=ITAMachine.getInstance();
		// All paging arguments are strings and go to the service unchanged; no conversion or
		// validation happens here.
		int resultCode=machine.localQueryDeviceConfigurations(machine.getPackageName(),type,history,direction,num,isread);
		if (resultCode>0&&callback!=null) {
			machine.getCallback().registerCallback(resultCode, callback);
		}
		return resultCode;		
	}

    public static int queryDeviceArgumentsHistoryByTime(String deviceId,
                                                        List<String> argsId,
                                                        String historyId,
                                                        Date startTime,
                                                        Date endTime,
                                                        int direction,
                                                        int num,
                                                        ITAQueryDeviceArgumentsHistoryByTimeResultCallback callback) {
        ITAMachine machine=ITAMachine.getInstance();
        // Dates become epoch milliseconds through getTime, so startTime and endTime must be
        // non-null or this throws before the service is reached.
        int resultCode=machine.localQueryDeviceArgumentsHistoryByTime(machine.getPackageName(),deviceId,argsId,historyId,startTime.getTime(),endTime.getTime(),direction,num);
        if (resultCode>0&&callback!=null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }
        return resultCode;
    }

    public static int queryDeviceArgumentsHistoryById(String deviceId,
                                                        List<String> argsId,
                                                        String historyId,
                                                        String direction,
                                                        String number,
                                                        ITAQueryDeviceArgumentsHistoryByTimeResultCallback callback) {
        ITAMachine machine=getInstance();
        // Paging is by history id, with direction and count given as strings rather than ints as
        // in the by-time variant; it reuses the by-time callback type.
        int resultCode=machine.localQueryDeviceArgumentsHistoryById(machine.getPackageName(),deviceId,argsId,historyId,direction,number);
        if (resultCode>0&&callback!=null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }
        return resultCode;

    }

    public static int userGetBindDeviceList(
            ITAQueryBoundDeviceListResultCallback resultCallback) {
        ITAMachine machine = ITAMachine.getInstance();

        // Only a request code comes back here; the device list itself is not returned by this
        // call.
        int resultCode = machine
                .localQueryUserBoundDeviceList(machine.getPackageName());
        if (resultCode > 0 && resultCallback != null) {
            machine.getCallback().registerCallback(resultCode, resultCallback);
        }
        return resultCode;
    }

    public static int universalCommand(int tag, String data , ITAUniversalCommandResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Tag and data string go straight through to the service with no interpretation in this
        // class.
        int resultCode = machine.localUniversalCommand(machine.getPackageName(), tag, data);

        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int queryUserInfoByPhone(String zone, String phone, List<String> list,
                                           ITASearchUserWithPhoneNumResultCallback resultCallback)
    {
        ITAMachine machine = ITAMachine.getInstance();

        // Takes a zone in addition to the phone number, unlike searchUserWithPhoneNum, though both
        // use the same callback type.
        int resultCode = machine.localQueryUserInfoByPhone(machine.getPackageName(), zone, phone, list);

        if (resultCode > 0 && resultCallback != null) {
            machine.getCallback().registerCallback(resultCode, resultCallback);
        }

        return resultCode;
    }

    ITAAnotherLoginResultReceiver getAnotherLoginResultReceiver(){
        return anotherReceiver;
    }

    public ITABleDeviceScanResultCallback getmScanCallback() {
        return mScanCallback;
    }

    public void setmScanCallback(ITABleDeviceScanResultCallback mScanCallback) {
        this.mScanCallback = mScanCallback;
    }

    public static Map<String,String> getUpdateInfo(){
        ITAMachine machine = ITAMachine.getInstance();
        // Synchronous: returns the service's map, or null when unbound or when the remote call
        // throws.
        return machine.localGetUpdateInfo(machine.getPackageName());
    }

    public static int addDevice(String deviceId, String deviceName){

        return 0;
    }

    public static int updateDevice(String deviceId, Map<String,Object> property,
                                   ITAUpdateDeviceResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The property map is handed to the binder as is; the wrapper adds no keys.
        int resultCode = machine.localUpdateDevice(machine.getPackageName(),deviceId,property);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getDeviceProperty(String deviceId, List<String> list,
                                   ITAGetDevicePropertyResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The list of property names is passed as given; an empty list still produces a request.
        int resultCode = machine.localGetDeviceProperty(machine.getPackageName(),deviceId,list);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int searchUserWithPhoneNum(String phoneNum, List<String> list,
                                             ITASearchUserWithPhoneNumResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Searches without a zone; queryUserInfoByPhone is the zone-aware variant.
        int resultCode = machine.localSearchUserWithPhoneNum(machine.getPackageName(), phoneNum, list);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;


    }

    public static int upDateUserInfo(Map<String,String> map,
                                       ITAUpDateUserInfoResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The whole string map goes to upDateUserInfo in one request.
        int resultCode = machine.localUpDateUserInfo(machine.getPackageName(), map);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;


    }

    public static void mobRegisterApp(String appKey,String secret){
        // Must run before mobGetVerificationCode, since it initialises SMSSDK and registers
        // mSMSEventHandler, the only path by which results reach the stored callback.
        ITAMachine machine = ITAMachine.getInstance();
        // The value returned by localMobRegisterApp is discarded here.
        machine.localMobRegisterApp(appKey,secret);
    }

    public static void mobUnregisterApp(){
        ITAMachine machine = ITAMachine.getInstance();
        // After this, pending verification results reach no callback, because both the handler and
        // the stored callback are gone.
        machine.localUnRegisterApp();
    }

    public static void mobGetVerificationCode(String phoneNum,final ITAGetVerificationCoadResultCallBack callback){
        ITAMachine machine = ITAMachine.getInstance();
        // The callback is stored before the request so an event arriving quickly already finds it.
        // A newer call replaces it, so only the most recent caller hears the outcome.
        machine.setSMSCodeReceiver(callback);
        // The zone passed to SMSSDK is the fixed string "86", not a caller argument. Nothing is
        // returned; the outcome comes only through mSMSEventHandler.
        SMSSDK.getVerificationCode("86", phoneNum);
    }

    public static int upLoadHistoryAttachment(String deviceId, String historyId,
                                              String attachment,
                                              ITAUpLoadHistoryAttachmentResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Attachment text is sent for one history entry of one device; the package name is also
        // logged by the wrapper.
        int resultCode = machine.localUpLoadHistoryAttachment(machine.getPackageName(), deviceId, historyId, attachment);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

	private void setSMSCodeReceiver(ITAGetVerificationCoadResultCallBack callback) {
		// Plain overwrite with no null check, so passing null clears the slot;
		// removeSMSCodeReceiver relies on that.
		mSMSCallback = callback;
	}

	private void removeSMSCodeReceiver() {
		setSMSCodeReceiver(null);
	}

	private ITAGetVerificationCoadResultCallBack getSMSReceiver() {
		return mSMSCallback;
	}

    public static int addHome(String homeName, String homeType, boolean homeDefault, ITAAddHomeResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // homeDefault is sent as a boolean; whether it displaces an earlier default is decided by
        // the service.
        int resultCode = machine.localAddHome(machine.getPackageName(), homeName, homeType, homeDefault);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int addArea(String areaName, String areaType, String homeId, boolean areaDefault, ITAAddAreaResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The area belongs to the given homeId; areaDefault is passed unchanged.
        int resultCode = machine.localAddArea(machine.getPackageName(), areaName, areaType, homeId, areaDefault);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int addDevice(String deviceId, String homeId, String areaId, String deviceName , String deviceOpen, ITAAddDeviceResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Six-argument overload: places a device in a home and area with a display name, with
        // deviceOpen passed as a string rather than a boolean.
        int resultCode = machine.localAddDevice(machine.getPackageName(), deviceId, homeId, areaId, deviceName, deviceOpen);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int removeHome(String homeId, ITARemoveHomeResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Only the home id is sent; the callback learns the outcome.
        int resultCode = machine.localRemoveHome(machine.getPackageName(), homeId);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int removeArea(String areaId, ITARemoveAreaResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Only the area id is sent; no home id is needed here.
        int resultCode = machine.localRemoveArea(machine.getPackageName(), areaId);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int removeFamilyMember(String userId, String homeId, String areaId, ITARemoveFamilyMemberResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Identifies the member by user, home and area ids together.
        int resultCode = machine.localRemoveFamilyMember(machine.getPackageName(), userId, homeId, areaId);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int updateHome(String homeId, String homeName, String homeType, boolean homeDefault, ITAUpdateHomeResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Every field of the home is sent, not only the changed ones.
        int resultCode = machine.localUpdateHome(machine.getPackageName(), homeId, homeName, homeType, homeDefault);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int updateArea(String areaId, String areaName, String areaType, boolean areaDefault, ITAUpdateAreaResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Every field of the area is sent, as in updateHome.
        int resultCode = machine.localUpdateArea(machine.getPackageName(), areaId, areaName, areaType, areaDefault);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getHomeList(ITAGetListJsonStringCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Needs only the package name, so the service decides which user's homes are listed.
        int resultCode = machine.localGetHomeList(machine.getPackageName());
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getAreaListWithHomeId(String homeId, ITAGetListJsonStringCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Lists areas for one home; results come through the shared list-callback type.
        int resultCode = machine.localGetAreaListWithHomeId(machine.getPackageName(), homeId);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getDeviceListWithAreaId(String homeId, String areaId, ITAGetListJsonStringCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The public parameters are homeId then areaId, but they are passed here as areaId then
        // homeId to match localGetDeviceListWithAreaId, which forwards them in that order.
        int resultCode = machine.localGetDeviceListWithAreaId(machine.getPackageName(), areaId, homeId);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getFamilyMemberListWithHomeId(String homeId, ITAGetListJsonStringCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Lists members of one home through the same list-callback type as homes and areas.
        int resultCode = machine.localGetFamilyMemberListWithHomeId(machine.getPackageName(), homeId);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getMessageWithQRCode(String qrCode, ITAGetMessageWithQRCodeResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The scanned QR text is forwarded unchanged; no parsing happens on this side.
        int resultCode = machine.localGetMessageWithQRCode(machine.getPackageName(), qrCode);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getShareCode(String type, String value, ITAGetShareCodeResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // type and value are forwarded as a pair; the share code comes back through the callback.
        int resultCode = machine.localGetShareCode(machine.getPackageName(), type, value);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int validateShareCode(String shareCode, ITAValidateShareCodeResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Checks a code obtained from getShareCode or elsewhere; nothing is cached here.
        int resultCode = machine.localValidateShareCode(machine.getPackageName(), shareCode);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int updateFamilyMemberDevice(String dstUserId, String deviceId, String deviceHide, String deviceControl ,
                                               ITAUpdateFamilyMemberDeviceResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // deviceHide and deviceControl are strings, passed for the member identified by dstUserId.
        int resultCode = machine.localUpdateFamilyMemberDevice(machine.getPackageName(), dstUserId, deviceId, deviceHide, deviceControl);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int updateBluetoothDeviceProperty(String deviceId, JSONArray data ,
                                                    ITAUpdateBluetoothDevicePropertyResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The wrapper turns the JSONArray into its string form, so data must be non-null.
        int resultCode = machine.localUpdateBluetoothDeviceProperty(machine.getPackageName(), deviceId, data);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int verifyPhoneIsRegistered(String zone, String phone, ITAVerifyPhoneIsRegisteredResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Zone and phone are both required by the wrapper signature; the answer arrives through
        // the callback.
        int resultCode = machine.localVerifyPhoneIsRegistered(machine.getPackageName(), zone, phone);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getFavoriteDeviceList(ITAGetListJsonStringCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Needs only the package name, like getHomeList.
        int resultCode = machine.localGetFavoriteDeviceList(machine.getPackageName());
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getDeviceUnfunctionalProperty(String deviceId, List<String> property,
                                                    ITAGetUnFunctionPropertyResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The property names to fetch are passed as a list, unchanged.
        int resultCode = machine.localGetDeviceUnfunctionalProperty(machine.getPackageName(), deviceId, property);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int upDataDeviceCustomProperty(String deviceId, Bundle bundle,
                                                 ITAUpDataDeviceCustomPropertyResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The Bundle is sent across the binder as given.
        int resultCode = machine.localUpDataDeviceCustomProperty(machine.getPackageName(), deviceId, bundle);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int upLoadFeedback(String content, String qq, ITAUpLoadFeedbackResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Content and the qq contact string are sent as two separate arguments.
        int resultCode = machine.localUpLoadFeedback(machine.getPackageName(), content, qq);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int upLoadDeviceFeedback(String deviceId, String content, String connect, ITAUpLoadDeviceFeedbackResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Ties the feedback to a device id, unlike upLoadFeedback.
        int resultCode = machine.localUpLoadDeviceFeedback(machine.getPackageName(), deviceId, content, connect);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int upLoadReadedDeviceHistory(String type, List<String> historyIds, ITAUpLoadReadedDeviceHistoryResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Marks the listed history ids as read for the given type in a single request.
        int resultCode = machine.localUpLoadReadedDeviceHistory(machine.getPackageName(), type, historyIds);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int getDeviceRegisterInfo(String deviceMac, String deviceKey, ITAGetDeviceRegisterInfoResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Sends MAC and device key together; the MAC is not normalised here, unlike the BLE calls.
        int resultCode = machine.localGetDeviceRegisterInfo(machine.getPackageName(), deviceMac, deviceKey);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static int subScribeDeviceInfo(String deviceId, boolean isSubScribe, ITASubscribeResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The boolean is passed unchanged, so the same call carries both a true and a false
        // request.
        int resultCode = machine.localSubscribeDevice(machine.getPackageName(), deviceId, isSubScribe);
        if (resultCode > 0 && callback != null) {
            machine.getCallback().registerCallback(resultCode, callback);
        }

        return resultCode;
    }

    public static void startBleScan(ITABleDeviceScanResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // The callback is stored before the scan starts so the earliest results can find it. The
        // scan call returns nothing, so there is no request code to register under.
        machine.setmScanCallback(callback);
        machine.localStartBleScan(machine.getPackageName());

    }

    public static void stopBleScan(){
        ITAMachine machine = ITAMachine.getInstance();

        // Only clears the stored callback; no call is made to the service here.
        machine.setmScanCallback(null);

    }

    public static void connectBleDeviceWithMac(String deviceMac, ITABleDeviceStateResultCallback callback)
    {
        ITAMachine machine = ITAMachine.getInstance();

        // Turn a MAC without separators into the colon-separated form
        if (deviceMac.length() !=17 && deviceMac.length() < 17){
            // Insertions go from the highest offset down so each index still points into the
            // unseparated text: "AABBCCDDEEFF" becomes "AABBCCDDEE:FF", then "AABBCCDD:EE:FF", and
            // finally "AA:BB:CC:DD:EE:FF" (17 characters). Input of length 17 or more is kept as
            // is; input shorter than 10 characters makes the first insert throw
            // StringIndexOutOfBoundsException.
            StringBuilder sb = new StringBuilder(deviceMac);
            sb.insert(10, ":");
            sb.insert(8, ":");
            sb.insert(6, ":");
            sb.insert(4, ":");
            sb.insert(2, ":");
            deviceMac = sb.toString();
        }

        // The connect call returns nothing, so the state callback is stored by MAC rather than by
        // a request code.
        machine.localConnectDeviceWithMac(machine.getPackageName(), deviceMac );

        // Stored after the connect request under the normalised MAC, the same key getStateCallback
        // must be given.
        machine.addBleStateCallback(deviceMac, callback);

    }

    public static int sendBleDataWithMac(String deviceMac, String jsonArray ,
                                         ITASendBleDataResultCallback callback){
        ITAMachine machine = ITAMachine.getInstance();

        // Same normalisation as connectBleDeviceWithMac, so send and connect agree on one key
        // format.
        if (deviceMac.length() !=17 && deviceMac.length() < 17){
            StringBuilder sb = new StringBuilder(deviceMac);
            sb.insert(10, ":");
            sb.insert(8, ":");
            sb.insert(6, ":");
            sb.insert(4, ":");
            sb.insert(2, ":");
            deviceMac = sb.toString();
        }

        int resultCode = machine.localSendBleDataWithMac(machine.getPackageName(), deviceMac, jsonArray);
        if (resultCode > 0 && callback != null) {
            // Registered with the MAC as well as the code, unlike the other requests, which use
            // only the code.
            machine.getCallback().registerBleCallback(deviceMac, resultCode, callback);
        }

        return resultCode;
    }

    public static void bleClose(String deviceMac){
        ITAMachine machine = ITAMachine.getInstance();

        // The MAC is passed as given here, whereas connect and send add colons to short input
        // first.
        machine.localCloseDeviceWithMac(machine.getPackageName(), deviceMac);
    }

    public ITABleDeviceStateResultCallback getStateCallback(String deviceMac){

        // Returns null when no callback was stored for that exact MAC string.
        return mStateCallbacks.get(deviceMac);
    }

    public void addBleStateCallback(String deviceMac, ITABleDeviceStateResultCallback callback){
        // put replaces any earlier callback for the same MAC.
        mStateCallbacks.put(deviceMac,callback);
    }

	public ITAMessageReceiver getMessageReceiver() {
		return mReceiver;
	}

	private void setMessageReceiver(ITAMessageReceiver receiver) {
		mReceiver = receiver;
		// Logs both objects, so receiver and sInstance must be non-null when this runs.
		Log.i("mReceiver",mReceiver.toString() + sInstance.toString());
	}

	public static void registerNotifyReceive(ITANotifyReceiver receiver) {
        ITAMachine machine = ITAMachine.getInstance();

        // Delegates to mRemoteCallback, so the notify receiver is held there rather than in this
        // class's own fields.
        machine.getCallback().registerNotifyReceive(receiver);
    }

    ITAGlobalExceptionHandler getGlobalHandler() {
		return mGlobalExceptionHandler;
	}

	private String getUuid() {
		// mUUID is set in init; calling earlier throws NullPointerException.
		return mUUID.toString();
	}

	private String getPackageName() {
		// Every request reads the package name here, which is why mContext must be set first.
		return mContext.getPackageName();
	}

	ClassLoader getClassLoader() {
		return mContext.getClassLoader();
	}

    private int localUdpsearch(String packageName , String deviceKey){
        // Pattern of the binder wrappers: call the service only while mLocalService is set, and
        // turn both the unbound state and a RemoteException into RESULT_SERVICE_UNATTACHED, so
        // callers see one failure code.
        if (mLocalService != null) {
            try {
                Log.d("testpakage",packageName);
                return mLocalService.UdpSearch(packageName,deviceKey);

            } catch (RemoteException e) {
                // After logging, control falls through to the same -11 return used when unbound.
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUdpSearchDevice(String packageName , String ssid, String password,
                                     String deviceKey){
        if (mLocalService != null) {
            try {
                Log.d("testpakage",packageName);
                return mLocalService.udpSearchDevice(packageName, ssid, password, deviceKey);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localEspSearchDevice(String packageName , String ssid, String password,
                                     String deviceKey){
        if (mLocalService != null) {
            try {
                Log.d("testpakage",packageName);
                return mLocalService.espSearchDevice(packageName, ssid, password, deviceKey);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUdpControlDevice(String packageName, String deviceId,
                                     Map<String,String> properties)
    {
        // Copies the map into a Bundle of strings via toString on each key and value. The Bundle
        // is built even when the service turns out to be unbound.
        Bundle data = new Bundle();
        Iterator iterator = properties.entrySet().iterator();
        String key, value;

        // The size check only skips the loop; an empty map still sends an empty Bundle.
        if (properties.size() > 0){
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                key = entry.getKey().toString();
                value = entry.getValue().toString();
                data.putString(key,value);
            }
        }

        if (mLocalService!=null){
            try {
                return mLocalService.userControlDevice(packageName, deviceId,
                        data);
            } catch (RemoteException e) {
                ITALogger.e("remote excute userControlDevice error", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localTryConnectDevice(String packageName, ArrayList<String> state,
                                      String deviceId)
    {
        Bundle data = new Bundle();
        // The state list travels in the Bundle under the key "state"; the device id is passed
        // separately.
        data.putStringArrayList("state", state);
        if (mLocalService != null) {
            try {
                return mLocalService.connectDeviceByMacroCloudRequest(packageName, data,
                        deviceId);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

	private int localBindDeviceByEasyLink(String packageName, String userId, String ssid, String passWord){
		if (mLocalService != null) {
			try {
				// Sends the user id together with Wi-Fi credentials in one call.
				return mLocalService.bindDeviceByEasiLink(packageName,userId,ssid,passWord);

			} catch (RemoteException e) {
				ITALogger.e("Remote excute register error.", e);
			}
		}

		return RESULT_SERVICE_UNATTACHED;
	}

	private int localGetDeviceIdByEasyLink(String packageName, String ssid, String password){
		if (mLocalService != null) {
			try {
				// Asks the service for a device id from the Wi-Fi credentials; the int it returns
				// is passed back unchanged.
				return mLocalService.getDeviceIdByEasiLink(packageName, ssid, password);

			} catch (RemoteException e) {
				ITALogger.e("Remote excute register error.", e);
			}
		}

		return RESULT_SERVICE_UNATTACHED;
	}

    private int localRegisterUser(String packageName, String userName, String password, String email, String phone) {
        if (mLocalService != null) {
            try {
                // Takes both email and phone in one call, unlike the SMS-based registration.
                return mLocalService.registerUser(packageName, userName, password, email, phone);
            } catch(RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

	private int localRegisterBySMS(String packageName,
			String userzone, String username, String password, String smsCode) {
		if (mLocalService != null) {
			try {
				return mLocalService.registerBySMS(packageName, userzone,
						username, password, smsCode);
			} catch (RemoteException e) {
				ITALogger.e("Remote excute register error.", e);
			}
		}
		return RESULT_SERVICE_UNATTACHED;
	}

    private int localQueryDeviceAddInformation(String packageName, String deviceKey) {

        // Returns -11 without calling the service, whatever the arguments.
        return RESULT_SERVICE_UNATTACHED;
    }

    private int localSetNewPassword(String packageName, String userName, String newpassword) {
        if (mLocalService != null) {
            try {
                return mLocalService.userSetNewPassword(packageName, userName, newpassword);
            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUserLogin(String zone, String username, String password, String token, String uuid, String packageName)
	{
        if (mLocalService != null) {
            try {
                // The binder call takes the package name last, matching this wrapper's own order.
                return mLocalService.userLogin(zone, username, password, token, uuid,
                        packageName);
            } catch (RemoteException e) {
                ITALogger.e("Remote excute login error", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUserLogout(String packageName) {
        if (mLocalService != null) {
            try {
                return mLocalService.userLogout(packageName);
            } catch (RemoteException e) {
                ITALogger.e("Remote excute logout error", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }
	
	private int localBindDevice(String packageName, String deviceId) {
		if (mLocalService != null) {
			try {
				return mLocalService.bindDevice(packageName, deviceId);
			} catch (RemoteException e) {
				ITALogger.e("Remote excute bindDevice error", e);
			}
		}
		return RESULT_SERVICE_UNATTACHED;
	}

    private int localDeviceBindUser(String packageName, String deviceId, String userId){
        if(mLocalService != null){
            try{
                // Binds in the direction from device to user, with both ids explicit.
                return mLocalService.deviceBindUser(packageName, deviceId, userId);
            }catch (RemoteException e){
                ITALogger.e("Remote excute bindDevice error", e);
            }
        }
        return RESULT_SERVICE_UNATTACHED;
    }
	
	private int localUnBindDevice(String packageName, String deviceId) {
		if (mLocalService != null) {
			try {
				return mLocalService.unBindDevice(packageName, deviceId);
			} catch (RemoteException e) {
				ITALogger.e("Remote excute unBindeDevice error", e);
			}
		}
		return RESULT_SERVICE_UNATTACHED;
	}

    private int localDeviceUnBindUser(String packageName, String deviceId, String userId){
        if(mLocalService != null){
            try{
                return mLocalService.deviceUnBindUser(packageName, deviceId, userId);
            }catch (RemoteException e){
                ITALogger.e("Remote excute unBindeDevice error", e);
            }
        }
        return RESULT_SERVICE_UNATTACHED;
    }

	private int localRetakePassword(String packageName, String userName,
			String mail, String phone) {
		if (mLocalService != null) {
			try {
				// Recovery by user name, mail and phone, without a verification code.
				return mLocalService.retakePassword(packageName, userName,
						mail, phone);
			} catch (RemoteException e) {
				ITALogger.e("Remote excute retakePassword error", e);
			}
		}
		return RESULT_SERVICE_UNATTACHED;
	}

	private int localRetakePasswordNew(String packageName, String userzone, String phoneNum,
		String password, String verifyCode) {
		if (mLocalService != null) {
			try {
				return mLocalService.retakePasswordNew(packageName, userzone, phoneNum,
						password, verifyCode);
			} catch (RemoteException e) {
				ITALogger.e("Remote excute retakePassword error", e);
			}
		}
		return RESULT_SERVICE_UNATTACHED;
	}

	private int localModifyPassword(String packageName, String oldPwd,
			String newPwd) {
		if (mLocalService != null) {
			try {
				return mLocalService.modifyPassword(packageName, oldPwd,
						newPwd);
			} catch (RemoteException e) {
				ITALogger.e("Remote excute modifyPassword error", e);
			}
		}
		return RESULT_SERVICE_UNATTACHED;
	}

	private boolean localIsServiceBind() {
		// True only while a binder proxy is held.
		return (mLocalService != null);
	}

	private String localIsUserLogin(String packageName, String userName) {
		if (mLocalService != null) {
            Log.i("ITAMachine","localIsUserLogin");
			try {
				return mLocalService.isUserLogin(packageName, userName);
			} catch (RemoteException e) {
				ITALogger.e("Remote excute isUserLogin error", e);
			}
		}
		// null covers both the unbound state and a remote failure; callers cannot tell them apart
		// from the value alone.
		return null;
	}

	private boolean localIsMacroCloudAvailable(String packageName) {
		if (mLocalService!=null) {
			try {
				return mLocalService.isMacroCloudAvailable(packageName);
			} catch (RemoteException e) {
				ITALogger.e("Remote excute isMacroCloud error", e);
			}
		}
		// false doubles as the result for unbound and for RemoteException.
		return false;		
	}

	private int localHostDeviceBindGuestDevices(String packageName, String hostDeviceId, String guestDeviceId) {
		if (mLocalService!=null) {
			try {
				// Links a guest device to a host device by id; both ids are passed unchanged.
				return mLocalService.hostDeviceBindGuestDevices(packageName, hostDeviceId, guestDeviceId);
			} catch (RemoteException e) {
				ITALogger.e("remote excute HostDeviceBindGuestDevice error ", e);
			}
		}		

		return RESULT_SERVICE_UNATTACHED;
	}

    private int localHostDeviceUnbindGuestDevices(String packageName, String hostDeviceId,
                                                  String guestDeviceId )
    {
        if (mLocalService!=null) {
            try {
                return mLocalService.hostDeviceUnbindGuestDevices(packageName, hostDeviceId, guestDeviceId );
            } catch (RemoteException e) {
                ITALogger.e("remote excute HostDeviceUnbindGuestDevices error ", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }
	
	private int localQueryUserBoundDeviceList(String packageName) {
		if (mLocalService!=null) {
			try {
				return mLocalService.queryUserBoundDeviceList(packageName);
			} catch (RemoteException e) {
				ITALogger.e("remote excute queryUserBoundDeviceList error ", e);
			}
		}		

		return RESULT_SERVICE_UNATTACHED;
	}

    private int localQueryUserConfigurations(String packageName) {
        if(mLocalService != null) {
            try{
                return mLocalService.queryUserConfigurations(packageName);
            } catch (RemoteException e) {
                ITALogger.e("remote excute queryUserConfigurations error ", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localQueryDeviceConfigurations(String packageName, String type , String history,
                                               String direction, String num, String isread){
        if (mLocalService!=null) {
            try {
                return mLocalService.queryDeviceConfigurations(packageName, type , history,
                        direction, num, isread);
            } catch (RemoteException e) {
                // This catch logs only a message; the exception itself is not passed to the
                // logger.
                ITALogger.e("remote excute queryDeviceConfigurations error");
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localQueryDeviceArgumentsHistoryByTime(String packageName, String deviceId, List<String> argsId,
                                                       String historyId, long startTime, long endTime,int direction, int num){
        if (mLocalService!=null) {
            try {
                return mLocalService.queryDeviceArgumentsHistoryByTime(packageName, deviceId, argsId,
                        historyId, startTime, endTime, direction, num);
            } catch (RemoteException e) {
                ITALogger.e("remote excute queryDeviceArgumentsHistoryByTime error ");
            }
        }

        return RESULT_SERVICE_UNATTACHED;

    }

    private int localQueryDeviceArgumentsHistoryById(String packageName, String deviceId, List<String> argsId,
                                                       String historyId, String direction, String number){
        if (mLocalService!=null) {
            try {
                return mLocalService.queryDeviceArgumentsHistoryById(packageName, deviceId, argsId,
                        historyId, direction, number);
            } catch (RemoteException e) {
                ITALogger.e("remote excute queryDeviceArgumentsHistoryById");
            }
        }

        return RESULT_SERVICE_UNATTACHED;

    }

    private int localUpLoadUserConfiguration(String packageName, ITAUserConfig userConfig){
        if (mLocalService != null) {
            try {
                // The config object is sent whole across the binder.
                return mLocalService.upLoadUserConfiguration(packageName, userConfig);
            } catch (RemoteException e) {
                ITALogger.e("remote excute trapUserConfigurations error ", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;

    }

    private int localUpLoadDeviceConfiguration(String packageName, String deviceId, ITADeviceConfig deviceConfig){
        if (mLocalService != null) {
            try {
                return mLocalService.upLoadDeviceConfiguration(packageName, deviceId, deviceConfig);
            } catch (RemoteException e) {
                ITALogger.e("remote excute uploadDeviceConfigurations error", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;

    }

    private int localUploadDeviceArguments(String packageName , Bundle data){
        if (mLocalService != null) {
            try {
                // The Bundle is passed through without inspection.
                return mLocalService.uploadDeviceArguments(packageName, data);
            } catch (RemoteException e) {
                ITALogger.e("remote excute uploadDeviceArguments ", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;

    }

    private int localUserControlDevice(String packageName, String deviceId,
                                       Map<String,String> properties)
	{
        Bundle data = new Bundle();

        // Each key is copied with its value; a null value is stored as a null string entry, not
        // skipped.
        for(String name : properties.keySet()){
            String value = properties.get(name);
            data.putString(name, value);
        }

        if (mLocalService != null) {
            try {

                return mLocalService.userControlDevice(packageName, deviceId , data);
            } catch (RemoteException e) {
                ITALogger.e("remote excute userControlDevice error", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

	private ITADeviceInfo[] localGetUserBoundDeviceListOnITA(String packageName){
		if (mLocalService!=null) {
			try {
				// Synchronous: returns the device array directly, or null when unbound or on
				// error.
				return mLocalService.getUserBoundDeviceList(packageName);
			} catch (RemoteException e) {
				ITALogger.e("remote excute getUserBoundDeviceList", e);
			}
		}
		
		return null;	
	}

	private int localGetUserBoundDeviceConfigurationVersion(String packageName,String deviceId) {
		if (mLocalService!=null) {
			try {
				return mLocalService.getUserBoundDeviceConfigurationVersion(packageName, deviceId);
			} catch (RemoteException e) {
				ITALogger.e("remote excute getUserBoundDeviceConfigurationVersion", e);
			}
		}		
		
		// Falls back to 0 rather than -11, so an unbound service reads the same as version zero.
		return 0;
	}
	private int localGetDeviceBindDeviceList(String packageName,String deviceId) {
		if (mLocalService!=null) {
			try {
				return mLocalService.getDeviceBindDeviceList(packageName, deviceId);
			} catch (RemoteException e) {
				ITALogger.e("remote excute getDeviceBindDeviceList", e);
			}
		}		
		
		return RESULT_SERVICE_UNATTACHED;
	}

	private int localQueryBugCatchAmountByTime(String packageName, String deviceId,String argsId,List<HashMap<String, Date>> times){
		// Flattens the ranges into numbered keys: two ranges give start0, end0, start1 and end1 as
		// epoch milliseconds plus size = 2. Each map needs both "start" and "end" keys, or getTime
		// on null throws.
		Bundle data = new Bundle();

		int i=0;
		for(HashMap<String, Date> map:times){
			data.putLong("start"+i, map.get("start").getTime());
			data.putLong("end"+i,map.get("end").getTime());
			i++;
		}
		data.putInt("size", i);
		
		if (mLocalService != null) {
			try {
				return mLocalService.queryBugCatchAmountByTime(packageName, deviceId, argsId, data);
			} catch (RemoteException e) {
				ITALogger.e("remote excute localQueryBugCatchAmountByTime", e);
			}
		}
		
		return RESULT_SERVICE_UNATTACHED;
	}

	private int localUploadDeviceData(String packageName , Bundle data, String deviceId){
		if (mLocalService!=null) {
			try {
				// This wrapper takes data before deviceId, but the binder call takes deviceId
				// first.
				return mLocalService.uploadDeviceData(packageName, deviceId, data);
			} catch (RemoteException e) {
				ITALogger.e("remote excute getDeviceBindDeviceList", e);
			}
		}		
		
		return RESULT_SERVICE_UNATTACHED;
	}
	private int localQueryAllDeviceConfiguration(String packageName,String deviceId){
		if (mLocalService!=null) {
			try {
				return mLocalService.queryAllDeviceConfiguration(packageName, deviceId);
			} catch (RemoteException e) {
				ITALogger.e("remote excute getDeviceBindDeviceList", e);
			}
		}		
		
		return RESULT_SERVICE_UNATTACHED;
	}

    private int localUniversalCommand(String packageName, int tag, String data){
        if (mLocalService!=null) {
            try {
                return mLocalService.universalCommand(packageName, tag, data);
            } catch (RemoteException e) {
                // From here on several wrappers print the stack trace instead of using ITALogger;
                // the -11 fallback still applies.
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUserBindUser(String packageName, String userId){
        if (mLocalService!=null) {
            try {
                return mLocalService.userBindUser(packageName, userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUserUnBindUser(String packageName, String userId){
        if (mLocalService!=null) {
            try {
                return mLocalService.userUnBindUser(packageName, userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localQueryUserInfoByPhone(String packageName, String zone, String phone,
                                          List<String> list){
        if (mLocalService!=null) {
            try {
                return mLocalService.queryUserInfoByPhone(packageName, zone, phone,
                        list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localVirtualLogin(String packageName, String userId){
        if (mLocalService!=null) {
            try {
                // Logs in as the given user id without credentials in this call.
                return mLocalService.virtualUserLogin(packageName, userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUpdateDevice(String packageName, String deviceId, Map<String,Object> property){
        if (mLocalService!=null) {
            try {
                return mLocalService.upDateDevice(packageName, deviceId, property);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetDeviceProperty(String packageName, String deviceId, List<String> list){
        if (mLocalService!=null) {
            try {
                return mLocalService.getDeviceProperty(packageName, deviceId, list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localSearchUserWithPhoneNum(String packageName, String phoneNum, List<String> list){
        if (mLocalService!=null) {
            try {
                return mLocalService.searchUserWithPhoneNum(packageName, phoneNum, list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUpDateUserInfo(String packageName, Map<String,String> map){
        if (mLocalService!=null) {
            try {
                return mLocalService.upDateUserInfo(packageName, map);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localAddHome(String packageName, String homeName, String homeType, boolean homeDefault){
        if (mLocalService!=null) {
            try {
                return mLocalService.addHome(packageName, homeName, homeType, homeDefault);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localAddArea(String packageName, String areaName, String areaType, String homeId, boolean areaDefault){
        if (mLocalService!=null) {
            try {
                return mLocalService.addArea(packageName, areaName, areaType, homeId, areaDefault);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localAddDevice(String packageName, String deviceId, String homeId, String areaId, String deviceName, String deviceOpen){
        if (mLocalService!=null) {
            try {
                return mLocalService.addDevice(packageName, deviceId, homeId, areaId, deviceName, deviceOpen);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localRemoveHome(String packageName, String homeId){
        if (mLocalService!=null) {
            try {
                return mLocalService.removeHome(packageName, homeId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localRemoveArea(String packageName, String areaId){
        if (mLocalService!=null) {
            try {
                return mLocalService.removeArea(packageName, areaId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localRemoveFamilyMember(String packageName, String userId,String homeId,String areaId){
        if (mLocalService!=null) {
            try {
                return mLocalService.removeFamilyMember(packageName, userId,homeId,areaId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUpdateHome(String packageName, String homeId, String homeName, String homeType, boolean homeDefault){
        if (mLocalService!=null) {
            try {
                return mLocalService.updateHome(packageName, homeId, homeName, homeType,homeDefault);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUpdateArea(String packageName, String areaId, String areaName, String areaType, boolean areaDefault){
        if (mLocalService!=null) {
            try {
                return mLocalService.updateArea(packageName, areaId, areaName, areaType, areaDefault);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetHomeList(String packageName){
        if (mLocalService!=null) {
            try {
                return mLocalService.getHomeList(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetAreaListWithHomeId(String packageName, String homeId){
        if (mLocalService!=null) {
            try {
                return mLocalService.getAreaListWithHomeId(packageName, homeId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetDeviceListWithAreaId(String packageName, String areaId, String homeId){
        if (mLocalService!=null) {
            try {
                return mLocalService.getDeviceListWithAreaId(packageName, areaId, homeId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetFamilyMemberListWithHomeId(String packageName, String homeId){
        if (mLocalService!=null) {
            try {
                return mLocalService.getFamilyMemberListWithHomeId(packageName, homeId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetMessageWithQRCode(String packageName, String qrCode){
        if (mLocalService!=null) {
            try {
                return mLocalService.getMessageWithQRCode(packageName, qrCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetShareCode(String packageName, String type, String value){
        if (mLocalService!=null) {
            try {
                return mLocalService.getShareCode(packageName, type, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localValidateShareCode(String packageName, String shareCode){
        if (mLocalService!=null) {
            try {
                return mLocalService.validateShareCode(packageName, shareCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUpdateFamilyMemberDevice(String packageName, String dstUserId, String deviceId, String deviceHide, String deviceControl){
        if (mLocalService!=null) {
            try {
                return mLocalService.updateFamilyMemberDevice(packageName, dstUserId, deviceId, deviceHide, deviceControl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUpdateBluetoothDeviceProperty(String packageName, String deviceId, JSONArray data){
        if (mLocalService!=null) {
            try {
                // The array is sent in its string form, so the service receives text rather than a
                // JSON object.
                return mLocalService.updateBluetoothDevicePreperty(packageName, deviceId, data.toString());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localVerifyPhoneIsRegistered(String packageName, String zone, String phone){
        if (mLocalService!=null) {
            try {
                return mLocalService.verifyPhoneIsRegistered(packageName, zone, phone);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetDeviceUnfunctionalProperty(String packageName, String deviceId, List<String> property){
        if (mLocalService!=null) {
            try {
                return mLocalService.getDeviceUnfunctionalProperty(packageName, deviceId, property);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetFavoriteDeviceList(String packageName){
        if (mLocalService!=null) {
            try {
                return mLocalService.getFavoriteDeviceList(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUpDataDeviceCustomProperty(String packageName, String deviceId, Bundle bundle){
        if (mLocalService!=null) {
            try {
                return mLocalService.upDataDeviceCustomProperty(packageName, deviceId, bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }
    /**
     * Initializes the SMS SDK with the given key and registers mSMSEventHandler, which routes
     * verification-code results to the stored callback. The return value is always
     * RESULT_SERVICE_UNATTACHED.
     */
    private int localMobRegisterApp(String appKey , String appSecret){
				// SMSSDK is initialised with the application context before the handler is
				// registered, so events can flow once both are done.
				SMSSDK.initSDK(mContext, appKey, appSecret);
				
				SMSSDK.registerEventHandler(mSMSEventHandler);
        return RESULT_SERVICE_UNATTACHED;
    }

		private void localUnRegisterApp(){
			// Removes every handler registered with SMSSDK, not only mSMSEventHandler, and then drops
			// the stored callback.
			SMSSDK.unregisterAllEventHandler();
			removeSMSCodeReceiver();
		}
    
		/**
		 * Anonymous handler created with the machine, so it can reach mSMSCallback through
		 * getSMSReceiver; SMSSDK calls afterEvent with the event type, the result and a payload.
		 */
		private EventHandler mSMSEventHandler=new EventHandler(){
			
			 @Override 
		        public void afterEvent(int event, int result, Object data) {
						// The callback is read when the event arrives, so one replaced or cleared
						// after the request is the one, or none, that gets notified.
						ITAGetVerificationCoadResultCallBack callback =getSMSReceiver();
		        // Any result other than RESULT_COMPLETE counts as failure; events other than
		        // EVENT_GET_VERIFICATION_CODE are ignored in both branches.
		        if (result == SMSSDK.RESULT_COMPLETE) 
		        {
		            //回调完成
		            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
		            {
		            	if (callback != null) {
		            		callback.onSuccess();
						}
		            }
		        }
		        else
		        {
		            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
		            	if (callback != null) {
			            	callback.onFail();
						}
		            }
		        }
		    }
		};
     
    private int localUpLoadHistoryAttachment(String packageName,String deviceId, String historyId, String attachment){
        if (mLocalService != null) {
            try {
                // The package name is logged under the tag testpakage before the call.
                Log.d("testpakage",packageName);
                return mLocalService.upLoadHistoryAttachment(packageName,deviceId,historyId,attachment);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUpLoadReadedDeviceHistory(String packageName, String type, List<String> historyIds){
        if (mLocalService != null) {
            try {
                return mLocalService.upLoadReadedDeviceHistory(packageName, type, historyIds);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localGetDeviceRegisterInfo(String packageName, String deviceMac, String deviceKey){
        if (mLocalService != null) {
            try {
                return mLocalService.getDeviceRegisterInfo(packageName, deviceMac, deviceKey);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private void localConnectDeviceWithMac(String packageName , String deviceMac){
        if (mLocalService != null) {
            try {
                // Returns nothing, so a remote failure is only logged and the caller is not told.
                mLocalService.connectBleDeviceWithMac( packageName, deviceMac);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }
    }

    private void localCloseDeviceWithMac(String packageName , String deviceMac){
        if (mLocalService != null) {
            try {
                // Like the connect wrapper, this has no result; a failure is logged only.
                mLocalService.closeBleDeviceWithMac(packageName, deviceMac);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }
    }

    private int localSendBleDataWithMac(String packageName, String deviceMac, String jsonArray ){
        if (mLocalService != null) {
            try {
                // The JSON text is forwarded unchanged with the MAC that sendBleDataWithMac has
                // normalised.
                return mLocalService.sendBleDataWithMac(packageName, deviceMac, jsonArray);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localUpLoadFeedback(String packageName, String content, String qq){
        if (mLocalService != null) {
            try {
                return mLocalService.upLoadFeedback(packageName, content, qq);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }


    private int localUpLoadDeviceFeedback(String packageName, String deviceId, String content,
                                          String connect ){
        if (mLocalService != null) {
            try {
                return mLocalService.upLoadDeviceFeedback(packageName, deviceId, content,
                        connect);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private int localSubscribeDevice(String packageName, String deviceId, boolean isSubScribe){
        if (mLocalService != null) {
            try {
                return mLocalService.subscribeDeviceInfo(packageName, deviceId, isSubScribe);

            } catch (RemoteException e) {
                ITALogger.e("Remote excute register error.", e);
            }
        }

        return RESULT_SERVICE_UNATTACHED;
    }

    private Map<String,String> localGetUpdateInfo(String packageName){
        if (mLocalService!=null) {
            try {
                // Returns the service's map unchanged; null is the fallback for both unbound and
                // error.
                return mLocalService.getUpdateInfo(packageName);
            } catch (RemoteException e) {
                ITALogger.e("remote excute getUserBoundDeviceList", e);
            }
        }

        return null;
    }

    private void localStartBleScan(String packageName){
        if (mLocalService != null) {
            try {
                // Failures are printed and swallowed; there is no code to report.
                mLocalService.startScan(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Machine initialization.
	 * Setup the logger, the client UUID and the local service, then check the network.
	 */
	private void init(Context context, ITAGlobalExceptionHandler globalHandler, boolean isDebug) {
		Log.i("mReceiver","init");
        // Keeping the application context rather than the caller's avoids holding a short-lived
        // context in the static singleton. It must be set before loadClientUUID and
        // accessToService, which both read it.
        mContext = context.getApplicationContext();
        mGlobalExceptionHandler = globalHandler;

        configLogger();

        loadClientUUID();
        accessToService(isDebug);

        // Only a missing connection is reported; a connected network triggers no callback. The
        // bind has only been requested at this point, so service status arrives later through
        // mServiceConnection.
        if (!isNetworkConnected() && mGlobalExceptionHandler != null) {
            mGlobalExceptionHandler.onNetworkStateChanged(false);
        }
	}

	private void release() {
        // Unbinding happens inside exitFromService before the STOP intent; the crash handler is
        // restored last.
        exitFromService();
        resetLogger();
	}

    // ====================================================================
    // Memory and exception manager
    // ====================================================================

    private void configLogger() {
        // The previous handler is kept so that uncaughtException can pass the crash on and
        // resetLogger can put it back. A second start finds this machine there and keeps the saved one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void resetLogger() {
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false for every throwable, so each crash is logged and then
        // handed to the previous handler when one was saved.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private boolean handleException(Throwable ex) {

        // Logs the throwable and reports it as not handled, leaving the decision to the saved
        // handler.
        ITALogger.e("Deadly exception.", ex);
        return false;
    }

    // ====================================================================
    // Local service manager
    // ====================================================================

	private void accessToService(boolean isDebug) {
        String authority = getApplicationAuthorizationCode(mContext);
        // A null or empty authority from the manifest reports onAuthorityVerify(false) and skips
        // both start and bind, leaving mLocalService null until a later start.
        if (TextUtils.isEmpty(authority)) {
            if (mGlobalExceptionHandler != null) {
                mGlobalExceptionHandler.onAuthorityVerify(false);
            }
            
            ITALogger.e("Not find a vailid authority of this application.");
        } else {
            // start service
            Intent localServiceIntent = new Intent(mContext, ITACloudLocalService.class);
            // The START intent carries authority, package name and debug flag. startService keeps
            // the service running apart from the binding, and the same intent is then used to
            // bind.
            localServiceIntent.setAction("com.elsatix.cloud.network.action.START");
            localServiceIntent.putExtra("authority", authority);
			localServiceIntent.putExtra("packagename",mContext.getPackageName());
            localServiceIntent.putExtra(START_MODE, isDebug);
            mContext.startService(localServiceIntent);

            // bind service
            if (!mContext.bindService(localServiceIntent, mServiceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT)) {
                // bindService returning false means no connection will be delivered, so failure is
                // reported at once. BIND_AUTO_CREATE creates the service if needed, and
                // BIND_ABOVE_CLIENT with BIND_IMPORTANT raise its priority relative to this app.
                if (mGlobalExceptionHandler != null) {
                    mGlobalExceptionHandler.onLocalServiceStart(false);
                }

                ITALogger.e("Cannot bind to local service, may not started.");
            }
        }
    }

	/**
	 * Owns the lifecycle of mLocalService: set on connect, cleared on unexpected disconnect.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes every wrapper return its unbound fallback until
            // onServiceConnected runs again.
            mLocalService = null;
            ITALogger.w(name + " disconnect with service unexpectedly.");
            if (mGlobalExceptionHandler != null) {
                mGlobalExceptionHandler.onLocalServiceStart(false);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface yields a proxy for a remote binder, or the local object when the service
            // runs in the same process.
            mLocalService = IITACloudLocalInterface.Stub.asInterface(service);
            try {
				// mRemoteCallback is registered before the service is reported as started, so it
				// is known to the service by the time callers react to onLocalServiceStart(true).
				mLocalService.registerClientMachineCallback(mRemoteCallback);
                if(mGlobalExceptionHandler != null){
                    mGlobalExceptionHandler.onLocalServiceStart(true);
                }
                // Only a positive authority check is reported from here; a negative one sends no
                // onAuthorityVerify call.
                if (mLocalService.isAuthority(mContext.getPackageName())) {
                    if(mGlobalExceptionHandler != null) {
                        mGlobalExceptionHandler.onAuthorityVerify(true);
                    }
                }

            } catch (RemoteException e) {
                // If registration or the authority check throws, mLocalService stays set and no
                // later status callback in this method runs.
                ITALogger.e("Register remote callback error.", e);
            }

            ITALogger.i(name + " bind to remote service." + mLocalService.toString());
        }
    };

    /**
     * Single callback object used for registration on connect, unregistration on unbind and each
     * registerCallback by request code; it is given this machine.
     */
    private final ITACloudLocalServiceCallback mRemoteCallback = new ITACloudLocalServiceCallback(this);

	private void startAlarm(){


		String authority = getApplicationAuthorizationCode(mContext);
		Intent intent = new Intent(mContext, ITACloudLocalService.class);
		intent.setAction("com.elsatix.cloud.network.action.RESTART");
		intent.putExtra("authority", authority);
		intent.putExtra("packagename",mContext.getPackageName());

		// Request code 0 with no flags. cancleAlarmManager builds an intent with the same
		// component and action, so PendingIntent matching, which ignores extras, finds this one.
		PendingIntent sender = PendingIntent.getService(mContext, 0, intent, 0);
		long firstTime = SystemClock.elapsedRealtime();  
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);  
		// Repeating wake-up alarm on the elapsed-realtime clock: it first fires 5,000 ms from now,
		// then every 30,000 ms, each time sending the RESTART intent to the service.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime+5*1000, 30*1000, sender);
	}

	public void cancleAlarmManager(){

		String authority = getApplicationAuthorizationCode(mContext);
		Intent intent = new Intent(mContext, ITACloudLocalService.class);
		intent.setAction("com.elsatix.cloud.network.action.RESTART");
		intent.putExtra("authority", authority);
		intent.putExtra("packagename",mContext.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Cancels any alarm whose PendingIntent matches the RESTART intent built above.
		alarm.cancel(pendingIntent);
    }

    private String getApplicationAuthorizationCode(Context context) {
        try {
            // Reads the ITAAppAuthority string from application meta-data. The result is null when
            // there is no meta-data block, no such key, or the package lookup fails.
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appinfo.metaData != null) {
                return appinfo.metaData.getString("ITAAppAuthority");
            }
        } catch (PackageManager.NameNotFoundException e) {
            ITALogger.w("Application authorization code not found: Invalid context");
			return null;
        }
        return null;
    }

    private ITACloudLocalServiceCallback getCallback(){
        return mRemoteCallback;
    }

    private void exitFromService() {
        // Unbinding first lets unregisterClientMachineCallback run while the proxy still exists;
        // the STOP intent with the package name then goes through startService.
        unbindToService();

        Intent exitServiceIntent = new Intent(mContext, ITACloudLocalService.class);
		exitServiceIntent.setAction("com.elsatix.cloud.network.action.STOP");
		exitServiceIntent.putExtra("packagename",mContext.getPackageName());
        mContext.startService(exitServiceIntent);
    }

    private void unbindToService() {
        // Guarded by mLocalService, so a second call, or one after the service disconnected, does
        // nothing. A RemoteException on unregister is logged, and unbinding still happens.
        if (mLocalService != null) {
            try {
                mLocalService.unregisterClientMachineCallback(mRemoteCallback);
            } catch (RemoteException e) {
                ITALogger.e("Unregister remote callback error.", e);
            }

            mContext.unbindService(mServiceConnection);
            mLocalService = null;
            ITALogger.i(mContext.getPackageName() + " unbind to remote service.");
        }
    }

    // ====================================================================
    // Network manager
    // ====================================================================

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Connected only when an active network exists and reports both available and connected;
		// no active network gives false.
		return ni != null && ni.isAvailable() && ni.isConnected();
	}

	// ====================================================================
    // UUID manager
    // ====================================================================

	private void loadClientUUID() {
        // Reads telephony identifiers, so the app needs the phone-state permission that
        // TelephonyManager requires for them.
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Prefixing with "" turns a null identifier into the text "null", so hashCode is never
        // called on null.
        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();
        final String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final String packageName = mContext.getPackageName();
        
        // The package-name hash is shifted into the upper half of the most significant long and
        // OR-ed with the Android ID hash. The device id and SIM serial hashes form the least
        // significant long the same way, so the same inputs always yield the same UUID.
        mUUID = new UUID((long) packageName.hashCode() << 32 | androidId.hashCode(),
        			(long) tmDevice.hashCode() << 32 | tmSerial.hashCode());
        
        ITALogger.debug("UUID: " + mUUID.toString());
    }
}
