/*
 * Runs as an Android bound service that relays client apps' requests to a cloud server over one
 * TCP connection, and reaches nearby devices over UDP, EasyLink, ESPTouch and BLE. Most binder
 * calls check the caller's package and authorization, build a JSON command with a request tag,
 * take a serial from channel "0000" and pass it to sendCommandByMacroCloud, which packs it, sends
 * it and schedules a ten-second TimeoutTask. Socket callbacks hand incoming frames to
 * dispatchCommand, which unpacks them and queues them on DispatchHandler; dispatchReceivedCommand
 * cancels the timeout, and dispatchReplyCommand picks a solve method by tag. Each solve method
 * pairs the answer with its sent command by serial, parses the JSON and reports through
 * notifyRemoteCallback to every registered client. mAppInfo, mChannelMap, mKeyCache and the
 * connection fields are shared by all these paths, and cloud requests work only after the TCP link
 * is up and the app has been authorized.
 */
package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.mxchip.jmdns.JmdnsAPI;
import com.mxchip.jmdns.JmdnsListener;
import com.elsatix.cloud.easylink.EasyLinkAPI;
import com.elsatix.cloud.easylink.EasyLinkPlus;
import com.elsatix.cloud.easylink.EasyLinkWifiManager;
import com.elsatix.cloud.espressif.esptouch.EsptouchTask;
import com.elsatix.cloud.espressif.esptouch.IEsptouchListener;
import com.elsatix.cloud.espressif.esptouch.IEsptouchResult;
import com.elsatix.cloud.espressif.esptouch.IEsptouchTask;
import com.elsatix.cloud.espressif.esptouch.demo_activity.EspWifiAdminSimple;
import com.elsatix.cloud.framework.ble.BLEService;
import com.elsatix.cloud.framework.ble.BleControlRequestCallback;
import com.elsatix.cloud.framework.ble.BleDeviceStateCallback;
import com.elsatix.cloud.framework.ble.BleScanCallback;
import com.elsatix.cloud.framework.obj.DataFrame;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITADeviceConfig;
import com.elsatix.cloud.framework.obj.ITADeviceInfo;
import com.elsatix.cloud.framework.obj.ITAResult;
import com.elsatix.cloud.framework.obj.ITAUserConfig;
import com.elsatix.cloud.framework.obj.ITAUserInfo;
import com.elsatix.cloud.framework.protocol.ITABLEChannelInfo;
import com.elsatix.cloud.framework.protocol.ITAChannelInfo;
import com.elsatix.cloud.framework.protocol.ITACommandHolder;
import com.elsatix.cloud.framework.protocol.ITADataFrameFactory;
import com.elsatix.cloud.framework.protocol.ITAKeyCache;
import com.elsatix.cloud.framework.util.DataUtil;
import com.elsatix.cloud.framework.util.ITALogger;
import com.elsatix.cloud.framework.util.ITAUtilities;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Description: 本地服务，跟UDP或TCP长连接，用于数据交互
 */
public class ITACloudLocalService extends Service {

    /**
     * Intent actions read by onStartCommand. START authorizes the calling app and opens the cloud
     * connection if needed, STOP ends the service, and RESTART refreshes the stored package name
     * and authority without touching any connection. START_MODE names the boolean extra that turns
     * debug mode on for that intent.
     */
    public static final String ACTION_START = "com.elsatix.cloud.network.action.START";
    public static final String ACTION_STOP = "com.elsatix.cloud.network.action.STOP";
    public static final String ACTION_RESTART = "com.elsatix.cloud.network.action.RESTART";
    public static final String START_MODE = "start_mode";

    /* Max reconnection tries */
    private static final int MAX_TCP_RECONNECT_TIMES = 10;
    private static final String CHANNEL_COMMON = "0000";
    private static final String CHANNEL_MACRO_CLOUD = "0000";

    /**
     * Shared formatter for the start and end times of the history and bug-count queries. The
     * pattern carries no zone suffix and SimpleDateFormat formats in the device's default time
     * zone, so the server receives local wall-clock time built from the caller's epoch
     * milliseconds.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * Serial passed with every EVENT_UDP_FOUND callback, whether a device answered or a timeout
     * fired. The ESPTouch, EasyLink and direct UDP search starters each overwrite it with a fresh
     * channel serial and return that value, so a client matches the later callback to its call.
     * Being static, it holds the serial of the last search started anywhere in the process, and a
     * second search started before the first ends replaces it.
     */
    private static int udpSerial = 0;
    /**
     * Thread started by startDaemon. It is static, so the null and isAlive test in startDaemon
     * looks at a thread started by any instance of this service in the process.
     */
    private static Thread mThread;
    private IEsptouchTask mEsptouchTask;
    private ESPTouchThread mEsptouchThread;
    private JmdnsAPI mdnsApi;
    private EasyLinkAPI easyLinkAPI;
    private EasyLinkPlus easyLinkPlus;
    /**
     * Device key sent in each UDP search frame by mSendDeviceByUdp. The ESPTouch and EasyLink
     * starters set it before the resend loop is posted, so the loop always reads the key of the
     * latest search.
     */
    private String searchDeviceKey;
    /**
     * Authority string from the last START or RESTART intent. It is kept so mReceiver and
     * solveAnotherLogin can rebuild the app info with doAppAuthorization after the connection has
     * been torn down.
     */
    private String authority;
    /**
     * TCP link to the cloud server. It is null until initConnection runs and again after
     * solveAnotherLogin, stopTcpReconnectTrial or releaseConnections, so code that uses it tests
     * for null first; sendCommandByMacroCloud also checks that it is connected.
     */
    private ITASocketConnection mTcpSocketConnection;
    /**
     * UDP link toward local devices. The search starters create it on demand, aimed at
     * deviceHost() on port 8091, and the found handlers, the timeouts and the end of
     * mSendDeviceByUdp destroy and null it.
     */
    private ITASocketConnection mUdpSocketConnection;
    /**
     * One-shot search connection opened by startEasyLinkByIp. Its listener destroys and nulls it
     * after its first finished send, and easylinkTimeout and espTimeout destroy it if it is still
     * open.
     */
    private ITASocketConnection mSearchSocketConnection;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    /**
     * True while the cloud link is usable. It is written only by setMacroCloudEnabled, which
     * onConnected reaches through establishMacroCloudConnection and the error and disconnect
     * callbacks call with false. checkApplicationAuthorized refuses every caller while it is
     * false, and registerClientMachineCallback pushes its current value to each new client.
     */
    private boolean mMacroCloudAvailable;
    // TCP Retry
    private int mTcpReconnectTryTimes;
    /**
     * Handler created in onCreate on the main thread. Received frames, queued sends, timeouts,
     * reconnect retries and search loops all run through it, so they never run at the same time as
     * each other. releaseConnections removes everything pending and sets it to null.
     */
    private DispatchHandler mDispatcher;
    /**
     * Cloud host used by cloudHost() when the moln.cloud.host system property is absent.
     * onStartCommand and rescueMacroCloudWhenErrorOccurred replace it with a debug host when their
     * debug flag is set; neither sets it back.
     */
    private String HOST = TCP_HOST;
    // Miscellaneous
    private ITAAppInfo mAppInfo;
    /**
     * Package name of the app that started the service. startDaemon checks for its ":protect"
     * process, tryAutoLogin sends it as app_name, and mReceiver and solveAnotherLogin pass it to
     * doAppAuthorization.
     */
    private String packageName;
    // Remote callbacks
    private RemoteCallbackList<IITACloudLocalServiceCallback> mRemoteCallbacks = new RemoteCallbackList<>();
    // Core class/classes
    private final ITAKeyCache mKeyCache = new ITAKeyCache();
    /**
     * Packs outgoing and unpacks incoming frames with the keys held in mKeyCache. Because both
     * share the cache, the secret that solveMacroCloudSecurityAnswer stores under
     * "cloudStubAddress" applies to every later frame packed with that address.
     */
    private final ITADataFrameFactory mDataPacketizer = new ITADataFrameFactory(mKeyCache);
    // Remembering map.
    // key: channel id
    private ArrayMap<String, ITAChannelInfo> mChannelMap = new ArrayMap<>();
    /**
     * True while the local UDP path is up. sendBroadcastCommandByMicroCloud and
     * sendSearchBroadcastCommandByMicroCloud drop their command silently while it is false. The
     * UDP and search listeners write it, and the TCP listener sets it true on connect and false on
     * error.
     */
    boolean isMicroCloudAvailable;
    /**
     * Key of the debug flag in the "start_mode" preferences file, read by
     * rescueMacroCloudWhenErrorOccurred before each reconnect attempt.
     */
    private String DEBUG = "debug";
    private String Process_Name = "com.elsatix.smartlife:protect";
    /**
     * Debug flag taken from the START_MODE extra or from the "start_mode" preferences. It is
     * passed to every connect call on the TCP, UDP and search connections.
     */
    private boolean isDebug=false;

    /**
     * Set true by solveUdpFoundAnswer so mSendDeviceByUdp stops resending once a device id has
     * arrived. startEspAndSendUdp and startEasyLinkAndSendUdp reset it to false for each new
     * search.
     */
    private boolean isReceiveDeviceId = false;
    /**
     * Set by sendUdptoSearchDevice. From then on dispatchReplyCommand sends answers tagged 28944
     * to solveUdpFoundAnswers instead of solveUdpFoundAnswer; nothing in this class sets it back
     * to false.
     */
    private boolean isDeviceConnect = false;
    /**
     * Fields of the data object from successful authorization answers, stored as strings.
     * getUpdateInfo returns this map to authorized clients; a key present in a later answer
     * replaces the earlier value, and keys from earlier answers stay.
     */
    private Map<String, String> updateInfo = new HashMap<>();

    /**
     * 设备发现计划，每4秒执行一次UDP搜索，最多5次
     */
    private final Runnable mScheduleDeviceFinding = new Runnable() {
        // Counts searches in the current round. Runs with count below five search and repost; the
        // sixth run resets it to zero and does not repost, which ends the round and lets a later
        // post start a fresh one.
        private int count = 0;

        @Override
        public void run() {
            if (count < 5) {
                count++;
                StartUdpSearch(mAppInfo.getPackageName());
                Log.d("testpakage", mAppInfo.getPackageName());
                // Reposting itself 4 s later keeps the round going. Example: posted at 0 s, it
                // searches at 0, 4, 8, 12 and 16 s, and the run at 20 s resets the count.
                mDispatcher.postDelayed(mScheduleDeviceFinding, 4000);
            } else {
                count = 0;
            }
        }
    };


    IntentFilter mFilter;


    /**
     * Callbacks of the UDP device connection. Connect and disconnect set isMicroCloudAvailable, an
     * error drops the link and reconnects it to deviceHost() on port 8091, and each received frame
     * goes through dispatchCommand like a cloud frame.
     */
    private final ITASocketConnection.Callback mUdpConnectionListener = new ITASocketConnection.Callback() {
        @Override
        public void onConnected() {
            isMicroCloudAvailable = true;
        }

        @Override
        public void onDisconnected() {
            isMicroCloudAvailable = false;
        }

        @Override
        public void onError(int errorCode) {
            isMicroCloudAvailable = false;
            // The reconnect is skipped when a search handler or timeout has already destroyed and
            // nulled the connection.
            if (null != mUdpSocketConnection) {
                mUdpSocketConnection.disconnect();
                mUdpSocketConnection.connect(deviceHost(), 8091, isDebug);
            }

        }

        @Override
        public void onSendFinished() {

        }

        @Override
        public void onReceived(Bundle command) {
            dispatchCommand(command);
        }

        @Override
        public void onHeartBeating(ITASocketConnection.ITAHeartbeatWrapper wrapper) {
        }

        // When heartbeats stop for a channel, the key cached for that channel id is released and
        // network type 1 is marked unavailable on the channel info.
        @Override
        public void onHeartStopped(ITASocketConnection.ITAHeartbeatWrapper wrapper) {
            String deviceId = wrapper.mChannelId;
            ITAChannelInfo config = getChannelInfo(deviceId);
            mKeyCache.release(config.getId());
            if (config.updateNetworkType(1, false)) {
                Bundle data = new Bundle();
                data.putString("deviceId", deviceId);
            }
        }
    };
    /**
     * Callbacks of the search connection opened by startEasyLinkByIp. An error reconnects the UDP
     * device connection rather than this one, received frames go through dispatchCommand, and a
     * finished send destroys this connection.
     */
    private final ITASocketConnection.Callback mSearchConnectionListener = new ITASocketConnection.Callback() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
            isMicroCloudAvailable = false;
        }

        @Override
        public void onError(int errorCode) {
            isMicroCloudAvailable = false;
            if (null != mUdpSocketConnection) {
                mUdpSocketConnection.disconnect();
                mUdpSocketConnection.connect(deviceHost(), 8091, isDebug);
            }

        }

        @Override
        public void onSendFinished() {
            // Destroying and nulling here makes each search connection carry a single send;
            // startEasyLinkByIp opens a new one on every call.
            mSearchSocketConnection.destroy();
            mSearchSocketConnection = null;
        }

        @Override
        public void onReceived(Bundle command) {
            dispatchCommand(command);
        }

        @Override
        public void onHeartBeating(ITASocketConnection.ITAHeartbeatWrapper wrapper) {
        }

        @Override
        public void onHeartStopped(ITASocketConnection.ITAHeartbeatWrapper wrapper) {
            String deviceId = wrapper.mChannelId;
            ITAChannelInfo config = getChannelInfo(deviceId);
            mKeyCache.release(config.getId());
            if (config.updateNetworkType(1, false)) {
                Bundle data = new Bundle();
                data.putString("deviceId", deviceId);
            }
        }
    };

    /**
     * Callback kinds passed to notifyRemoteCallback, which maps each one to a single client
     * callback method. They are internal to this class and are not the tags carried in frames; for
     * example, EVENT_USER_LOGIN is 4 while the login request uses tag 260.
     */
    private static final int EVENT_TIMEOUT = -1;
    private static final int EVENT_CONNECTIVITY_CHANGED = 0;
    private static final int EVENT_MACROCLOUD_CHANGED = 1;
    private static final int EVENT_APP_AUTHORITY_ERROR = 2;
    private static final int EVENT_USER_REGISTER = 3;
    private static final int EVENT_USER_LOGIN = 4;
    private static final int EVENT_MODIFY_PASSWORD = 5;
    private static final int EVENT_RETAKEN_PASSWORD = 6;
    private static final int EVENT_USER_BIND_DEVICE = 7;
    private static final int EVENT_USER_UNBIND_DEVICE = 8;
    private static final int EVENT_DEVICE_BIND_DEVICE = 9;
    private static final int EVENT_DEVICE_UNBIND_DEVICE = 10;
    private static final int EVENT_UPLOAD_USER_CONFIG = 11;
    private static final int EVENT_QUERY_USER_CONFIG = 12;
    private static final int EVENT_UPLOAD_DEVICE_CONFIG = 13;
    private static final int EVENT_QUERY_DEVICE_CONFIG = 14;
    private static final int EVENT_USER_CONTROL_DEVICE = 15;
    private static final int EVENT_DEVICE_BOUND_DEVICE_LIST = 16;
    private static final int EVENT_QUERY_DEVICE_HISTORY = 17;
    private static final int EVENT_RECEIVE_PUSH_MESSAGE = 18;
    private static final int EVENT_UDP_FOUND = 19;
    private static final int EVENT_CONNECT_DEVICE = 20;
    private static final int EVENT_ANOTHER_LOGIN = 21;
    private static final int EVENT_QUERY_BOUND_DEVICE_LIST = 22;
    private static final int EVENT_QUERY_BUGCATCH_AMOUNT = 23;
    private static final int EVENT_UPLOAD_DEVICE_DATA = 24;
    private static final int EVENT_QUERY_ALL_DEVICE_CONFIGURATION = 25;
    private static final int EVENT_USER_BIND_DEVICE_EASYLINK = 26;
    private static final int EVENT_USER_UNIVERSAL_COMMAND = 27;
    private static final int EVENT_USER_BIND_USER = 28;
    private static final int EVENT_QUERY_USER_INFO_BY_PHONE = 29;
    private static final int EVENT_USER_UN_BIND_USER = 30;
    private static final int EVENT_APP_AUTHORITY_SUCCESS = 31;
    private static final int EVENT_SET_NEW_PASSWORD = 32;
    private static final int EVENT_USER_LOGOUT = 34;
    private static final int EVENT_VIRTUAL_USER_LOGIN = 35;
    private static final int EVENT_GET_DEVICE_PROPERTY = 36;
    private static final int EVENT_SEARCH_USER_WITH_PHONENUM = 37;
    private static final int EVENT_UPDATE_DEVICE = 38;
    private static final int EVENT_UPDATE_USERINFO = 39;
    private static final int EVENT_ADD_HOME = 40;
    private static final int EVENT_ADD_AREA = 41;
    private static final int EVENT_ADD_DEVICE = 42;
    private static final int EVENT_REMOVE_HOME = 43;
    private static final int EVENT_REMOVE_AREA = 44;
    private static final int EVENT_REMOVE_FAMILY_MEMBER = 45;
    private static final int EVENT_UPDATE_HOME = 46;
    private static final int EVENT_UPDATE_AREA = 47;
    private static final int EVENT_GET_HOME_LIST = 48;
    private static final int EVENT_GET_AREA_LIST_WITH_HOMEID = 49;
    private static final int EVENT_GET_DEVICE_LIST_WITH_AREAID = 50;
    private static final int EVENT_GET_MESSAGE_WITH_QR = 51;
    private static final int EVENT_GET_SHARE_CODE = 52;
    private static final int EVENT_UPDATE_FAMILY_MEMBER_DEVICE = 53;
    private static final int EVENT_VALIDATE_SHARE_CODE = 54;
    private static final int EVENT_GET_LIST = 55;
    private static final int EVENT_UPDATE_BLUETOOTH_DEVICE_PROPERTY = 56;
    private static final int EVENT_VERIFY_PHONE_IS_REGISTERED = 57;
    private static final int EVENT_SET_HISTORY_ATTACHMENT = 58;
    private static final int EVENT_GET_UN_FUNCTION_PROPERTY = 59;
    private static final int EVENT_GET_DEVICE_CUSTOM_PROPERTY = 60;
    private static final int EVENT_UPLOAD_READED_DEVICE_HISTORY = 61;
    private static final int EVENT_UPLOAD_FEEDBACK = 62;
    private static final int EVENT_UPLOAD_DEVICE_FEEDBACK = 63;
    private static final int EVENT_SCAN_BLE_DEVICE = 64;
    private static final int EVENT_GET_DEVICE_REGISTER_INFO = 65;
    private static final int EVENT_BLE_DEVICE_STATE = 66;
    private static final int EVENT_BLE_CONTROL_DEVICE = 67;
    private static final int EVENT_SUBSCRIBE_DEVICE = 68;
    private static final int EVENT_NOTIFY_DEVICE = 69;

    private static final String DEBUG_HOST = "develop.cloud-service.example";
    private static final String TCP_HOST   = "cloud-service.example";

    /**
     * Main-thread handler that runs received frames and queued sends one after another. It holds
     * the service strongly; releaseConnections removes its pending messages and drops the
     * service's reference to it in onDestroy.
     */
    private static class DispatchHandler extends Handler {
        /**
         * Message codes. RECEIVED carries an unpacked Bundle for dispatchReceivedCommand, and
         * SENDING carries a Bundle whose "command" parcelable goes to sendCommand. TIMEOUT has no
         * case in handleMessage, so a message with that code does nothing.
         */
        final static int MSG_DISPATCH_RECEIVED = 0x11;
        final static int MSG_DISPATCH_SENDING = 0x12;
        final static int MSG_DISPATCH_TIMEOUT = 0x13;

        final ITACloudLocalService mRef;

        DispatchHandler(ITACloudLocalService ref) {
            mRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            // mRef is set once in the constructor, so this test only matters for a handler built
            // with a null service.
            if (null != mRef) {
                switch (msg.what) {
                    case MSG_DISPATCH_RECEIVED:
                        mRef.dispatchReceivedCommand((Bundle) msg.obj);
                        break;
                    case MSG_DISPATCH_SENDING:
                        mRef.sendCommand((Bundle) msg.obj);
                        break;
                }
            }
        }
    }

	/**
	 * Binder for client apps. Each call checks the caller's package and forwards the request;
	 * -5 means the package is not authorized, -6 means no user is logged in.
	 */
	private final IITACloudLocalInterface.Stub mBinder = new IITACloudLocalInterface.Stub() {
        // A null callback is ignored; RemoteCallbackList.unregister just returns false for a
        // callback that was never registered.
        @Override
        public void unregisterClientMachineCallback(
                IITACloudLocalServiceCallback callback) throws RemoteException {
            if (callback != null) {
                mRemoteCallbacks.unregister(callback);
            }
        }

        // Registers the client and immediately pushes the current cloud state, so a client that
        // binds after the link came up still learns that it is up.
        @Override
        public void registerClientMachineCallback(
                IITACloudLocalServiceCallback callback) throws RemoteException {
            if (callback != null) {
                mRemoteCallbacks.register(callback);
                callback.onMacroCloudStateChanged(mMacroCloudAvailable);
            }
        }

        // Direct UDP search for the device with key udpContent. The returned serial is the one the
        // later EVENT_UDP_FOUND callback carries, both for an answer and for the five-second
        // timeout. -5 means the caller is not the authorized package.
        @Override
		public int UdpSearch(String packageName,String udpContent) throws RemoteException {
			if(checkApplicationAuthorized(packageName)){
				return sendUdptoSearchDevice(udpContent);
			}else{
				return -5;
			}
		}

		// Starts EasyLink with userId as the extra parameter passed to the device. The return
		// value is the fixed 100, which is also the serial solveBindDeviceByEasyLink reports with,
		// so clients match the two by that number.
		@Override
		public int bindDeviceByEasiLink(String packageName, String userId, String ssid, String password) throws RemoteException{
			if(checkApplicationAuthorized(packageName)){
				return startEasyLink(userId, password, ssid);
			}else{
				return -5;
			}
		}

        // EasyLink that passes the phone's current IP to the device and opens a one-shot search
        // connection. startEasyLinkByIp takes the password before the SSID, which is the order
        // used here; the returned value is the search serial.
        @Override
        public int getDeviceIdByEasiLink(String packageName, String ssid, String password) throws RemoteException {
            if(checkApplicationAuthorized(packageName)){
                return startEasyLinkByIp( password,ssid);
            }else{
                return -5;
            }
        }

        // Ignores packageName and reports only whether the app info has been authorized by the
        // server; with no app info yet it reports false.
        @Override
		public boolean isAuthority(String packageName) throws RemoteException {
			return mAppInfo != null ? mAppInfo.isAuthorityEnabled() : false;
		}

		// EasyLink Wi-Fi setup followed by repeated UDP searches for deviceKey. Returns the search
		// serial that the EVENT_UDP_FOUND callback will carry, or -5.
		@Override
		public int udpSearchDevice(String packageName,String ssid, String password, String deviceKey) throws RemoteException {
			if(checkApplicationAuthorized(packageName)){
				return startEasyLinkAndSendUdp(ssid, password, deviceKey);
			}else{
				return -5;
			}
		}

        // ESPTouch Wi-Fi setup followed by UDP searches for deviceID once the device joins.
        // Returns the search serial, or -5.
        @Override
        public int espSearchDevice(String packageName, String ssid, String pw, String deviceID) throws RemoteException {
            if(checkApplicationAuthorized(packageName)){
                return startEspAndSendUdp(ssid, pw, deviceID);
            }else{
                return -5;
            }
        }

		// Returns the request serial, -3 when the password or phone fails
		// checkRegisterArgumentLegal, -4 on a JSON error, or -5 for an unauthorized caller.
		@Override
		public int registerUser(String packageName,String userName, String pwd, String userMail, String userPhone) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserRegisterRequest(userName, pwd, userMail, userPhone);
			}else{
				return -5;
			}
		}

        // Registration with an SMS code. Returns -3 when the password is empty or longer than 40
        // characters after trimming or the code is empty.
        @Override
        public int registerBySMS(String packageName, String areaNum, String userName, String pwd, String smsCode) throws RemoteException {
            if(checkApplicationAuthorized(packageName)){
                return sendUserRegisterBySMSRequest( areaNum, userName, pwd, smsCode);
            }else{
                return -5;
            }
        }

        // Here packageName comes last. It must match the authorized package and is also sent to
        // the server as app_name in the login request.
        @Override
		public int userLogin(String zone, String username, String pwd, String token, String uuid,String packageName)  {
			if(checkApplicationAuthorized(packageName)){
				return sendUserLoginRequest(zone, username, pwd, token, uuid,packageName);
			}else{
				return -5;
			}
		}

		// Needs authorization but not a logged-in user; the logout request carries whatever user
		// id mAppInfo holds as its reply field.
		@Override
		public int userLogout(String packageName) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserLogoutRequest();
			}else{
				return -5;
			}
		}

		// -6 when no user is logged in, so a bind request never goes out without the logged-in
		// user's id in it.
		@Override
		public int bindDevice(String packageName,String deviceId) throws RemoteException {
			if(checkApplicationAuthorized(packageName)){
				boolean isLogin = mAppInfo.isUserLogin();
				if(isLogin){
					return sendBindDeviceRequest(deviceId);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
		}

		// Same -5 and -6 checks as bindDevice; the unbind request names the logged-in user.
		@Override
		public int unBindDevice(String packageName,String deviceId) throws RemoteException {
			if(checkApplicationAuthorized(packageName)){
				boolean isLogin = mAppInfo.isUserLogin();
				if(isLogin){
					return sendUnbindDeviceRequest(deviceId);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
		}

		// The three strings are sent unhashed to sendRetakePasswordRequest, in this order, as its
		// first three parameters.
		@Override
		public int retakePassword(String packageName,String email, String oldPassword, String newPassword) {
			if(checkApplicationAuthorized(packageName)){
				return sendRetakePasswordRequest(email, oldPassword, newPassword);
			}else{
				return -5;
			}
		}

        // SMS password reset; the new password is trimmed and hashed before it is sent, and the
        // zone defaults to "86".
        @Override
        public int retakePasswordNew(String packageName, String areaNum, String userName, String newPassword,
                                     String randomCode) throws RemoteException {
            if(checkApplicationAuthorized(packageName)){
                return sendRetakePasswordWithSMSRequest(areaNum, userName, newPassword, randomCode);
            }else{
                return -5;
            }
        }

        // Both passwords are trimmed and hashed by sendModifyPassword; -6 without a logged-in
        // user.
        @Override
		public int modifyPassword(String packageName,String oldPWD, String newPWD) {
			if(checkApplicationAuthorized(packageName)){
				boolean isLogin = mAppInfo.isUserLogin();
				if(isLogin){
					return sendModifyPassword(oldPWD, newPWD);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
		}

		// Returns the logged-in user's id, or null when nobody is logged in. It checks neither
		// packageName nor userType and expects mAppInfo to exist, which a START or RESTART intent
		// provides.
		@Override
		public  String isUserLogin(String packageName,String userType) {
			Log.i("ITAService", "isUserLogin");

			return mAppInfo.isUserLogin() ? mAppInfo.getUserId() : null;
		}

        // Returns the result of the authorization check, which also requires the cloud link. When
        // the link is up but the app is not yet authorized, calling it sends an authorization
        // request as a side effect and returns false.
        @Override
        public boolean isMacroCloudAvailable(String packageName) throws RemoteException {
            return checkApplicationAuthorized(packageName);
        }

        // guestDeviceIds is sent as one string, the second element of the device_id array, after
        // hostDeviceId.
        @Override
		public int hostDeviceBindGuestDevices(String packageName,String hostDeviceId, String guestDeviceIds) {
			if(checkApplicationAuthorized(packageName)){
				return sendHostDeviceBindGuestDeviceRequest(hostDeviceId, guestDeviceIds);
			}else{
				return -5;
			}
		}

		@Override
		public int hostDeviceUnbindGuestDevices(String packageName,String hostDeviceId, String guestDeviceIds) {
			if(checkApplicationAuthorized(packageName)){
				return sendHostDeviceUnbindGuestDeviceRequest(hostDeviceId, guestDeviceIds);
			}else{
				return -5;
			}
		}

		// The answer arrives as EVENT_QUERY_USER_CONFIG with the user_version as message and the
		// parsed ITAUserConfig in the bundle.
		@Override
		public int queryUserConfigurations(String packageName) {
			if(checkApplicationAuthorized(packageName)){
				return sendQueryUserConfigurationsRequest();
			}else{
				return -5;
			}
		}

		// The five strings are passed in this order to sendQueryDeviceConfigurationRequest. Its
		// tag is answered through solveGetListAnswer, so the result arrives as EVENT_GET_LIST.
		@Override
		public int queryDeviceConfigurations(String packageName,
				String conLen, String startTime, String type, String endTime,
				String conId) {
			if(checkApplicationAuthorized(packageName)){
				return sendQueryDeviceConfigurationRequest(conLen, startTime, type, endTime, conId);
			}else{
				return -5;
			}
		}

		// Custom values that start with '{' are sent as JSON objects and all others as strings;
		// see sendUpLoadUserConfigurationRequest.
		@Override
		public int upLoadUserConfiguration(String packageName,ITAUserConfig conInfo) {
			if(checkApplicationAuthorized(packageName)){
				return sendUpLoadUserConfigurationRequest(conInfo);
			}else{
				return -5;
			}
		}

		// Custom values that start with '[' are sent as JSON arrays and all others as strings; see
		// sendUploadDeviceConfigurationRequest.
		@Override
		public int upLoadDeviceConfiguration(String packageName,String deviceId,
				ITADeviceConfig config) {
			if(checkApplicationAuthorized(packageName)){
				return sendUploadDeviceConfigurationRequest(deviceId, config);
			}else{
				return -5;
			}
		}

		// Accepts the call and returns 0 without checking the package or sending anything.
		@Override
		public int uploadDeviceArguments(String packageName, Bundle statusInfo) {
			return 0;
		}

		// startTime and endTime are epoch milliseconds formatted by sDateFormat; ascending and
		// maxLength are sent as the direction and query_num strings.
		@Override
		public int queryDeviceArgumentsHistoryByTime(String packageName,String serialNumber,
				List<String> deviceIds, String subKey, long startTime,
				long endTime, int ascending, int maxLength) {
			if(checkApplicationAuthorized(packageName)){
				return sendQueryDeviceArgumentsHistoryByTimeRequest(serialNumber, deviceIds, subKey, startTime, endTime, ascending, maxLength);
			}else{
				return -5;
			}
		}

		// Uses the same request tag as the by-time query, so both answers arrive as
		// EVENT_QUERY_DEVICE_HISTORY with the device id as message.
		@Override
		public int queryDeviceArgumentsHistoryById(String packageName,String serialNumber,
				List<String> deviceIds, String subKey, String ascending,
				String maxLength) {
			if(checkApplicationAuthorized(packageName)){
				return sendQueryDeviceArgumentsHistoryByIdRequest(serialNumber, deviceIds, subKey, ascending, maxLength);
			}else{
				return -5;
			}
		}

		// Each Bundle entry becomes an {id, value} pair; values are read with getString, so they
		// are expected to be strings.
		@Override
		public int userControlDevice(String packageName,String serialNumber, Bundle statusInfo) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserControlDeviceRequest(serialNumber, statusInfo);
			}else{
				return -5;
			}
		}

		// The answer arrives as EVENT_DEVICE_BOUND_DEVICE_LIST with the queried device id as
		// message and the ids in "device_list".
		@Override
		public int getDeviceBindDeviceList(String packageName,String serialNumber) {
			if(checkApplicationAuthorized(packageName)){
				return sendGetDeviceBindDeviceListRequest(serialNumber);
			}else{
				return -5;
			}
		}

		// Returns the list cached on the user info by the last bound-device answer, with no
		// network round trip. It is null for an unauthorized caller, without app info, or when
		// nobody is logged in.
		@Override
		public ITADeviceInfo[] getUserBoundDeviceList(String packageName) {
			ITADeviceInfo[] devices = null;

			if( checkApplicationAuthorized(packageName) && mAppInfo != null && mAppInfo.isUserLogin()){
				ITAUserInfo info = mAppInfo.getUserInfo();
				devices = info.getAllDevice();
			}
			return devices;
		}

		// Returns 0 for an authorized caller whether or not a user is logged in; no version is
		// looked up or sent.
		@Override
		public int getUserBoundDeviceConfigurationVersion(String packageName,
				String serialNumber) {
			if(checkApplicationAuthorized(packageName)){
				if( mAppInfo != null && mAppInfo.isUserLogin()){
					mAppInfo.getUserInfo();
					return 0;
				}else{
					return 0;
				}
			}else{
				return -5;
			}
		}

		// uuid is sent as device_id and the "state" string list from deviceInfo as the id array.
		@Override
		public int connectDeviceByMacroCloudRequest(String packageName,
				Bundle deviceInfo, String uuid) {
			if(checkApplicationAuthorized(packageName)){
				return sendConnectDeviceByMacroCloudRequest(uuid, deviceInfo);
			}else{
				return -5;
			}
		}

		// request becomes the frame tag and msg the raw payload. Because the command is marked
		// universal, the answer is reported as EVENT_USER_UNIVERSAL_COMMAND whatever tag the
		// caller chose.
		@Override
		public int universalCommand(String packageName,int request, String msg) {
			if(checkApplicationAuthorized(packageName)){
				return sendUniversalCommandRequest(request, msg);
			}else{
				return -5;
			}
		}

		// Goes out over the local UDP path rather than the cloud, so no timeout is scheduled and
		// no answer handler is tied to the returned serial.
		@Override
		public int userUdpControlDevice(String packageName,
				String deviceId, Bundle controlBundle) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserUdpControlDeviceRequest(deviceId, controlBundle);
			}else{
				return -5;
			}
		}

		// Asks the cloud for the bound device list of the current user. The answer also refreshes
		// the cache that getUserBoundDeviceList returns.
		@Override
		public int queryUserBoundDeviceList(String packageName) {
			if(checkApplicationAuthorized(packageName)){
				return sendGetBoundDevicesRequest(mAppInfo);
			}else{
				return -5;
			}
		}

		// data holds the time ranges as "size" followed by start0, end0, start1, end1 and so on,
		// all in epoch milliseconds.
		@Override
		public int queryBugCatchAmountByTime(String packageName, String uuid,String subkey, Bundle data) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserQueryBugCatchAmountByTime(uuid, subkey, data);
			}else{
				return -5;
			}
		}

		// Each Bundle entry is sent as an {id, value} pair for serialNumber; the answer arrives as
		// EVENT_UPLOAD_DEVICE_DATA.
		@Override
		public int uploadDeviceData(String packageName, String serialNumber,Bundle deviceInfo) {
			if(checkApplicationAuthorized(packageName)){
				return sendUploadDeviceDataRequest(serialNumber, deviceInfo);
			}else{
				return -5;
			}
		}

		// The answer arrives as EVENT_QUERY_ALL_DEVICE_CONFIGURATION with serialNumber as message
		// and every configuration field in the bundle.
		@Override
		public int queryAllDeviceConfiguration(String packageName, String serialNumber) {
			if(checkApplicationAuthorized(packageName)){
				return sendQueryAllDeviceConfiguration(serialNumber);
			}else{
				return -5;
			}
		}

		// Sends the other user's id; the answer reports it back as message of
		// EVENT_USER_BIND_USER.
		@Override
		public int userBindUser(String packageName, String userId) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserBindUserRequest(userId);
			}else{
				return -5;
			}
		}

		// -6 without a login. The request's tag is answered by solveSearchUserWithPhoneNumAnswer,
		// so the result arrives as EVENT_SEARCH_USER_WITH_PHONENUM.
		@Override
		public int queryUserInfoByPhone(String packageName, String zone, String phone, List<String> userIds) {
			if(checkApplicationAuthorized(packageName)){
				if(mAppInfo.isUserLogin()){
					return sendQueryUserInfoByPhone(zone, phone, userIds);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
		}

		// The answer reports the unbound user id as message of EVENT_USER_UN_BIND_USER.
		@Override
		public int userUnBindUser(String packageName, String userId) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserUnBindUserRequest(userId);
			}else{
				return -5;
			}
		}

		// userName is validated as a phone number and key as a password of 1 to 40 characters
		// after trimming; -3 otherwise.
		@Override
		public int userSetNewPassword(String packageName, String userName, String key) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserSetNewPasswordRequest(userName, key);
			}else{
				return -5;
			}
		}

		// Needs authorization only; a logged-in user is not required.
		@Override
		public int virtualUserLogin(String packageName, String userId) {
			if(checkApplicationAuthorized(packageName)){
				return sendVirtualUserLogin(userId);
			}else{
				return -5;
			}
		}

		// serialNumber is sent as device_id and subKey as user_id; -6 without a login.
		@Override
		public int deviceBindUser(String packageName,String serialNumber,String subKey) {
			if(checkApplicationAuthorized(packageName)){
				if(mAppInfo.isUserLogin()){
					return sendBindDeviceRequest(serialNumber, subKey);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
		}

		// Unlike deviceBindUser, this does not require a logged-in user, though the request still
		// puts mAppInfo's user id in its reply field.
		@Override
		public int deviceUnBindUser(String packageName,String serialNumber,String subKey) {
			if(checkApplicationAuthorized(packageName)){
				return sendUnbindDeviceRequest(serialNumber, subKey);
			}else{
				return -5;
			}
		}

		// Map values are put into the data object as they are, without conversion.
		@Override
		public int upDateDevice(String packName,
				String serialNumber, Map updateDeviceInfo) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendUpdateDeviceRequest(serialNumber, updateDeviceInfo);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
		}

		// The function names are sent as the id array; the answer's fields come back as strings in
		// the bundle.
		@Override
		public int getDeviceProperty(String packName,String serialNumber,List<String> functions) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendGetDevicePropertyRequest(serialNumber,functions);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
		}

		// The phone numbers in phoneNumbers become the id array; the first argument is sent as
		// user_name.
		@Override
		public int searchUserWithPhoneNum(String packName,
				String phoneNumber, List<String> phoneNumbers) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendSearchUserWithPhoneNumRequest(phoneNumber,phoneNumbers);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
		}

		// Every map entry is sent inside data; the answer's user_version becomes the message.
		@Override
		public int upDateUserInfo(String packName,Map userInfo) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendUpDateUserInfoRequest(userInfo);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
	    }

		// isDefault is sent as "1" or "0", and homeLakeloc goes into the home_type field.
		@Override
		public int addHome(String packName, String homeName, String homeLakeloc,
				boolean isDefault) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
				return sendAddHomeRequest(homeName,homeLakeloc,isDefault);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// isDefault is sent as "1" or "0", and areaLocale goes into the area_type field.
		@Override
		public int addArea(String packName, String areaName, String areaLocale,
				String homeId, boolean isDefault) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendAddAreaRequest(areaName,areaLocale,homeId,isDefault);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// The five strings map in order to device_id, home_id, area_id, device_name and
		// device_open.
		@Override
		public int addDevice(String packName, String sn, String homeId,
				String areaId, String conId, String deviceID) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendAddDeviceRequest(sn,homeId,areaId,conId,deviceID);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// The answer's home_id becomes the message on success.
		@Override
		public int removeHome(String packName, String homeId) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendRemoveHomeRequest(homeId);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// The answer's area_id becomes the message on success.
		@Override
		public int removeArea(String packName, String areaId) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendRemoveAreaRequest(areaId);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// userId is sent as dst_user_id, alongside the logged-in user's own id.
		@Override
		public int removeFamilyMember(String packName, String userId,
				String homeId, String areaId) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendRemoveFamilyMemberRequest(userId,homeId,areaId);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// isDefault is sent as "1" or "0"; only the result code comes back.
		@Override
		public int updateHome(String packName, String homeId, String homeName,
				String homeLakeloc, boolean isDefault) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendUpDateHomeRequest(homeId,homeName,homeLakeloc,isDefault);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// isDefault is sent as "1" or "0"; only the result code comes back.
		@Override
		public int updateArea(String packName, String areaId, String areaName,
				String areaLakeloc, boolean isDefault) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendUpDateAreaRequest(areaId,areaName,areaLakeloc,isDefault);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// Every list query answers through solveGetListAnswer as EVENT_GET_LIST, so clients tell
		// the lists apart by serial.
		@Override
		public int getHomeList(String packName) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendGetHomeListRequest();
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// Answered as EVENT_GET_LIST, with the raw data array as message.
		@Override
		public int getAreaListWithHomeId(String packName, String homeId) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendGetAreaListWithHomeId(homeId);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// Answered as EVENT_GET_LIST, with the raw data array as message.
		@Override
		public int getDeviceListWithAreaId(String packName, String areaId,
				String homeId) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendGetDeviceListWithAreaId(areaId,homeId);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }
		// Answered as EVENT_GET_LIST, with the raw data array as message.
		@Override
		public int getFamilyMemberListWithHomeId(String packName,
				String homeId) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendGetFamilyMemberListWithHomeIdRequest(homeId);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// Sent with tag 265, which dispatchReplyCommand hands to solveGetMessageWithQRCodeAnswer.
		@Override
		public int getMessageWithQRCode(String packName,
				String content) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendGetMessageWithQRCodeRequest(content);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
		}

		// The answer's share_code becomes the message on success.
		@Override
		public int getShareCode(String packName,String familyDeviceInfo, String userInfo) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendGetShareCodeRequest(familyDeviceInfo,userInfo);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// The answer's data fields come back as strings in the bundle.
		@Override
		public int validateShareCode(String packName,
				String shareCode) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendValidateShareCodeRequest(shareCode);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// hide and controlLevel are sent as given, as device_hide and device_control.
		@Override
		public int updateFamilyMemberDevice(String packName, String userId,
				String deviceId, String hide,String controlLevel) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendUpdateFamilyMemberDeviceRequest(userId,deviceId,hide,controlLevel);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// jsonArray must parse as a JSON array, otherwise the call returns -4 without sending.
		@Override
		public int updateBluetoothDevicePreperty(String packName,String deviceId, String jsonArray) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendUpdateBluetoothDeviceProperty(deviceId,jsonArray);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		// Needs authorization only, no login; the zone defaults to "86" with '+' removed.
		@Override
		public int verifyPhoneIsRegistered(String packName, String zone, String phone) {
			if(checkApplicationAuthorized(packName)){
				return sendVerifyPhoneIsRegisteredRequest(zone, phone);
			}
			return -5;
		}

		// Needs authorization only; id, time and url go into device_id, history_id and attachment.
		@Override
		public int upLoadHistoryAttachment(String packName,String id, String time, String url) {
			if(checkApplicationAuthorized(packName)){
				return sendSetDeviceHistoryAttachmentRequest(id,time,url);
			}
			return -5;
		}

        // The property names in attr are sent as the id array.
        @Override
        public int getDeviceUnfunctionalProperty(String packName, String id, List<String> attr) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendGetDeviceUnfunctionalPropertyRequest(id,attr);
            }
            return -5;
        }

        // Answered through solveGetListAnswer as EVENT_GET_LIST.
        @Override
		public int getFavoriteDeviceList(String packName) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendGetFavoriteDeviceList();
            }
            return -5;
		}

		// Each Bundle entry is added at the top level of the request object.
		@Override
		public int upDataDeviceCustomProperty(String packName, String id,Bundle data) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendUpDataDeviceCustomPropertyRequest(id,data);
            }
            return -5;
		}

		// ids is sent as the history_id array and id as type.
		@Override
		public int upLoadReadedDeviceHistory(String packName,String id,List<String> ids) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendUpLoadReadedHistoryRequest(id,ids);
            }
            return -5;
		}

		// sn is sent as device_mac and jvcDeviceKey as device_key.
		@Override
		public int getDeviceRegisterInfo(String packName, String sn,String jvcDeviceKey) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendGetDeviceRegisterInfo( sn,jvcDeviceKey);
            }
            return -5;
		}

		// isSubscribed is sent as "1" or "0".
		@Override
		public int subscribeDeviceInfo(String packName,String mac,boolean isSubscribed) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendSubscribeDeviceInfoRequest( mac,isSubscribed);
            }
            return -5;
		}

		// The two-argument overload builds the app feedback request, with the contact added only
		// when non-empty.
		@Override
		public int upLoadFeedback(String packName,String info,String contact) throws RemoteException {
			if(checkApplicationAuthorized(packName)){
				return sendUpLoadFeedbackRequest(info,contact);
			}
			return -5;
		}

		// The three-argument overload builds the device feedback request; uuid is sent as
		// fault_detail and info as connect_way.
		@Override
		public int upLoadDeviceFeedback(String packName,String deviceId,String uuid, String info)
				throws RemoteException {
			if(checkApplicationAuthorized(packName)){
				return sendUpLoadFeedbackRequest(deviceId,uuid,info);
			}
			return -5;
		}

        // Returns updateInfo to an authorized caller and null to anyone else.
        @Override
		public Map<String, String> getUpdateInfo(String packName) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return updateInfo;
            }
            return null;
		}

        /**
         * 扫描ble设备
         */
        @Override
        public void startScan(String packName) throws RemoteException {
            // Scan hits go to every registered client as EVENT_SCAN_BLE_DEVICE; since this returns
            // nothing, an unauthorized caller gets no sign that it was ignored.
            if(checkApplicationAuthorized(packName)){
                startBleScan();
            }
        }

        @Override
        public void stopScan(String packName) throws RemoteException {
            // Stops the BLE service's scan for an authorized caller; others are ignored silently.
            if(checkApplicationAuthorized(packName)){
                stopBleScan();
            }
        }

        @Override
        public void connectBleDeviceWithMac(String packName, String name) throws RemoteException {
            // Connection changes are reported through stateCallback as EVENT_BLE_DEVICE_STATE with
            // the MAC as message.
            if(checkApplicationAuthorized(packName)){
                sendConnectDeviceWithMacCommand(name);
            }
        }

        @Override
        public void closeBleDeviceWithMac(String packName, String name) throws RemoteException {
            // The name is accepted but not used by closeBleDeviceWithMacCommand.
            if(checkApplicationAuthorized(packName)){
                closeBleDeviceWithMacCommand(name);
            }
        }

        @Override
        public int sendBleDataWithMac(String packName,String name, String tx) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                // tx is a JSON array of key, length and value items encoded by
                // sendBleDataWithMacRequest; the BLE service's result is returned.
                return sendBleDataWithMacRequest(name, tx);
            }else{
                return -5;
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub, so all clients share one set of callbacks and state.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The debug flag is read from every intent, so a null intent or one without the extra
        // turns it off; this method does not restore HOST once it has been set to the debug host.
        String action = (intent == null ? null : intent.getAction());
        isDebug = intent != null && intent.getBooleanExtra(START_MODE, false);
        if (isDebug) {
            HOST = "develop.cloud.example";
        }
        // START: an app whose authority was already accepted gets the success event at once.
        // Otherwise the TCP link is opened if missing and an authorization request is sent; that
        // request is dropped while the socket is not yet connected, but onConnected sends another
        // through establishMacroCloudConnection.
        if (ACTION_START.equals(action)) {
            ITALogger.i("onStartCommand");
            packageName = intent.getStringExtra("packagename");
            authority = intent.getStringExtra("authority");
            doAppAuthorization(packageName, authority);
            if (mAppInfo != null) {
                if (mAppInfo.isAuthorityEnabled()) {
                    notifyRemoteCallback(EVENT_APP_AUTHORITY_SUCCESS, 0, null);
                } else {
                    if (mTcpSocketConnection == null) {
                        initConnection();
                    }
                    sendApplicationAuthorizationRequest(mAppInfo);
                }
            }

        } else if (ACTION_STOP.equals(action)) {
            // STOP returns START_NOT_STICKY so the system does not recreate the service after this
            // request.
            stopSelf();
            return Service.START_NOT_STICKY;
        } else if (ACTION_RESTART.equals(action)) {
            // RESTART refreshes package name and authority without opening a connection or sending
            // a request.
            packageName = intent.getStringExtra("packagename");
            authority = intent.getStringExtra("authority");
            ITALogger.i("onStartCommand", "restart");

            // autoLogin
            doAppAuthorization(packageName, authority);

        }

        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if
        // its process is killed, so START runs again with the same package name and authority.
        return START_REDELIVER_INTENT;
    }

    /**
     * Starts a short-lived thread that schedules a Timer task every second, beginning at once.
     * Each run checks whether the process named packageName + ":protect" is running and, if not,
     * starts ITACloudLocalProtectService with the package name. The thread ends right after
     * scheduling; the Timer's own thread keeps the checks going.
     */
    private void startDaemon() {
        if ((mThread == null) || (!mThread.isAlive())) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (!ITAUtilities.isProcessRunning(ITACloudLocalService.this, packageName + ":protect")) {
                                System.out.println("检测到服务2不存在.....");
                                Intent i = new Intent(getBaseContext(), ITACloudLocalProtectService.class);
                                i.putExtra("packagename", packageName);
                                getBaseContext().startService(i);
                            }
                        }
                    };
                    timer.schedule(timerTask, 0, 1000);
                }
            });
            mThread.start();
        }

    }
    /**
     * Creates the app info on first use. When the authority differs from the stored one, it is
     * stored and marked unauthorized, so the next START or check sends a fresh authorization
     * request; an unchanged authority keeps the current state. authority must be non-null, since
     * equals is called on it.
     */
    private void doAppAuthorization(String packageName, String authority) {
        if (mAppInfo == null) {
            mAppInfo = new ITAAppInfo(packageName);
        }
        ITAAppInfo appInfo = mAppInfo;
        if (!authority.equals(appInfo.getAuthority())) {
            appInfo.setAuthority(authority);
            appInfo.enableAuthority(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The dispatcher is created before anything can post to it, including connection callbacks
        // triggered later by initConnection.
        mDispatcher = new DispatchHandler(this);
        initPublicChannels();
        // The connectivity filter is prepared here but registered only by stopTcpReconnectTrial,
        // once reconnect attempts have run out.
        mFilter = new IntentFilter();
        //添加接收网络连接状态改变的Action
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ITALogger.i("ITACloudLocalService", "onCreate");
    }

    @Override
    public void onDestroy() {
        // releaseConnections runs first so no queued task uses the app info after it is nulled.
        releaseConnections();
        mAppInfo = null;
        SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE); //私有数据
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        // Clearing the saved login flag stops tryAutoLogin from logging in automatically after the
        // service is created again.
        editor.putBoolean("islogin", false);
        editor.apply();
        System.out.println("----SERVICE Destroy-----");
        super.onDestroy();
    }

    private void initPublicChannels() {
        // Both channels are stored under "0000", so the second put replaces the first and the map
        // keeps the cloud channel: network type 2, address "cloudStubAddress", security flags
        // (true, true, false). sendCommand requires network type 2 on it.
        ITAChannelInfo localChannel = new ITAChannelInfo("0000");
        localChannel.updateNetworkType(1, true);
        localChannel.updateIpAddress(deviceHost());
        localChannel.configSecurity(true, true, false);
        mChannelMap.put("0000", localChannel);
        ITAChannelInfo cloudChannel = new ITAChannelInfo("0000");
        cloudChannel.updateNetworkType(2, true);
        cloudChannel.updateIpAddress("cloudStubAddress");
        cloudChannel.configSecurity(true, true, false);
        mChannelMap.put("0000", cloudChannel);
    }

    public int StartUdpSearch(String packageName) {

        // Public entry used by mScheduleDeviceFinding. Returns 0 once the search frame is handed
        // on, or -5 when the package is not authorized.
        if (checkApplicationAuthorized(packageName)) {
            return sendUdpSearchRequest();
        } else {
            return -5;
        }
    }

    private void initConnection() {
        ITALogger.i("initConnection", this.toString());
        // The connection is created once and reused on later calls, for example by mReceiver and
        // solveAnotherLogin.
        if (mTcpSocketConnection == null) {
            mTcpSocketConnection = new ITATcpSocketConnection(mTcpConnectionListener, "tcp-connection");
        }
        // The deliver lock is set before connecting; setMacroCloudEnabled(true), reached from
        // onConnected, lifts it.
        mTcpSocketConnection.setDeliverLock(true);
        mTcpSocketConnection.connect(cloudHost(), cloudPort(), isDebug);
    }

    /** The cloud's host: system property moln.cloud.host, else HOST. */
    private String cloudHost() {
        return System.getProperty("moln.cloud.host", HOST);
    }

    /** The cloud's port: system property moln.cloud.port, else 17777. */
    private int cloudPort() {
        return Integer.getInteger("moln.cloud.port", 17777);
    }

    /** Where device searches go: system property moln.device.host, else the broadcast address. */
    private String deviceHost() {
        return System.getProperty("moln.device.host", "255.255.255.255");
    }

    /** The port devices take searches on: system property moln.device.port, else 8888. */
    private int devicePort() {
        return Integer.getInteger("moln.device.port", 8888);
    }

    private void releaseConnections() {
        // Tears down the TCP link and any running ESPTouch run before the dispatcher goes, so
        // neither can post to it afterwards.
        if (mTcpSocketConnection != null) {
            mTcpSocketConnection.destroy();
        }
        mTcpSocketConnection = null;
        // Nothing posted may run, and no ESPTouch result may arrive, once the dispatcher is gone.
        stopEsp();
        mDispatcher.removeCallbacksAndMessages(null);
        mDispatcher = null;
    }

    private ITAChannelInfo getChannelInfo(String id) {
        // A channel missing from the map is created with all three security flags on. Repeat ids
        // return the same object, which holds the recorded commands, their timeouts and the serial
        // counter.
        if (!mChannelMap.containsKey(id)) {
            ITAChannelInfo config = new ITAChannelInfo(id);
            config.configSecurity(true, true, true);
            mChannelMap.put(id, config);
        }
        return mChannelMap.get(id);
    }

    /**
     * Cloud TCP callbacks. Connect resets the retry count and runs the handshake; each heartbeat
     * tick sends a heartbeat frame; a stopped heartbeat or an error disconnects and schedules a
     * retry through rescueMacroCloudWhenErrorOccurred; received frames go to dispatchCommand.
     */
    private final ITASocketConnection.Callback mTcpConnectionListener = new ITASocketConnection.Callback() {
        @Override
        public void onConnected() {
            // Resetting first gives every successful connect a fresh budget of ten reconnect
            // tries.
            mTcpReconnectTryTimes = 0;
            establishMacroCloudConnection();
            isMicroCloudAvailable=true;
        }
        @Override
        public void onHeartBeating(ITASocketConnection.ITAHeartbeatWrapper heartbeat) {
            keepMacroCloudConnectionAlive();
        }

        @Override
        public void onHeartStopped(ITASocketConnection.ITAHeartbeatWrapper heartbeat) {
            ITALogger.i("TCP SOCKET", "onHeartStoped");
            // -1 selects the 0.5 s retry delay in rescueMacroCloudWhenErrorOccurred.
            mTcpSocketConnection.disconnect();
            rescueMacroCloudWhenErrorOccurred(-1);

        }

        @Override
        public void onError(int errno) //some errors occur

        {

            // Disabling first makes checkApplicationAuthorized refuse callers and locks delivery
            // before the reconnect is scheduled.
            setMacroCloudEnabled(false);
            if (mTcpSocketConnection != null) {
                mTcpSocketConnection.disconnect();
                rescueMacroCloudWhenErrorOccurred(errno);
            }
            isMicroCloudAvailable = false;
            // The UDP link is disconnected too, but only while a TCP link object still exists.
            if (mTcpSocketConnection != null && mUdpSocketConnection != null) {
                mUdpSocketConnection.disconnect();
            }

        }

        @Override
        public void onReceived(final Bundle result) {
            dispatchCommand(result);
        }

        @Override
        public void onDisconnected() {
            // Clients learn the cloud went down; the macro flag is already false when they read
            // it.
            setMacroCloudEnabled(false);
            notifyRemoteCallback(EVENT_MACROCLOUD_CHANGED, 0, null);
        }

        @Override
        public void onSendFinished() {
        }
    };

    /**
     * Registered by stopTcpReconnectTrial after reconnect tries run out. The first connectivity
     * change that brings an available network rebuilds the app info, channels and TCP link and
     * then unregisters the receiver, so it acts once per registration; changes without a usable
     * network only log.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // 如果相等的话就说明网络状态发生了变化
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("Network", "网络状态已经改变");
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Log.d("Network", "当前网络名称：" + name);

                    // packageName and authority are the values kept from the last START or RESTART
                    // intent.
                    doAppAuthorization(packageName, authority);
                    initPublicChannels();
                    initConnection();
                    context.unregisterReceiver(mReceiver);//用完，关掉！
                } else {
                    Log.d("Network", "没有可用网络");
                }
            }

        }
    };

    /**
     * Posted 30 s after an EasyLink start. It stops EasyLink and the mDNS service and drops the
     * API object, so the next start builds a new one.
     */
    private final Runnable easylinkStop = new Runnable() {
        @Override
        public void run() {
            if (easyLinkAPI != null) {
                easyLinkAPI.stopEasyLink();
                ITALogger.d("Easylink stopped");
                mdnsApi.stopMdnsService();
                easyLinkAPI = null;
            }
        }
    };
    /**
     * An ESPTouch result means a device joined the Wi-Fi. The UDP search loop is posted to the
     * main-thread dispatcher, then the ESPTouch run and its pending stop are ended.
     */
    private IEsptouchListener mEspListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            ITALogger.i("ESP", result.getBssid() + "is connect to wifi");
            mDispatcher.post(mSendDeviceByUdp);
            stopEsp();
        }
    };

    /**
     * A non-empty mDNS result while EasyLink is running ends EasyLink and mDNS and starts the UDP
     * search loop for searchDeviceKey.
     */
    private JmdnsListener jmdnsListener = new JmdnsListener() {
        @Override
        public void onJmdnsFind(JSONArray jsonArray) {
            ITALogger.i("Jmdns", jsonArray.toString());
            if (jsonArray.length() > 0) {
                if (easyLinkAPI != null) {
                    stopEasylink();
                    mDispatcher.post(mSendDeviceByUdp);
                    if (mdnsApi != null) {
                        mdnsApi.stopMdnsService();
                        mdnsApi = null;
                    }

                }
            }
        }
    };
    // Resends the device search over UDP every 2 seconds, at most 10 times, until the device id arrives
    private final Runnable mSendDeviceByUdp = new Runnable() {
        // Counts sends in the current loop and is reset to zero when the loop ends, so the next
        // search starts fresh. Example: posted at 0 s, it sends at 0, 2, up to 18 s, and the run
        // at 20 s ends the loop, unless a device id arrives first and ends it at the next run.
        private int count;

        @Override
        public void run() {
            if (count < 10 && !isReceiveDeviceId) {
                sendUdpTodevice(searchDeviceKey);
                mDispatcher.postDelayed(mSendDeviceByUdp, 2 * 1000);
                count++;
            } else {
                count = 0;
                // Ending the loop closes the UDP link, which a found handler may already have
                // closed and nulled.
                if (mUdpSocketConnection != null) {
                    mUdpSocketConnection.destroy();
                    mUdpSocketConnection = null;
                }
            }

        }
    };

    /**
     * Fires 30 s after an EasyLink search starts unless solveUdpFoundAnswer removed it. It closes
     * the search connection and reports result 22 with udpSerial as EVENT_UDP_FOUND.
     */
    private final Runnable easylinkTimeout = new Runnable() {
        @Override
        public void run() {
            if (mSearchSocketConnection != null) {
                mSearchSocketConnection.destroy();
                mSearchSocketConnection = null;
            }
            ITAResult result = new ITAResult(22, null, null);
            notifyRemoteCallback(EVENT_UDP_FOUND, udpSerial, result);
            Log.i("serial", udpSerial + "");
            Log.i("easylinkTimeout", "easylinkTimeout");

                 }
    };
    /**
     * Five-second limit posted by sendUdptoSearchDevice and removed by solveUdpFoundAnswers. It
     * closes the UDP link and reports result 22 with udpSerial.
     */
    private final Runnable udpSearchTimeout = new Runnable() {
        @Override
        public void run() {
            if (mUdpSocketConnection != null) {
                mUdpSocketConnection.destroy();
                mUdpSocketConnection = null;
            }
            ITAResult result = new ITAResult(22, null, null);
            notifyRemoteCallback(EVENT_UDP_FOUND, udpSerial, result);
            Log.i("serial", udpSerial + "");
            Log.i("udpTimeout", "udpTimeout");
        }
    };
    /**
     * 30 s limit of the ESPTouch search, removed by solveUdpFoundAnswer. It closes the search
     * connection and reports result 22 with udpSerial.
     */
    private final Runnable espTimeout = new Runnable() {
        @Override
        public void run() {
            if (mSearchSocketConnection != null) {
                mSearchSocketConnection.destroy();
                mSearchSocketConnection = null;
            }
            ITAResult result = new ITAResult(22, null, null);
            notifyRemoteCallback(EVENT_UDP_FOUND, udpSerial, result);
            Log.i("serial", udpSerial + "");
            Log.i("espTimeout", "espTimeout");
        }
    };

    /**
     * BLE control replies are reported with the frame's sequence number as serial and the device
     * MAC as message, so they match the request that produced them.
     */
    private BleControlRequestCallback controlRequestCallback = new BleControlRequestCallback() {
        @Override
        public void onRecvControlCallback(ITABLEChannelInfo channelInfo, DataFrame frame) {
            ITAResult result = new ITAResult(0, channelInfo.getDeviceMac(), null);
            notifyRemoteCallback(EVENT_BLE_CONTROL_DEVICE, frame.getSeq(), result);
        }
    };
    /**
     * BLE state changes use serial 0: a connect reports result 0, a disconnect -96, and received
     * data 0 with the data bundle, each with the MAC as message.
     */
    private BleDeviceStateCallback stateCallback = new BleDeviceStateCallback() {
        @Override
        public void onConnect(String mac) {
            ITAResult result = new ITAResult(0, mac, null);
            notifyRemoteCallback(EVENT_BLE_DEVICE_STATE, 0, result);
        }

        @Override
        public void onDisConnect(String mac) {
            ITAResult result = new ITAResult(-96, mac, null);
            notifyRemoteCallback(EVENT_BLE_DEVICE_STATE, 0, result);
        }

        @Override
        public void onReceiveData(String mac, Bundle bundle) {
            ITAResult result = new ITAResult(0, mac, bundle);
            notifyRemoteCallback(EVENT_BLE_DEVICE_STATE, 0, result);
        }
    };


    /**
     * Checks only pwd and phone: pwd must be non-empty and at most 40 characters after trimming,
     * and the trimmed phone must pass isPhoneNumberAvailable; name and zoneId are not checked.
     * Example: a 41-character password fails, and sendUserRegisterRequest returns -3.
     */
    private boolean checkRegisterArgumentLegal(String name, String pwd, String zoneId,
                                                 String phone) {
        if (TextUtils.isEmpty(pwd) || pwd.trim().length() > 40) {
            return false;
        } else if (TextUtils.isEmpty(phone)) {
            return false;
        } else if (!ITAUtilities.isPhoneNumberAvailable(phone.trim())) {
            return false;
        }

        return true;
    }

    /**
     * pwd must be non-empty and at most 40 characters after trimming, and smsCode non-empty; name
     * is not checked.
     */
    private boolean checkRegisterArgumentLegal(String name, String pwd, String smsCode) {
        if (TextUtils.isEmpty(pwd) || pwd.trim().length() > 40) {
            return false;
        } else if (TextUtils.isEmpty(smsCode)) {
            return false;
        }

        return true;
    }

    /**
     * 命令超时回调
     */
    private class TimeoutTask implements Runnable {

        /**
         * The command this timeout belongs to; only its channel id and serial are used to find
         * whether it is still pending.
         */
        private ITACommandHolder itaCommandHolder;

        public TimeoutTask(ITACommandHolder command) {
            this.itaCommandHolder = command;
        }

        @Override
        public void run() {
            // getRetrieveCommand only peeks, so the solve method reached below removes the entry.
            // If a real answer came first, its handler already removed it and nothing happens
            // here.
            ITACommandHolder sent = getRetrieveCommand(itaCommandHolder);
            if (sent != null) {
                // Answer the pending command with a timeout result code.
                JSONObject jsonContainer = new JSONObject();
                try {
                    jsonContainer.put("result_code", "97");
                } catch (Exception e) {
                    ITALogger.e(e.getMessage());
                }

                // The timeout reply copies the sent command's tag and serial number, so
                // dispatchReplyCommand routes it to the same handler a real answer would reach,
                // with result_code "97" in place of the server's data, on the sent command's channel.
                ITACommandHolder command = new ITACommandHolder(sent.getId());
                command.setReply("0000000000000000");
                command.setTag(sent.getTag());
                command.setSerialNumber(sent.getSerialNumber());

                command.setData(jsonContainer.toString().getBytes());
                dispatchReplyCommand(command, null);
            }
        }
    }

    /**
     * Sends one event to every registered client. It is synchronized because beginBroadcast and
     * finishBroadcast must pair up and must not nest, and events can arrive from several threads.
     * A client that throws RemoteException is logged and the loop goes on; an unknown callbackType
     * calls nothing.
     */
    private synchronized void notifyRemoteCallback(int callbackType, int serial, ITAResult result) {
        int N = mRemoteCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                IITACloudLocalServiceCallback client = mRemoteCallbacks.getBroadcastItem(i);
                switch (callbackType) {
                    case EVENT_MACROCLOUD_CHANGED:
                        client.onMacroCloudStateChanged(mMacroCloudAvailable);
                        break;
                    // Both authority events use onApplicationAuthorityDenied; the boolean tells
                    // denial (false) from success (true).
                    case EVENT_APP_AUTHORITY_ERROR:
                        client.onApplicationAuthorityDenied(null, false);
                        break;
                    case EVENT_APP_AUTHORITY_SUCCESS:
                        client.onApplicationAuthorityDenied(null, true);
                        break;
                    case EVENT_USER_REGISTER:
                        client.onUserRegisterCallback(serial, result);
                        break;
                    case EVENT_USER_LOGIN:
                        client.onUserLoginCallback(serial, result);
                        break;
                    case EVENT_USER_LOGOUT:
                        client.onUserLogoutCallback(serial, result);
                        break;
                    case EVENT_MODIFY_PASSWORD:
                        client.onPasswordModifiedCallback(serial, result);
                        break;
                    case EVENT_RETAKEN_PASSWORD:
                        client.onPasswordRetakenCallback(serial, result);
                        break;
                    case EVENT_USER_BIND_DEVICE:
                        client.onUserBindDeviceCallback(serial, result);
                        break;
                    case EVENT_USER_UNBIND_DEVICE:
                        client.onUserUnBindDeviceCallback(serial, result);
                        break;
                    case EVENT_DEVICE_BIND_DEVICE:
                        client.onDeviceMutuallyBind(serial, result);
                        break;
                    case EVENT_DEVICE_UNBIND_DEVICE:
                        client.onDeviceMutuallyUnBind(serial, result);
                        break;
                    case EVENT_UPLOAD_USER_CONFIG:
                        client.onUpLoadUserConfigCallback(serial, result);
                        break;
                    case EVENT_QUERY_USER_CONFIG:
                        client.onQueryUserConfigCallback(serial, result);
                        break;
                    case EVENT_UPLOAD_DEVICE_CONFIG:
                        client.onUpLoadDeviceConfigCallback(serial, result);
                        break;
                    case EVENT_QUERY_DEVICE_CONFIG:
                        client.onQueryDeviceConfigCallback(serial, result);
                        break;
                    case EVENT_USER_CONTROL_DEVICE://发送控制命令之后调用这里
                        client.onUserControlDevice(serial, result);
                        break;
                    case EVENT_DEVICE_BOUND_DEVICE_LIST:
                        client.onDeviceBoundDeviceList(serial, result);
                        break;
                    case EVENT_QUERY_DEVICE_HISTORY:
                        client.onQueryDeviceHistory(serial, result);
                        break;
                    // Push messages carry no serial; the client receives only the result.
                    case EVENT_RECEIVE_PUSH_MESSAGE:
                        client.onReceivePushMessage(result);
                        break;
                    case EVENT_UDP_FOUND:
                        client.onUdpSearchCallback(serial, result);
                        break;
                    case EVENT_CONNECT_DEVICE:
                        client.onTryConnectDeviceResultCallback(serial, result);
                        break;
                    // Sent by solveAnotherLogin; clients get no result object.
                    case EVENT_ANOTHER_LOGIN:
                        Log.i("AnotherLogin", "doAnotherLogin");
                        client.onMutiLogin();
                        break;
                    case EVENT_QUERY_BOUND_DEVICE_LIST:
                        client.onQueryBoundDeviceListResultCallback(serial, result);
                        break;
                    case EVENT_QUERY_BUGCATCH_AMOUNT:
                        client.onQueryBugCatchAmountResultCallback(serial, result);
                        break;
                    case EVENT_UPLOAD_DEVICE_DATA:
                        client.onUpLoadDeviceDataCallback(serial, result);
                        break;
                    case EVENT_QUERY_ALL_DEVICE_CONFIGURATION:
                        client.onQueryAllDeviceConfigurationCallback(serial, result);
                        break;
                    case EVENT_USER_BIND_DEVICE_EASYLINK:
                        client.onUserBindDeviceByEasyLinkCallback(serial, result);
                        break;
                    case EVENT_USER_UNIVERSAL_COMMAND:
                        client.onUniversalCommandResultCallback(serial, result);
                        break;
                    case EVENT_USER_BIND_USER:
                        client.onUserBindUserResultCallback(serial, result);
                        break;
                    case EVENT_QUERY_USER_INFO_BY_PHONE:
                        client.onQueryUserInfoByPhoneResultCallback(serial, result);
                        break;
                    case EVENT_USER_UN_BIND_USER:
                        client.onUserUnBindUserResultCallback(serial, result);
                        break;
                    case EVENT_SET_NEW_PASSWORD:
                        client.onUserSetNewPasswordResultCallback(serial, result);
                        break;
                    case EVENT_VIRTUAL_USER_LOGIN:
                        client.onVirtualUserLoginResultCallback(serial, result);
                        break;
                    case EVENT_GET_DEVICE_PROPERTY: //读取设备属性
                        client.onGetDevicePropertyResultCallback(serial, result);
                        break;
                    case EVENT_SEARCH_USER_WITH_PHONENUM://根据电话号码查用户
                        client.onSearchUserWithPhoneNumResultCallback(serial, result);
                        break;
                    case EVENT_UPDATE_DEVICE://更新设备信息
                        client.onUpdateDeviceResultCallback(serial, result);
                        break;
                    case EVENT_UPDATE_USERINFO://更新用户信息
                        client.onUpDateUserInfoResultCallback(serial, result);
                        break;
                    case EVENT_ADD_HOME://添加家
                        client.onAddHomeResultCallback(serial, result);
                        break;
                    case EVENT_ADD_AREA://添加区域
                        client.onAddAreaResultCallback(serial, result);
                        break;
                    case EVENT_ADD_DEVICE://添加设备
                        client.onAddDeviceResultCallback(serial, result);
                        break;
                    case EVENT_REMOVE_HOME://删除家
                        client.onRemoveHomeResultCallback(serial, result);
                        break;
                    case EVENT_REMOVE_AREA://删除区域
                        client.onRemoveAreaResultCallback(serial, result);
                        break;
                    case EVENT_REMOVE_FAMILY_MEMBER://删除家庭成员
                        client.onRemoveFamilyMemberResultCallback(serial, result);
                        break;
                    case EVENT_UPDATE_HOME://更新家
                        client.onUpDateHomeResultCallback(serial, result);
                        break;
                    case EVENT_UPDATE_AREA://更新区域
                        client.onUpDateAreaResultCallback(serial, result);
                        break;
                    case EVENT_GET_MESSAGE_WITH_QR://二维码获取设备信息
                        client.onGetMessageWithQRCodeResultCallback(serial, result);
                        break;
                    case EVENT_GET_SHARE_CODE://获取分享码
                        client.onGetShareCodeResultCallback(serial, result);
                        break;
                    case EVENT_UPDATE_FAMILY_MEMBER_DEVICE://屏蔽设备
                        client.onUpdateFamilyMemberDeviceResultCallback(serial, result);
                        break;
                    case EVENT_VALIDATE_SHARE_CODE://验证分享码
                        client.onValidateShareCodeResultCallback(serial, result);
                        break;
                    case EVENT_GET_LIST:
                        client.onGetListResultCallback(serial, result);
                        break;
                    case EVENT_UPDATE_BLUETOOTH_DEVICE_PROPERTY:
                        client.onUpdateBluetoothDeviceProperty(serial, result);
                        break;
                    case EVENT_VERIFY_PHONE_IS_REGISTERED:
                        client.onVerifyPhoneIsRegistered(serial, result);
                        break;
                    case EVENT_SET_HISTORY_ATTACHMENT:
                        client.onUploadDeviceHistoryAttachmentResultCallback(serial, result);
                        break;
                    case EVENT_GET_UN_FUNCTION_PROPERTY:
                        client.onGetUnFunctionDevicePropertyResultCallback(serial, result);
                        break;
                    case EVENT_GET_DEVICE_CUSTOM_PROPERTY:
                        client.onUpDataDeviceCustomPropertyResultCallback(serial, result);
                        break;
                    case EVENT_UPLOAD_READED_DEVICE_HISTORY:
                        client.onUpLoadReadedDeviceHistoryResultCallback(serial, result);
                        break;
                    case EVENT_UPLOAD_FEEDBACK:
                        client.onUpLoadFeedbackResultCallback(serial, result);
                        break;
                    case EVENT_UPLOAD_DEVICE_FEEDBACK:
                        client.onUpLoadDeviceFeedbackResultCallback(serial, result);
                        break;
                    // BLE scan results and connection states carry no serial.
                    case EVENT_SCAN_BLE_DEVICE:
                        client.onScanBleDeviceResultCallback(result);
                        break;
                    case EVENT_GET_DEVICE_REGISTER_INFO:
                        client.onGetDeviceRegisterInfoResultCallback(serial, result);
                        break;
                    case EVENT_BLE_DEVICE_STATE:
                        client.onBleDeviceConnectStateResultCallback(result);
                        break;
                    case EVENT_BLE_CONTROL_DEVICE:
                        client.onBleDeviceControlResultCallback(serial, result);
                        break;
                    case EVENT_SUBSCRIBE_DEVICE:
                        client.onSubscribeDeviceResultCallback(serial, result);
                        break;
                    case EVENT_NOTIFY_DEVICE:
                        client.onNotifyCallbackResultCallback(serial, result);
                        break;
                }

            } catch (RemoteException e) {
                ITALogger.e("Remote callback error.", e);
            }
        }
        mRemoteCallbacks.finishBroadcast();
    }

    /**
     * Called after a stopped heartbeat (tcp -1) or a socket error. It may switch HOST to the test
     * host from preferences, logs the user out, and counts the try. Example: tries 1 to 10 each
     * schedule a reconnect, 5 s later for tcp 0 and 0.5 s later otherwise; the eleventh failure in
     * a row calls stopTcpReconnectTrial. onConnected resets the count.
     */
    private void rescueMacroCloudWhenErrorOccurred(int tcp) {
        //用户切换测试模式
        SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("start_mode", Context.MODE_PRIVATE);
        isDebug = mSharedPreferences.getBoolean(DEBUG, false);
        //判断服务器地址
        if (isDebug) {//测试模式 后台服务器地址
            HOST = "test.service.example";//debug
        }
        ITALogger.w("rescue tcp connection for reason: " + tcp);
        if (mAppInfo != null) {
            mAppInfo.logout();
        }
        //尝试重连次数解析
        mTcpReconnectTryTimes++;
        if (mTcpReconnectTryTimes > MAX_TCP_RECONNECT_TIMES) {
            stopTcpReconnectTrial();
        } else if (tcp == 0) {
            // The null check inside the delayed task covers a link that was destroyed during the 5
            // s wait.
            mDispatcher.postDelayed(new Runnable() {//延迟5秒后,重新进行连接
                @Override
                public void run() {
                    //开始连接服务器
                    if (mTcpSocketConnection != null) {
                        mTcpSocketConnection.connect(cloudHost(), cloudPort(), isDebug);
                    }
                }
            }, 1000 * 5);
        } else {
            if (mTcpSocketConnection != null) {//尝试连接
                mDispatcher.postDelayed(new Runnable() {//延迟0.5秒后开始连接
                    @Override
                    public void run() {
                        mTcpSocketConnection.connect(cloudHost(), cloudPort(), isDebug);
                    }
                }, 500);
            }
        }
    }

    /**
     * Gives up on reconnecting: resets the count, destroys and nulls the TCP link, and registers
     * mReceiver so the next usable network rebuilds the link through initConnection.
     */
    private void stopTcpReconnectTrial() {
        // Restore TCP reconnect trial.
        //停止尝试连接
        mTcpReconnectTryTimes = 0;
        mTcpSocketConnection.destroy();
        mTcpSocketConnection = null;

        registerReceiver(mReceiver, mFilter);
    }

    /**
     * 检测应用是否授权
     */
    public boolean checkApplicationAuthorized(String pkg) {
        // Authorized means app info exists, pkg equals its package, the cloud link is up, and the
        // server accepted the authority. When only the last is missing, an authorization request
        // goes out and false is returned, so a caller retrying after EVENT_APP_AUTHORITY_SUCCESS
        // gets true. Any other mismatch returns false without a request.
        boolean authState = false;
        if (!(mAppInfo == null) && mAppInfo.getPackageName().equals(pkg)) {
            if (mMacroCloudAvailable) {
                if (!mAppInfo.isAuthorityEnabled()) {
                    sendApplicationAuthorizationRequest(mAppInfo);
                }
                authState = mAppInfo.isAuthorityEnabled();
                Log.i("checkAppAuth", "true");
            }
        } else {
            Log.i("checkAppAuth", "false");
        }

        return authState;
    }

    /**
     * 解包收到的数据，成功后交给分发线程
     *
     * @param bundle
     */
    private synchronized void dispatchCommand(Bundle bundle) {
        // unpack fills the bundle in place. Frames that fail to unpack are dropped, and only
        // decoded ones reach the dispatcher as MSG_DISPATCH_RECEIVED. synchronized keeps the shared
        // packetizer and key cache to one thread at a time.
        if (mDataPacketizer.unpack(bundle)) {
            Message message = mDispatcher.obtainMessage(DispatchHandler.MSG_DISPATCH_RECEIVED, bundle);
            mDispatcher.sendMessage(message);
        }
    }

    /**
     * 保持云连接
     */
    private void keepMacroCloudConnectionAlive() {
        // The heartbeat uses tag 0 and carries the logged-in user id as its reply, or the all-zero
        // string before login. It is sent without recording, so it has no timeout and
        // dispatchReplyCommand has no case for its answer.
        ITACommandHolder heartbeatCommand = new ITACommandHolder("0000");//心跳包参数
        if (mAppInfo != null) {
            ITAChannelInfo channelInfo = null;
            if (mAppInfo.getUserId() != null) {
                heartbeatCommand.setReply(mAppInfo.getUserId());
            } else {
                heartbeatCommand.setReply("0000000000000000");
            }
            heartbeatCommand.setTag(0); // tag=0 , this is a tcp Heartbeat data.
            channelInfo = getChannelInfo("0000");
            sendCommandByMacroCloud(channelInfo, heartbeatCommand, false);
        }
    }

    /**
     * Sets the cloud flag and the deliver lock together, the lock on while disabled. Both
     * directions clear the app's authorization, so after every connect the app counts as
     * unauthorized until the answer to the request sent by establishMacroCloudConnection arrives.
     */
    private void setMacroCloudEnabled(boolean enabled) {

        if (mAppInfo != null) {
            mAppInfo.enableAuthority(false);
        }
        mMacroCloudAvailable = enabled;
        if (mTcpSocketConnection != null) {
            mTcpSocketConnection.setDeliverLock(!enabled);
        }
    }

    /**
     * 发送命令
     *
     * @param bundle
     */
    private void sendCommand(Bundle bundle) {
        // Handles MSG_DISPATCH_SENDING: sends the parceled command on its channel, with a timeout,
        // when network type 2 is available there; otherwise it only logs.
        ITACommandHolder command = bundle.getParcelable("command");//命令参数
        String channelId = command.getId();
        ITAChannelInfo channelInfo = getChannelInfo(channelId);//获取一个通信地址信息
        if (channelInfo.isAvailableForNetwork(2)) {
            sendCommandByMacroCloud(channelInfo, command, true);
        } else {
            Log.e("send command error", "Network not available");
        }
    }

    /**
     * 将命令发送出去
     *
     * @param channel
     * @param command
     * @param needRecord
     */
    private synchronized void sendCommandByMacroCloud(ITAChannelInfo channel, ITACommandHolder command, boolean needRecord) {
        // When the socket is not connected (or was dropped after the reconnect tries), the command
        // is dropped with no callback and no timeout, so the caller never hears back.
        if (mTcpSocketConnection != null && mTcpSocketConnection.isConnect()) {
            // "cloudStubAddress" selects the key stored by solveMacroCloudSecurityAnswer. The
            // command is recorded with its TimeoutTask after delivery, and the task fires ten
            // seconds later unless dispatchReceivedCommand removes it.
            byte[] commandBytes = mDataPacketizer.pack(channel, command, "cloudStubAddress");
            Bundle bundle = new Bundle();
            bundle.putByteArray("cmdBytes", commandBytes);
            mTcpSocketConnection.deliverCommand(bundle);
            if (needRecord) {
                TimeoutTask timeoutTask = new TimeoutTask(command);
                channel.recordCommand(command, timeoutTask);
                mDispatcher.postDelayed(timeoutTask, 1000 * 10);
            }
        }
    }

    /**
     * 获取命令，同通信地址
     *
     * @param reply
     */
    private ITACommandHolder getRetrieveCommand(ITACommandHolder reply) {
        // Looks up the pending command by the reply's channel id and serial without removing it,
        // so both TimeoutTask and dispatchReplyCommand can test for it and leave the removal to
        // the solve method.
        ITAChannelInfo info = getChannelInfo(reply.getId());
        return info.rememberCommand(reply.getSerialNumber());
    }

    private ITACommandHolder retrieveCommand(ITACommandHolder reply) {
        // Looks up the pending command and then removes it, so a second answer or a later timeout
        // for the same serial finds nothing.
        ITAChannelInfo info = getChannelInfo(reply.getId());
        ITACommandHolder command = info.rememberCommand(reply.getSerialNumber());
        info.forgetCommand(reply.getSerialNumber());
        return command;
    }

    /**
     * 数据分发
     *
     * @param bundle
     */
    private void dispatchReceivedCommand(Bundle bundle) {
        // Runs on the main thread through DispatchHandler. It peeks the sent command, cancels its
        // timeout, and gives the answer to solveUniversalCommand when the sent command was
        // universal, otherwise to dispatchReplyCommand with the sender address from the bundle.
        ITACommandHolder command = bundle.getParcelable("command");
        if (command != null) {
            String jsonData = new String(command.getData());
            ITALogger.debug("received answer: tag=" + Integer.toHexString(command.getTag()) + ", data=" + jsonData);
            String broadcastAddress = bundle.getString("ipAddress");//获取广播地址
            command.getFlag();
            ITAChannelInfo channelInfo = getChannelInfo(command.getId());
            ITACommandHolder sent = channelInfo.rememberCommand(command.getSerialNumber());//获取当前的命令参数
            // Cancel the pending timeout before dispatching, so a command that got a real answer
            // does not also get the timeout reply from TimeoutTask ten seconds after it was
            // sent.
            mDispatcher.removeCallbacks(channelInfo.rememberTimeout(command.getSerialNumber()));
            if (sent != null) {
                // Universal answers skip the tag switch, so whatever tag the caller chose is
                // reported as EVENT_USER_UNIVERSAL_COMMAND.
                if (sent.isUniversal()) {
                    solveUniversalCommand(command);
                } else {
                    // dispatch command
                    dispatchReplyCommand(command, broadcastAddress);
                }

            } else {
                // dispatch command
                dispatchReplyCommand(command, broadcastAddress);
            }
        }
    }

    private void dispatchPushMessageCommand(ITACommandHolder command, String broadcastAddress) {
    }

    /**
     * 命令分发，回复
     *
     * @param command
     * @param broadcastAddress
     */
    private void dispatchReplyCommand(ITACommandHolder command, String broadcastAddress) {
        // Answers with no pending command are dropped unless their tag is 519, 28944, 264 or
        // 41216, which may arrive without a recorded request. Example: an answer for serial 7
        // arriving after its timeout finds the command already removed and is dropped. A tag with
        // no case does nothing.
        ITACommandHolder sent = getRetrieveCommand(command);
        if (sent != null || command.getTag() == 519 || command.getTag() == 28944 ||
                command.getTag() == 264 || command.getTag() == 41216) {
            switch (command.getTag()) {
                case 257:
                    solveMacroCloudSecurityAnswer(command);
                    break;
                case 258: //应用授权
                    Log.i("Authorization", "getAnswer" + command.getSerialNumber());
                    solveApplicationAuthorizationAnswer(command);
                    break;
                case 259://注册
                    solveUserRegisterAnswer(command);
                    break;
                case 260:
                    solveUserLoginAnswer(command);
                    break;
                case 261://注销
                    solveUserLogoutAnswer(command);
                    break;
                case 262://修改密码
                    solveModifyPasswordAnswer(command);
                    break;
                case 263://找回密码
                    solveRetakePasswordAnswer(command);
                    break;
                case 264://异地登陆
                    solveAnotherLogin();
                    break;
                case 265://二维码返回信息
                    solveGetMessageWithQRCodeAnswer(command);
                    break;
                case 266://获取分享码
                    solveGetShareCodeAnswer(command);
                    break;
                case 267://验证分享码
                    solveValidateShareCodeAnswer(command);
                    break;
                case 268://获取设备非功能属性
                    solveGetDeviceUnfunctionalPropertyAnswer(command);
                    break;
                case 275:
                    solveUserRegisterAnswer(command);
                    break;
                case 278:
                    solveUserSetNewPasswordAnswer(command);
                    break;
                case 279:
                    solveRetakePasswordAnswer(command);
                    break;
                case 519://udp搜索
                    solveUdpFoundAnswer(command);
                    break;
                case 28944:
                    // Once sendUdptoSearchDevice has set isDeviceConnect, every 28944 answer goes
                    // to solveUdpFoundAnswers; before that they go to solveUdpFoundAnswer, which
                    // EasyLink and ESPTouch searches rely on.
                    if (!isDeviceConnect) {
                        solveUdpFoundAnswer(command);
                    } else {
                        solveUdpFoundAnswers(command);
                    }
                    break;
                case 41216://通知
                    solveNotifyAnswer(command);
                    break;
                case 1540://虚拟用户登陆检验
                    solveVirtualUserLogin(command);
                    break;
                case 4352: //绑定设备
                    solveUserBindDeviceAnswer(command);
                    break;
                case 4353://设备绑定设备
                    solveHostDeviceBindGuestDeviceAnswer(command);
                    break;
                case 4354://用户绑定用户
                    solveUserBindUserAnswer(command);
                    break;
                case 4355://添加一个新设备
                    solveAddDeviceAnswer(command);
                    break;
                case 4368: //解除绑定
                    solveUserUnbindDeviceAnswer(command);
                    break;
                case 4369://设备解除绑定
                    solveHostDeviceUnBindGuestDeviceAnswer(command);
                    break;
                case 4370://解除用户绑定
                    solveUserUnBindUserAnswer(command);
                    break;
                case 5120://让设备进行easyLink
                    solveBindDeviceByEasyLink(command);
                    break;
                case 8448://获取列表
                    solveGetBoundDevicesAnswer(command);
                    break;
                case 8449://查询列表
                    solveDeviceBoundDeviceListAnswer(command);
                    break;
                // Tags 8450, 8451, 8452, 8453, 8455 and 8467 all share solveGetListAnswer and
                // arrive as EVENT_GET_LIST.
                case 8450://查询列表
                    solveGetListAnswer(command);
                    break;
                case 8451://查询列表
                    solveGetListAnswer(command);
                    break;
                case 8452://查询列表
                    solveGetListAnswer(command);
                    break;
                case 8453://查询列表
                    solveGetListAnswer(command);
                    break;
                case 8455://查询列表
                    solveGetListAnswer(command);
                    break;
                case 8464://查询历史
                    solveQueryDeviceArgumentsHistoryByTime(command);
                    break;
                case 8465: //读取设备属性
                    solveGetDevicePropertyAnswer(command);
                    break;
                case 8466:
                    solveQueryUserConfigurationAnswer(command);
                    break;
                case 8467:
                    solveGetListAnswer(command);
                    break;
                case 8468://设备全部配置查询
                    solveQueryAllDeviceConfiguration(command);
                    break;
                case 8470://根据电话号码查用户
                    solveSearchUserWithPhoneNumAnswer(command);
                    break;
                case 8471:
                    solveGetDeviceRegisterInfoHistoryAnswer(command);
                    break;
                case 8480:
                    solveVerifyPhoneIsRegisteredAnswer(command);
                    break;
                case 12545://更新设备属性信息
                    solveUpdateDeviceAnswer(command);
                    break;
                case 12544://屏蔽设备
                    solveUpdateFamilyMemberDeviceAnswer(command);
                    break;
                case 12546://更新用户属性信息
                    solveUpDateUserInfoAnswer(command);
                    break;
                case 12289://设备数据上传
                    solveUpLoadDeviceDataAnswer(command);
                    break;
                case 12290://用户配置上传
                    solveUpLoadUserConfigurationAnswer(command);
                    break;
                case 12548:
                    solveDeviceHistoryAttachmentAnswer(command);
                    break;
                case 12549:
                    solveUpDataDeviceCustomPropertyAnswer(command);
                    break;
                case 12550:
                    solveUpLoadReadedHistoryAnswer(command);
                    break;
                case 12579:
                    solveUpLoadDeviceConfigurationAnswer(command);
                    break;
                case 12580://更新蓝牙设备
                    solveUpdateBluetoothDevicePropertyAnswer(command);
                    break;
                case 12581:
                    solveUpLoadFeedbackAnswer(command);
                    break;
                case 12582:
                    solveUpLoadDeviceFeedbackAnswer(command);
                    break;
                case 33024://添加家
                    solveAddHomeAnswer(command);
                    break;
                case 33025://添加区域
                    solveAddAreaAnswer(command);
                    break;
                case 33040://删除家
                    solveRemoveHomeAnswer(command);
                    break;
                case 33041://删除区域
                    solveRemoveAreaAnswer(command);
                    break;
                case 33042://删除家庭成员
                    solveRemoveFamilyMemberAnswer(command);
                    break;
                case 33056://更新家
                    solveUpDateHomeAnswer(command);
                    break;
                case 33057://更新区域
                    solveUpDateAreaAnswer(command);
                    break;
                case 61712://捕蚊灯
                    solveUserQueryBugCatchAmountByTime(command);
                    break;
                case 12593://订阅服务
                    solveSubscribeDeviceInfoAnswer(command);
                    break;
                case 16640://发送控制命令后获取结果
                    solveUserControlDeviceAnswer(command);
                    break;
                case 21520://推送消息
                    solveReceivePushMessageAnswer(command);
                    break;
            }
        }
    }

    /**
     * 请求通信密钥
     */
    private void askForMacroCloudCommunicatingKey() {
        // Requests the cloud session secret with tag 257 under security flags (true, true, false),
        // using deliverCommandImmediate instead of deliverCommand. The command is not recorded, so
        // no timeout is scheduled.
        ITALogger.i("askForMacroCloudCommunicatingKey");
        ITAChannelInfo info = mChannelMap.get("0000");
        info.configSecurity(true, true, false);
        ITACommandHolder commandHolder = new ITACommandHolder("0000");//创建一个实例
        commandHolder.setReply("0000000000000000");
        commandHolder.setTag(257);
        byte[] commandBytes = mDataPacketizer.pack(info, commandHolder, "cloudStubAddress");
        Bundle bundle = new Bundle();
        bundle.putByteArray("cmdBytes", commandBytes);
        mTcpSocketConnection.deliverCommandImmediate(bundle);
    }

    /**
     * 保存密钥
     *
     * @param command
     */
    private void solveMacroCloudSecurityAnswer(ITACommandHolder command) {
        // On result 0 stores the secret under "cloudStubAddress" in the key cache, turns on the
        // third security flag of channel "0000", and runs the cloud handshake. Other result codes
        // change nothing; unparsable data is logged.
        try {
            String data = new String(command.getData());
            JSONObject jsonContainer = new JSONObject(data);
            int result = jsonContainer.getInt("result_code");
            if (result == 0) {
                String macroCloudSecureKey = jsonContainer.getJSONObject("data").getString("secret");
                ITALogger.debug("macroCloud secure key received");
                mKeyCache.update("cloudStubAddress", ITAUtilities.transformIdentityToBytes(macroCloudSecureKey));
                ITAChannelInfo channelInfo = getChannelInfo("0000");
                channelInfo.configSecurity(true, true, true);
                establishMacroCloudConnection();
            }
        } catch (JSONException e) {
            ITALogger.e("Cannot parse data as JSON string.", e);
        }
    }

    /**
     * 自动登陆
     */
    private void tryAutoLogin() {
        // Logs in again with the name, hashed password, UUID and token saved by
        // solveUserLoginAnswer, but only when a login was saved and no user is logged in now.
        ITALogger.i("tryAutoLogin");
        SharedPreferences sp = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("islogin", false);//是否登陆过
        if (isLogin && !mAppInfo.isUserLogin()) {//如果登陆状态并且本机中没有登录，去尝试登陆
            //获取缓存数据
            String username = sp.getString("user_name", null);//用户名
            String password = sp.getString("user_password", null);//用户密码
            String uuid = sp.getString("UUID", null);
            String token = sp.getString("token", null);
            sendUserAutoLoginRequest(username, password, uuid, token, packageName);
        }
    }

    /**
     * 云连接
     */
    private void establishMacroCloudConnection() {
        // Cloud handshake after a connect: enable the link, start a 20 s heartbeat on channel
        // "0000", request authorization and tell clients the cloud is up. The authorization answer
        // then lets checkApplicationAuthorized accept callers.
        setMacroCloudEnabled(true);
        mTcpSocketConnection.startHeartbeat("cloudStubAddress", new ITASocketConnection.ITAHeartbeatWrapper("0000", 1000 * 20));//20000毫秒（20秒），重复发送心跳包
        sendApplicationAuthorizationRequest(mAppInfo);
        ITALogger.i("Macro-Cloud connection established.");
        notifyRemoteCallback(EVENT_MACROCLOUD_CHANGED, 0, null);
        if (mAppInfo != null) {
            if (mAppInfo.isUserLogin()) {
            }
        }
    }

    /**
     * Sends a user registration request to the cloud.
     *
     * @return serial number, -3 on illegal arguments, -4 on JSON error
     */
    private int sendUserRegisterRequest(String username, String password, String email, String phone) {
        // Validates, then sends tag 259 with the trimmed name, the identity string of the MD5 hash
        // of the trimmed password, the optional email and the phone. Returns the serial the
        // EVENT_USER_REGISTER callback will carry, -3 from the check, or -4 on a JSON error.
        if (!checkRegisterArgumentLegal(username, password, email, phone))
            return -3;

        JSONObject js = new JSONObject();
        try {
            if (username != null)
                js.put("user_name", username.trim());
            js.put("user_password", ITAUtilities.transformBytesToIdentity(ITAUtilities.encodeMD5(password.trim())));
            if (email != null)
                js.put("user_email", email.trim());
            js.put("user_phone", phone.trim());
        } catch (JSONException ignore) {
            return -4;
        }

        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply("0000000000000000");
        command.setTag(259);
        command.setData(js.toString().getBytes());
        ITAChannelInfo macroChannel = getChannelInfo("0000");
        // sequensor hands out the serial that links this request, its timeout and its answer.
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(macroChannel, command, true);

        return serialNumber;
    }

    /**
     * Sends a user registration request verified by SMS code.
     *
     * @return serial number, -3 on illegal arguments, -4 on JSON error
     */
    private int sendUserRegisterBySMSRequest(String userzone, String username, String password, String smsCode) {
        // Tag 275. The zone defaults to "86" and loses every '+', so "+852" becomes "852". The
        // answer goes to solveUserRegisterAnswer, like tag 259.
        if (!checkRegisterArgumentLegal(username, password, smsCode))
            return -3;
        JSONObject js = new JSONObject();
        try {
            if (username != null)
                js.put("user_name", username.trim());
            if (userzone == null || userzone.equals(""))
                userzone = "86";
            js.put("user_zone", userzone.replaceAll("\\+", ""));
            js.put("user_password", ITAUtilities.transformBytesToIdentity(ITAUtilities.encodeMD5(password.trim())));
            js.put("sms_code", smsCode.trim());
            js.put("OS_type", String.valueOf(0));
        } catch (JSONException ignore) {
            return -4;
        }

        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply("0000000000000000");
        command.setTag(275);
        command.setData(js.toString().getBytes());
        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(macroChannel, command, true);

        return serialNumber;
    }

    /**
     * Sends a login request.
     *
     * @return serial number, -4 on JSON error
     */
    private int sendUserLoginRequest(String userzone, String username, String password, String token, String uuid,
                                     String packageName) {

        // Tag 260. Unlike the register requests, the password is hashed without trimming, so
        // leading or trailing spaces change the hash. username, uuid and packageName must be
        // non-null because trim is called on them and only JSONException is caught.
        JSONObject js = new JSONObject();
        try {
            if (userzone == null || userzone.equals(""))
                userzone = "86";

            userzone = userzone.replaceAll("\\+", "");
            js.put("user_zone", userzone);
            String encodedPassword = ITAUtilities.transformBytesToIdentity(ITAUtilities.encodeMD5(password));
            js.put("user_name", username.trim());
            js.put("user_password", encodedPassword);
            js.put("UUID", uuid.trim());
            js.put("OS_type", String.valueOf(0));
            js.put("app_name", packageName.trim());
            if (token != null)
                js.put("token", token.trim());

        } catch (JSONException ignore) {
            return -4;
        }

        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply("0000000000000000");
        command.setTag(260);
        command.setData(js.toString().getBytes());

        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);
        sendCommandByMacroCloud(macroChannel, command, true);

        return serialNumber;
    }

    /**
     * Sends a login request with an already encoded password, logging out first if needed.
     *
     * @return serial number, -4 on JSON error
     */
    private int sendUserAutoLoginRequest(String username, String password, String uuid, String token,
                                         String packageName) {

        // Logs out first when a user is logged in, so the server sees a logout and then a login.
        // The password is sent as given because the stored value is already hashed; no zone is
        // sent.
        if (mAppInfo.isUserLogin())
            sendUserLogoutRequest();

        ITALogger.i("AutoLogin");

        JSONObject js = new JSONObject();
        try {
            js.put("user_name", username.trim());
            js.put("user_password", password.trim());
            js.put("UUID", uuid.trim());
            js.put("OS_type", String.valueOf(0));
            js.put("app_name", packageName.trim());
            if (token != null)
                js.put("token", token.trim());
        } catch (JSONException ignore) {
            return -4;
        }

        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply("0000000000000000");
        command.setTag(260);
        command.setData(js.toString().getBytes());

        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);
        sendCommandByMacroCloud(macroChannel, command, true);

        return serialNumber;
    }

    /**
     * Sends a logout request.
     *
     * @return serial number
     */
    private int sendUserLogoutRequest() {
        // Tag 261 with no payload; the reply field carries the user id. solveUserLogoutAnswer
        // clears the saved login flag.
        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply(mAppInfo.getUserId());
        command.setTag(261);
        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(macroChannel, command, true);
        return serialNumber;
    }

    /**
     * Sends a request to retrieve the password.
     *
     * @param username User name information
     * @param email    Mailbox Information
     * @param phone    Telephone information
     * @return serial number, -4 on JSON error
     */
    private int sendRetakePasswordRequest(String username, String email, String phone) {

        // Tag 263 with the three strings unhashed, as user_name, user_phone and user_email in that
        // order of parameters.
        JSONObject js = new JSONObject();
        try {
            js.put("user_name", username);
            js.put("user_phone", phone);
            js.put("user_email", email);
        } catch (JSONException ignore) {
            return -4;
        }

        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply("0000000000000000");
        command.setTag(263);
        command.setData(js.toString().getBytes());
        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(macroChannel, command, true);
        return serialNumber;
    }

    /**
     * Tag 279: the zone defaults to "86" with '+' removed, the trimmed new password is hashed, and
     * the SMS code is sent as given.
     */
    private int sendRetakePasswordWithSMSRequest(String userzone, String username, String password, String smsCode) {
        JSONObject js = new JSONObject();
        try {
            if (userzone == null || userzone.equals(""))
                userzone = "86";
            js.put("user_zone", userzone.replaceAll("\\+", ""));
            js.put("user_name", username);
            js.put("new_password", ITAUtilities.transformBytesToIdentity(ITAUtilities.encodeMD5(password.trim())));
            js.put("sms_code", smsCode);
            js.put("OS_type", String.valueOf(0));
        } catch (JSONException e) {
            return -4;
        }
        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply("0000000000000000");
        command.setTag(279);
        command.setData(js.toString().getBytes());
        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(macroChannel, command, true);
        return serialNumber;
    }

    /**
     * Sends a request to modify the password of the logged in user.
     *
     * @param oldPassword User old password
     * @param newPassword User's new password
     * @return serial number, -4 on JSON error
     */
    private int sendModifyPassword(String oldPassword, String newPassword) {

        // Tag 262 with the user id and both passwords trimmed and hashed the same way as at
        // registration.
        JSONObject js = new JSONObject();
        try {
            js.put("user_id", mAppInfo.getUserId());
            js.put("old_password", ITAUtilities.transformBytesToIdentity(ITAUtilities.encodeMD5(oldPassword.trim())));
            js.put("new_password", ITAUtilities.transformBytesToIdentity(ITAUtilities.encodeMD5(newPassword.trim())));
        } catch (JSONException ignore) {
            return -4;
        }
        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply(mAppInfo.getUserId());
        command.setTag(262);
        command.setData(js.toString().getBytes());
        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(macroChannel, command, true);
        return serialNumber;
    }

    /**
     * Reuses the registration check, so the phone must pass isPhoneNumberAvailable and the
     * password be 1 to 40 characters after trimming, else -3. Tag 278.
     */
    private int sendUserSetNewPasswordRequest(String phone, String password) {
        if (!checkRegisterArgumentLegal(null, password, null, phone))
            return -3;

        JSONObject js = new JSONObject();
        try {
            js.put("user_name", phone.trim());
            js.put("new_password", ITAUtilities.transformBytesToIdentity(ITAUtilities.encodeMD5(password.trim())));
        } catch (JSONException ignore) {
            return -4;
        }

        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply("0000000000000000");
        command.setTag(278);
        command.setData(js.toString().getBytes());
        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(macroChannel, command, true);
        return serialNumber;
    }

    /**
     * Sends a request binding the device to the logged in user.
     *
     * @return serial number, -4 on JSON error
     */
    private int sendBindDeviceRequest(String deviceId) {

        // Tag 4352 binds deviceId to the logged-in user. solveUserBindDeviceAnswer handles the
        // answer and reports EVENT_USER_BIND_DEVICE.
        JSONObject js = new JSONObject();
        try {
            js.put("user_id", mAppInfo.getUserId());
            js.put("device_id", deviceId);
        } catch (JSONException ignore) {
            return -4;
        }

        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply(mAppInfo.getUserId());
        command.setTag(4352);
        command.setData(js.toString().getBytes());

        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(macroChannel, command, true);
        return serialNumber;
    }

    /**
     * Sends a request binding the device to the given user.
     *
     * @param deviceId Device ID information
     * @param userId   User ID information
     * @return serial number, -4 on JSON error
     */
    private int sendBindDeviceRequest(String deviceId, String userId) {
        // Same tag as the one-argument form but with the given user id; the reply field still
        // carries the logged-in user.
        JSONObject js = new JSONObject();
        try {
            js.put("user_id", userId);
            js.put("device_id", deviceId);
        } catch (JSONException ignore) {
            return -4;
        }

        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply(mAppInfo.getUserId());
        command.setTag(4352);
        command.setData(js.toString().getBytes());

        ITAChannelInfo macroChannel = getChannelInfo("0000");
        int serialNumber = macroChannel.sequensor();
        command.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(macroChannel, command, true);
        return serialNumber;
    }

    /**
     * Handles the application authorization answer.
     *
     * @param command ITACommandHolder
     */
    private void solveApplicationAuthorizationAnswer(ITACommandHolder command) {
        // Needs the sent command, since app_name is read from it. Result 0 enables authorization,
        // copies each data field into versionData and updateInfo as strings and reports success.
        // Any other code, including the "97" TimeoutTask puts in after ten silent seconds,
        // disconnects the TCP link and reports EVENT_APP_AUTHORITY_ERROR.
        ITACommandHolder sent = retrieveCommand(command);
        if (sent == null)
            return;

        String response = new String(command.getData());
        Bundle versionData = new Bundle();
        try {
            JSONObject jTemp = new JSONObject(response);
            int resultCode = jTemp.getInt("result_code");
            JSONObject jSent = new JSONObject(new String(sent.getData()));
            String appName = jSent.getString("app_name");

            if (resultCode == 0) {
                mAppInfo.enableAuthority(true);
                JSONObject jData = jTemp.getJSONObject("data");
                Iterator<String> allKey = jData.keys();
                while (allKey.hasNext()) {
                    String key = allKey.next();
                    versionData.putString(key, jData.get(key).toString());

                    updateInfo.put(key, jData.get(key).toString());
                }
                ITAResult result = new ITAResult(resultCode, null, versionData);

                notifyRemoteCallback(EVENT_APP_AUTHORITY_SUCCESS, 0, result);
                ITALogger.i(appName + " has been authorized.");
            } else {
                //when authority invalid, disconnect to macro cloud and notify
                if (mTcpSocketConnection != null)
                    mTcpSocketConnection.disconnect();
                notifyRemoteCallback(EVENT_APP_AUTHORITY_ERROR, 0, null);
            }
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }
    }

    /**
     * Handles the user registration answer.
     *
     * @param command ITACommandHolder
     */
    private void solveUserRegisterAnswer(ITACommandHolder command) {
        // Handles tags 259 and 275. The message is the requested user name, replaced by the
        // server's user_name on success.
        ITACommandHolder request = retrieveCommand(command);
        if (request == null)
            return;

        String response = new String(command.getData());
        try {

            JSONObject jsTemp = new JSONObject(new String(request.getData()));
            String userName = jsTemp.optString("user_name");

            jsTemp = new JSONObject(response);
            int resultCode = jsTemp.getInt("result_code");
            if (resultCode == 0) {
                jsTemp = jsTemp.getJSONObject("data");
                userName = jsTemp.getString("user_name");
            }

            ITAResult result = new ITAResult(resultCode, userName, null);
            notifyRemoteCallback(EVENT_USER_REGISTER, command.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }
    }

    /**
     * Handles the answer to setting a new password.
     *
     * @param command ITACommandHolder
     */
    private void solveUserSetNewPasswordAnswer(ITACommandHolder command) {
        // Reports only the result code of the new-password request.
        ITACommandHolder request = retrieveCommand(command);
        if (request == null)
            return;

        String response = new String(command.getData());
        try {
            JSONObject jsTemp = new JSONObject(new String(request.getData()));
            jsTemp.getString("user_name");

            jsTemp = new JSONObject(response);
            int resultCode = jsTemp.getInt("result_code");
            ITAResult result = new ITAResult(resultCode, null, null);
            notifyRemoteCallback(EVENT_SET_NEW_PASSWORD, command.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }
    }

    /**
     * Handles the login answer and stores the login information on success.
     *
     * @param command ITACommandHolder
     */
    private void solveUserLoginAnswer(ITACommandHolder command) {
        // On success builds the user info (an empty user_version counts as 0), logs the user in,
        // saves name, hashed password, UUID, any token and islogin true for tryAutoLogin, and
        // reports the user id. On failure the message is the requested user name.
        ITACommandHolder request = retrieveCommand(command);

        Log.i("login", Integer.toString(command.getSerialNumber()));
        if (request == null)
            return;

        String response = new String(command.getData());
        try {

            JSONObject jsRequest = new JSONObject(new String(request.getData()));
            String userName = jsRequest.getString("user_name");

            JSONObject jsTemp = new JSONObject(response);
            int resultCode = jsTemp.getInt("result_code");
            if (resultCode == 0) {

                jsTemp = jsTemp.getJSONObject("data");
                String userId = jsTemp.getString("user_id");
                String userNickName = jsTemp.getString("user_name");
                String userVersion = jsTemp.optString("user_version");
                ITAUserInfo info = new ITAUserInfo(userNickName, userId, userVersion
                        .equals("") ? 0 : Integer.parseInt(userVersion));
                mAppInfo.login(info);
                userName = userId;


                {
                    SharedPreferences preferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("user_name", userNickName);
                    editor.putString("user_password", jsRequest.getString("user_password"));
                    editor.putString("UUID", jsRequest.getString("UUID"));
                    jsRequest.optString("token");
                    if (!jsRequest.optString("token").equals(""))
                        editor.putString("token", jsRequest.getString("token"));
                    editor.putBoolean("islogin", true);
                    editor.apply();
                }

            }

            ITAResult result = new ITAResult(resultCode, userName, null);
            ITALogger.i("login", Integer.toString(command.getSerialNumber()));

            notifyRemoteCallback(EVENT_USER_LOGIN, command.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }
    }

    /**
     * Handles the logout answer and clears the stored login flag.
     *
     * @param command ITACommandHolder
     */
    private void solveUserLogoutAnswer(ITACommandHolder command) {
        // Logs out locally only on result 0, but clears the saved login flag after any parsable
        // answer, including a timeout reply.
        retrieveCommand(command);

        String response = new String(command.getData());
        try {
            JSONObject jsTemp = new JSONObject(response);
            int resultCode = jsTemp.getInt("result_code");
            if (resultCode == 0) {
                mAppInfo.logout();
            }

            {
                SharedPreferences preferences = getSharedPreferences("LoginInfo", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("islogin", false);
                editor.apply();
            }

            ITAResult result = new ITAResult(resultCode, null, null);
            Log.i("logout", Integer.toString(command.getSerialNumber()));
            notifyRemoteCallback(EVENT_USER_LOGOUT, command.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }
    }

    /**
     * Handles the answer to a password retrieval request.
     *
     * @param command ITACommandHolder
     */
    private void solveRetakePasswordAnswer(ITACommandHolder command) {
        // Reports only the result code; used for tags 263 and 279.
        retrieveCommand(command);

        String response = new String(command.getData());
        try {
            JSONObject jsTemp = new JSONObject(response);
            int resultCode = jsTemp.getInt("result_code");
            ITAResult result = new ITAResult(resultCode, null, null);
            notifyRemoteCallback(EVENT_RETAKEN_PASSWORD, command.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }
    }

    /**
     * Handles the answer to a password modification request.
     *
     * @param command ITACommandHolder
     */
    private void solveModifyPasswordAnswer(ITACommandHolder command) {
        // Reports only the result code of the password change.
        retrieveCommand(command);

        String response = new String(command.getData());
        try {
            JSONObject jsTemp = new JSONObject(response);
            int resultCode = jsTemp.getInt("result_code");
            ITAResult result = new ITAResult(resultCode, null, null);
            notifyRemoteCallback(EVENT_MODIFY_PASSWORD, command.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }
    }

    /**
     * Handles the device binding answer; when the request carries an extra number,
     * the result is also broadcast over the search connection.
     *
     * @param command ITACommandHolder
     */
    private void solveUserBindDeviceAnswer(ITACommandHolder command) {
        // On success the bundle holds device id, brand, MAC, online flag ("1" means true) and key.
        // On failure only the requested device id is reported. In both cases, when the request
        // carries an extra number set by solveUdpFoundAnswer, the result code is broadcast back on
        // port 8091 with tag 265 and that number as serial.
        ITACommandHolder request = retrieveCommand(command);
        String response = new String(command.getData());
        try {
            JSONObject jsTemp = new JSONObject(response);
            Log.i("BindDevice", "bind answer received");
            Bundle bundle = new Bundle();
            int resultCode = jsTemp.getInt("result_code");
            if (resultCode == 0) {

                jsTemp = jsTemp.optJSONObject("data");
                bundle.putString("device_id", jsTemp.getString("device_id"));
                bundle.putString("device_brand", jsTemp.optString("device_brand"));
                bundle.putString("device_mac", jsTemp.getString("device_mac"));
                bundle.putBoolean("device_online", jsTemp.getString("device_online").equals("1"));
                bundle.putString("device_key", jsTemp.optString("device_key"));
                String deviceId = jsTemp.getString("device_id");
                ITAResult result = new ITAResult(resultCode, deviceId, bundle);
                Log.i("serialNumber", "" + command.getSerialNumber());
                notifyRemoteCallback(EVENT_USER_BIND_DEVICE, command.getSerialNumber(), result);
                Log.i("serialExtraNumber", "" + request.getmExtraNumber());
                if (request.getmExtraNumber() != -1) {
                    JSONObject object = new JSONObject();
                    object.put("result_code", resultCode);
                    ITACommandHolder commandCopy = new ITACommandHolder("0000000000000000");
                    commandCopy.setTag(265);
                    commandCopy.setReply(mAppInfo.getUserId());
                    commandCopy.setData(object.toString().getBytes());
                    int key = request.getmExtraNumber();
                    commandCopy.setSerialNumber(key);
                    sendSearchBroadcastCommandByMicroCloud(commandCopy, 8091);
                }


            } else {


                String deviceId = new JSONObject(new String(request.getData())).optString("device_id");

                ITAResult result = new ITAResult(resultCode, deviceId, bundle);
                Log.i("serialNumber", "" + command.getSerialNumber());
                notifyRemoteCallback(EVENT_USER_BIND_DEVICE, command.getSerialNumber(), result);
                if (request.getmExtraNumber() != -1) {
                    JSONObject object = new JSONObject();
                    object.put("result_code", resultCode);
                    ITACommandHolder commandCopy = new ITACommandHolder("0000000000000000");
                    commandCopy.setTag(265);
                    commandCopy.setReply(mAppInfo.getUserId());
                    commandCopy.setData(object.toString().getBytes());
                    int key = request.getmExtraNumber();
                    commandCopy.setSerialNumber(key);
                    sendSearchBroadcastCommandByMicroCloud(commandCopy, 8091);

                }
            }
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }
    }


    /******************************* Utilities ***************************/

    /**
     * Sends a UDP search request
     *
     * @return result
     */
    private int sendUdpSearchRequest() {
        // Broadcasts a tag-265 search frame with the fixed serial 2 to devicePort(); it returns 0
        // at once because answers come back as callbacks.
        Log.d("INTERFACE", "HERE1");

        ITACommandHolder commandCopy = new ITACommandHolder("0000000000000000");
        commandCopy.setTag(265);
        commandCopy.setReply(mAppInfo.getUserId());
        commandCopy.setSerialNumber(2);
        sendBroadcastCommandByMicroCloud(commandCopy, devicePort());
        return 0;
    }

    /**
     * Sends a broadcast over the UDP connection of the micro-cloud
     *
     * @param command
     * @param senderPort Sent UDP request dedicated port
     */
    private void sendBroadcastCommandByMicroCloud(ITACommandHolder command, int senderPort) {
        // Drops the command silently while the UDP path is down. Otherwise packs it for channel
        // "0000" without a key address, sends it to the channel's IP, and adds senderPort when
        // positive; sendUserUdpControlDeviceRequest, for example, passes 0x22B8, which is 8888.
        if (!isMicroCloudAvailable)
            return;
        Log.d("INTERFACE", "HERE3");
        ITAChannelInfo channel = getChannelInfo("0000");

        byte[] cmd = mDataPacketizer.pack(channel, command);
        Bundle data = new Bundle();
        data.putByteArray("cmdBytes", cmd);
        data.putString("ipAddress", channel.getIpAddress());
        if (senderPort > 0)
            data.putInt("senderPort", senderPort);
        mUdpSocketConnection.deliverCommand(data);
    }

    /**
     * Sends a broadcast over the search connection of the micro-cloud
     *
     * @param command
     * @param senderPort Sent UDP request dedicated port
     */
    private void sendSearchBroadcastCommandByMicroCloud(ITACommandHolder command, int senderPort) {
        // Same packing as sendBroadcastCommandByMicroCloud, sent over the one-shot search
        // connection instead of the UDP device connection.
        if (!isMicroCloudAvailable)
            return;
        Log.d("INTERFACE", "HERE3");
        ITAChannelInfo channel = getChannelInfo("0000");

        byte[] cmd = mDataPacketizer.pack(channel, command);
        Bundle data = new Bundle();
        data.putByteArray("cmdBytes", cmd);
        data.putString("ipAddress", channel.getIpAddress());
        if (senderPort > 0)
            data.putInt("senderPort", senderPort);
        mSearchSocketConnection.deliverCommand(data);
    }

    /**
     * Sends the application authorization request with the package name and SDK key
     */
    private void sendApplicationAuthorizationRequest(ITAAppInfo appInfo) {
        // Tag 258 with package name and SDK key. A null appInfo throws on getPackageName, which is
        // caught, and nothing is sent.
        JSONObject subObj = new JSONObject();
        try {
            subObj.put("app_name", appInfo.getPackageName());
            subObj.put("SDK_KEY", appInfo.getAuthority());
        } catch (JSONException | NullPointerException e) {
            return;
        }

        ITACommandHolder command = new ITACommandHolder("0000");
        command.setReply("0000000000000000");
        command.setTag(258);
        command.setData(subObj.toString().getBytes());
        sendCommandByMacroCloud(getChannelInfo("0000"),
                command, true);
    }

    /**
     * Variant that reports the found device and, when a user is logged in, binds it. The bind
     * request takes udpSerial as serial and keeps the answer's serial as extra number, so
     * solveUserBindDeviceAnswer echoes the result to the device with that serial; ip becomes
     * channel "0000"'s address. An id not 16 characters long gives result 21.
     */
    private void solveUdpFoundAnswer(ITACommandHolder command, String ip) {
        mDispatcher.removeCallbacks(easylinkTimeout);

        retrieveCommand(command);
        ITALogger.i("here");
        int serialNumber = command.getSerialNumber();
        String payload = new String(command.getData());

        Bundle bundle = new Bundle();
        int resultCode = 0;
        String returnStr = null;

        try {
            JSONObject object = new JSONObject(payload);
            String deviceId = object.getString("device_id");
            bundle.putString("device_id", deviceId);
            if (deviceId.length() != 16) resultCode = 21;
            ITAResult result = new ITAResult(resultCode, returnStr, bundle);
            ITALogger.i("JANEDEBUG"+deviceId);
            notifyRemoteCallback(EVENT_UDP_FOUND, udpSerial, result);
            // A logged-in user gets the found device bound to the account right away
            if (mAppInfo.isUserLogin()) {
                Log.i("bindDevice","bindDevice");
                JSONObject json = new JSONObject();
                json.put("user_id", mAppInfo.getUserId());
                json.put("device_id", deviceId);
                ITACommandHolder holder = new ITACommandHolder("0000");
                holder.setReply(mAppInfo.getUserId());
                holder.setTag(4352);
                holder.setData(json.toString().getBytes());

                ITAChannelInfo channel = getChannelInfo("0000");
                channel.updateIpAddress(ip);
                int replySerial = serialNumber;
                serialNumber = udpSerial;
                holder.setSerialNumber(serialNumber);
                holder.setmExtraNumber(replySerial);
                sendCommandByMacroCloud(channel, holder, true);
            }
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
        return;
    }
    /**
     * Stops the UDP resend loop, cancels the EasyLink and ESPTouch timeouts, closes the UDP link
     * and reports with udpSerial. Example: device_id "ABC" gives result 21, a 16-character id
     * gives 0; a payload without device_id is logged, nothing is reported, and the search still
     * counts as ended.
     */
    private void solveUdpFoundAnswer(ITACommandHolder command) {
        isReceiveDeviceId = true;
        mDispatcher.removeCallbacks(easylinkTimeout);
        mDispatcher.removeCallbacks(espTimeout);

        retrieveCommand(command);
        ITALogger.i("here");
        command.getSerialNumber();
        String payload = new String(command.getData());

        Bundle bundle = new Bundle();
        int resultCode = 0;
        String returnStr = null;

        try {
            JSONObject object = new JSONObject(payload);
            String deviceId = object.getString("device_id");
            bundle.putString("device_id", deviceId);
            if (deviceId.length() != 16) resultCode = 21;
            ITAResult result = new ITAResult(resultCode, returnStr, bundle);
            ITALogger.i("Found"+deviceId);
            if (mUdpSocketConnection != null) {
                mUdpSocketConnection.destroy();
                mUdpSocketConnection = null;
            }
            notifyRemoteCallback(EVENT_UDP_FOUND, udpSerial, result);

        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
        return;
    }
    /**
     * Answer path for sendUdptoSearchDevice: cancels its five-second timeout and reports like
     * solveUdpFoundAnswer, but leaves the pending commands and isReceiveDeviceId untouched.
     */
    private void solveUdpFoundAnswers(ITACommandHolder command) {
        mDispatcher.removeCallbacks(udpSearchTimeout);
        ITALogger.i("here");
        command.getSerialNumber();
        String payload = new String(command.getData());

        Bundle bundle = new Bundle();
        int resultCode = 0;
        String returnStr = null;

        try {
            JSONObject object = new JSONObject(payload);
            String deviceId = object.getString("device_id");
            bundle.putString("device_id", deviceId);
            if (deviceId.length() != 16) resultCode = 21;
            ITAResult result = new ITAResult(resultCode, returnStr, bundle);
            ITALogger.i("Found"+deviceId);
            if (mUdpSocketConnection != null) {
                mUdpSocketConnection.destroy();
                mUdpSocketConnection = null;
            }
            notifyRemoteCallback(EVENT_UDP_FOUND, udpSerial, result);

        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
        return;
    }
    /**
     * On success the message is the device id from the request; on failure it is null.
     */
    private void solveUserUnbindDeviceAnswer(ITACommandHolder command) {
        ITACommandHolder request = retrieveCommand(command);
        if (request == null) return;

        String payload = new String(command.getData());
        JSONObject object;
        JSONObject requestObject;

        try {
            object = new JSONObject(payload);
            requestObject = new JSONObject(new String(request.getData()));

            int resultCode = object.getInt("result_code");
            String deviceId = null;
            if (resultCode == 0) {
                deviceId = requestObject.getString("device_id");
            }
            ITAResult result = new ITAResult(resultCode, deviceId, null);
            notifyRemoteCallback(EVENT_USER_UNBIND_DEVICE, command.getSerialNumber(), result);
            return;
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
    }

    /**
     * The request's device_id array holds [host, guest]; the host becomes the message and the
     * guest the bundle's device_id. Example: host "A" and guest "B" give message "A" and bundle
     * device_id "B".
     */
    private void solveHostDeviceBindGuestDeviceAnswer(ITACommandHolder command) {
        ITACommandHolder request = retrieveCommand(command);
        if (request == null) return;

        String payload = new String(command.getData());
        JSONObject object;
        JSONObject requestObject;

        try {
            object = new JSONObject(payload);
            requestObject = new JSONObject(new String(request.getData()));

            int resultCode = object.getInt("result_code");

            JSONArray array = requestObject.getJSONArray("device_id");
            String deviceFrom = array.getString(0);
            String deviceTo = array.getString(1);

            Bundle bundle = new Bundle();
            bundle.putString("device_id", deviceTo);

            ITAResult result = new ITAResult(resultCode, deviceFrom, bundle);
            notifyRemoteCallback(EVENT_DEVICE_BIND_DEVICE, command.getSerialNumber(), result);
            return;
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
    }

    /**
     * Same mapping as the bind answer, reported as EVENT_DEVICE_UNBIND_DEVICE.
     */
    private void solveHostDeviceUnBindGuestDeviceAnswer(ITACommandHolder command) {
        ITACommandHolder request = retrieveCommand(command);
        if (request == null) return;

        String payload = new String(command.getData());
        JSONObject object;
        JSONObject requestObject;

        try {
            object = new JSONObject(payload);
            requestObject = new JSONObject(new String(request.getData()));

            int resultCode = object.getInt("result_code");

            JSONArray array = requestObject.getJSONArray("device_id");
            String deviceFrom = array.getString(0);
            String deviceTo = array.getString(1);

            Bundle bundle = new Bundle();
            bundle.putString("device_id", deviceTo);

            ITAResult result = new ITAResult(resultCode, deviceFrom, bundle);
            notifyRemoteCallback(EVENT_DEVICE_UNBIND_DEVICE, command.getSerialNumber(), result);
            return;
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
    }

    /**
     * Ignored unless a user is logged in. On result 0 builds an ITADeviceInfo per entry with
     * optional user_config and user_data, caches the list on the user info and sends it as
     * "device_list"; the message is the raw data array, or "[]" on failure. A missing required
     * field drops the whole answer.
     */
    private void solveGetBoundDevicesAnswer(ITACommandHolder command) {
        retrieveCommand(command);
        String payload = new String(command.getData());
        if (mAppInfo.isUserLogin()) {
            Bundle bundle = new Bundle();
            try {
                JSONObject object = new JSONObject(payload);
                int resultCode = object.getInt("result_code");
                String returnStr = "[]";
                if (resultCode == 0) {
                    JSONArray array = object.getJSONArray("data");
                    returnStr = array.toString();
                    ArrayList<ITADeviceInfo> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject device = array.getJSONObject(i);
                        String id = device.getString("device_id");
                        String brand = device.getString("device_brand");
                        String mac = device.getString("device_mac");
                        String online = device.getString("device_online");
                        device.optString("device_version");
                        String key = device.getString("device_key");
                        String nickname = device.optString("device_nickname");
                        device.optString("device_iot_type");
                        ITADeviceInfo deviceInfo = new ITADeviceInfo(id, brand,"", mac, "1".equals(online), key);
                        deviceInfo.setmNickname(nickname);
                        if (device.optJSONObject("user_config")!= null){
                            JSONObject userConfig = device.optJSONObject("user_config");
                            String name = userConfig.optString("device_name");
                            String area= userConfig.optString("device_area");
                            String push  =userConfig.optString("isPush");
                            Bundle customer = new Bundle();
                            customer.putString("device_name",name);
                            customer.putString("device_area",area);
                            customer.putString("isPush",push);
                            deviceInfo.setmUserConfig(customer);
                            if (device.optJSONObject("user_config").optJSONObject("user_data")!=null){
                                Bundle custom =new Bundle();
                                JSONObject userData = device.optJSONObject("user_config").optJSONObject("user_data");
                                Iterator<String> iterator = userData.keys();
                                while (iterator.hasNext()){
                                    String dataKey = iterator.next();
                                    String dataValue = userData.getString(dataKey);
                                    custom.putString(dataKey,dataValue);
                                }
                                deviceInfo.setmCustom(custom);
                            }
                        }
                        list.add(deviceInfo);
                    }
                    bundle.putParcelableArrayList("device_list", list);
                    if (mAppInfo.isUserLogin()) {
                        mAppInfo.getUserInfo().resetDeviceList(list);
                    }
                }
                ITAResult result = new ITAResult(resultCode, returnStr, bundle);
                notifyRemoteCallback(EVENT_QUERY_BOUND_DEVICE_LIST, command.getSerialNumber(), result);
            } catch (JSONException e) {
                ITALogger.e("json syntax error", e);
                return;
            }
        }
        return;
    }

    /**
     * The message is user_version. Fields present in user_config are copied, and custom settings
     * are read from the object keyed by the user id, where sendUpLoadUserConfigurationRequest
     * writes them.
     */
    private void solveQueryUserConfigurationAnswer(ITACommandHolder command) {
        retrieveCommand(command);
        ITAUserInfo userInfo = mAppInfo.getUserInfo();
        String userName = userInfo.getUserName();
        String payload = new String(command.getData());
        ITAUserConfig userConfig = new ITAUserConfig();

        Bundle bundle = new Bundle();

        try {
            JSONObject object = new JSONObject(payload);
            int resultCode = object.getInt("result_code");
            String returnStr = null;
            if (resultCode == 0) {
                JSONObject data = object.getJSONObject("data");
                String version = data.getString("user_version");
                String friends = data.optString("user_friends");
                returnStr = version;
                JSONObject config = data.getJSONObject("user_config");
                if (friends != null) {
                    userConfig.setFriends(friends);
                }
                if (config != null) {
                    if (config.has("user_phone")) {
                        String phone = config.getString("user_phone");
                        userConfig.setUserPhone(phone);
                    }
                    if (config.has("user_area")) {
                        String area = config.getString("user_area");
                        userConfig.setUserArea(area);
                    }
                    if (config.has("user_address")) {
                        String address = config.getString("user_address");
                        userConfig.setUserAddress(address);
                    }
                    if (config.has("user_nickname")) {
                        String nickName = config.getString("user_nickname");
                        userConfig.setUserNickName(nickName);
                    }
                    if (config.has("user_email")) {
                        String email = config.getString("user_email");
                        userConfig.setUserEmail(email);
                    }
                    if (config.has("user_sex")) {
                        String sex = config.getString("user_sex");
                        userConfig.setUserSex(sex);
                    }
                    // Custom settings are stored under the user's own id
                    if(config.has(mAppInfo.getUserId())){
                        JSONObject custom =config.getJSONObject(mAppInfo.getUserId());
                        if (custom !=null){
                            Iterator<String> iterator =custom.keys();
                            while (iterator.hasNext()){
                                String k =iterator.next();
                                String  v =custom.getString(k);
                                userConfig.setCustomConfig(k,v);
                            }
                        }

                    }
                }
            }
            bundle.putString("user_name", userName);
            bundle.putParcelable("user_config", userConfig);
            ITAResult result = new ITAResult(resultCode, returnStr, bundle);
            notifyRemoteCallback(EVENT_QUERY_USER_CONFIG, command.getSerialNumber(), result);
            return;
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
    }
    /**
     * The message is the device id from the request; each data field is copied into the bundle as
     * a string.
     */
    private void solveQueryAllDeviceConfiguration(ITACommandHolder command){
        ITACommandHolder request = retrieveCommand(command);
        String payload = new String(command.getData());
        Bundle bundle = new Bundle();
        try {
            JSONObject requestObject =new JSONObject(new String(request.getData()));
            String deviceId = requestObject.getString("device_id");
            JSONObject object =new JSONObject(payload);
            int resultCode =object.getInt("result_code");
            if (resultCode ==0){
                JSONObject data = object.getJSONObject("data");
                Iterator<String> iterator =data.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    String value = data.getString(key);
                    bundle.putString(key,value);
                }
            }
            ITAResult result = new ITAResult(resultCode, deviceId, bundle);
            notifyRemoteCallback(EVENT_QUERY_ALL_DEVICE_CONFIGURATION, command.getSerialNumber(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * On result 0 reports device_version as message and a bundle with the device id and an
     * ITADeviceConfig built from user_config. JSON errors and any other throwable are logged
     * instead of reported.
     */
    private void solveQueryDeviceConfigurationAnswer(ITACommandHolder command) {
        ITACommandHolder request = retrieveCommand(command);
        if (command.getData() == null || request == null) return;

        String payload = new String(command.getData());
        ITADeviceConfig deviceConfig = new ITADeviceConfig();
        Bundle bundle = new Bundle();

        try {
            JSONObject requestObject = new JSONObject(new String(request.getData()));
            String deviceId = requestObject.getString("device_id");
            JSONObject object = new JSONObject(payload);
            int resultCode = object.getInt("result_code");
            String returnStr = null;
            if (resultCode == 0) {
                JSONObject data = object.getJSONObject("data");
                returnStr = data.getString("device_version");
                JSONObject config = data.getJSONObject("user_config");
                if (config.has("device_name")) {
                    String deviceName = config.getString("device_name");
                    deviceConfig.setDeviceName(deviceName);
                }
                if (config.has("device_area")) {
                    String deviceArea = config.getString("device_area");
                    deviceConfig.setDeviceArea(deviceArea);
                }
                if (config.has("isPush")) {
                    boolean push =config.getBoolean("isPush");
                    deviceConfig.setPush(push);
                }
                if (config.has("user_data")) {
                    JSONObject deviceCustom = config.getJSONObject("user_data");
                    Iterator<String> iterator =deviceCustom.keys();
                    while (iterator.hasNext()){
                        String key =iterator.next();
                        String value = deviceCustom.getString(key);
                        deviceConfig.setCustom(key,value);
                    }
                }

                bundle.putString("device_id", deviceId);
                bundle.putParcelable("user_config", deviceConfig);
            }

            ITAResult result = new ITAResult(resultCode, returnStr, bundle);
            notifyRemoteCallback(EVENT_QUERY_DEVICE_CONFIG, command.getSerialNumber(), result);
            return;
        } catch (JSONException e) {
            ITALogger.e("json synctax error", e);
            return;
        } catch (Throwable t) {
            ITALogger.e("solveQueryDeviceConfigurationAnswer", t);
        }
    }

    /**
     * Tag 4368 unbinds id from the logged-in user.
     */
    private int sendUnbindDeviceRequest(String id) {
        ITACommandHolder unbindRequestCommand;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", mAppInfo.getUserId());
            object.put("device_id", id);
        } catch (JSONException e1) {
            return -4;
        }
        unbindRequestCommand = new ITACommandHolder("0000");
        unbindRequestCommand.setReply(mAppInfo.getUserId());
        unbindRequestCommand.setTag(4368);
        unbindRequestCommand.setData(object.toString().getBytes());
        ITAChannelInfo channel = getChannelInfo("0000");
        int serialNumber = channel.sequensor();
        unbindRequestCommand.setSerialNumber(serialNumber);
        sendCommandByMacroCloud(channel, unbindRequestCommand, true);

        return serialNumber;
    }

    /**
     * Same tag with an explicit user id; the reply field still carries the logged-in user.
     */
    private int sendUnbindDeviceRequest(String deviceId, String userId) {
        ITACommandHolder unbindRequestCommand;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", userId);
            object.put("device_id", deviceId);
        } catch (JSONException e1) {
            return -4;
        }
        unbindRequestCommand = new ITACommandHolder("0000");
        unbindRequestCommand.setReply(mAppInfo.getUserId());
        unbindRequestCommand.setTag(4368);
        unbindRequestCommand.setData(object.toString().getBytes());
        ITAChannelInfo channel = getChannelInfo("0000");
        int serialNumber = channel.sequensor();
        unbindRequestCommand.setSerialNumber(serialNumber);
        sendCommandByMacroCloud(channel, unbindRequestCommand, true);

        return serialNumber;
    }

    /**
     * Tag 4353; the reply field carries the host device id instead of a user id.
     */
    private int sendHostDeviceBindGuestDeviceRequest(String deviceFrom, String deviceTo) {
        ITACommandHolder hostDeviceBindCommand;
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(deviceFrom);
        array.put(deviceTo);
        try {
            object.put("device_id", array);
        } catch (JSONException e) {
            return -4;
        }

        hostDeviceBindCommand = new ITACommandHolder("0000");
        hostDeviceBindCommand.setReply(deviceFrom);
        hostDeviceBindCommand.setTag(4353);
        hostDeviceBindCommand.setData(object.toString().getBytes());

        ITAChannelInfo channel = getChannelInfo("0000");
        int serialNumber = channel.sequensor();
        hostDeviceBindCommand.setSerialNumber(serialNumber);

        sendCommandByMacroCloud(channel, hostDeviceBindCommand, true);


        return serialNumber;
    }

    /**
     * Tag 4369; the reply field carries the host device id.
     */
    private int sendHostDeviceUnbindGuestDeviceRequest(String deviceFrom, String deviceTo) {
        ITACommandHolder hostDeviceUnbindCommand;
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        array.put(deviceFrom);
        array.put(deviceTo);
        try {
            object.put("device_id", array);
        } catch (JSONException e) {
            return -4;
        }

        hostDeviceUnbindCommand = new ITACommandHolder("0000");
        hostDeviceUnbindCommand.setReply(deviceFrom);
        hostDeviceUnbindCommand.setTag(4369);
        hostDeviceUnbindCommand.setData(object.toString().getBytes());
        ITAChannelInfo channel = getChannelInfo("0000");
        int serialNumber = channel.sequensor();
        hostDeviceUnbindCommand.setSerialNumber(serialNumber);
        sendCommandByMacroCloud(channel, hostDeviceUnbindCommand, true);


        return serialNumber;
    }

    /**
     * Tag 8448. A JSON error is only printed, and the request still goes out.
     */
    private int sendGetBoundDevicesRequest(ITAAppInfo appInfo) {
        int sn;
        ITACommandHolder getBoundDevicesRequest;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", appInfo.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getBoundDevicesRequest = new ITACommandHolder("0000");
        getBoundDevicesRequest.setReply(appInfo.getUserId());
        getBoundDevicesRequest.setTag(8448);
        getBoundDevicesRequest.setData(object.toString().getBytes());

        ITAChannelInfo channel = getChannelInfo("0000");
        sn = channel.sequensor();
        getBoundDevicesRequest.setSerialNumber(sn);
        sendCommandByMacroCloud(channel, getBoundDevicesRequest, true);
        return sn;
    }

    /**
     * Tag 8466 with no payload; the user id travels in the reply field.
     */
    private int sendQueryUserConfigurationsRequest() {
        int sn;
        ITACommandHolder queryUserConfigurationRequest;
        queryUserConfigurationRequest = new ITACommandHolder("0000");
        queryUserConfigurationRequest.setReply(mAppInfo.getUserId());
        queryUserConfigurationRequest.setTag(8466);

        ITAChannelInfo channel = getChannelInfo("0000");
        sn = channel.sequensor();
        queryUserConfigurationRequest.setSerialNumber(sn);
        sendCommandByMacroCloud(channel, queryUserConfigurationRequest, true);
        return sn;
    }

    /**
     * Tag 8468; a JSON error is only printed.
     */
    private int sendQueryAllDeviceConfiguration(String deviceId){
        ITACommandHolder queryAllDeviceConfigurationRequest;
        JSONObject object =new JSONObject();
        try {
            object.put("device_id",deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queryAllDeviceConfigurationRequest =new ITACommandHolder("0000");
        queryAllDeviceConfigurationRequest.setReply(mAppInfo.getUserId());
        queryAllDeviceConfigurationRequest.setTag(8468);
        queryAllDeviceConfigurationRequest.setData(object.toString().getBytes());

        ITAChannelInfo channel =getChannelInfo("0000");
        int sn =channel.sequensor();
        queryAllDeviceConfigurationRequest.setSerialNumber(sn);
        sendCommandByMacroCloud(channel,queryAllDeviceConfigurationRequest,true);
        return sn;
    }

    /**
     * Tag 8467, whose answer goes through solveGetListAnswer and arrives as EVENT_GET_LIST.
     */
    private int sendQueryDeviceConfigurationRequest(String type, String history, String direction, String queryNum, String isRead) {
        ITACommandHolder queryDeviceConfigurationRequest;
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", mAppInfo.getUserId());
            object.put("type", type);
            object.put("history_id", history);
            object.put("direction", direction);
            object.put("query_num", queryNum);
            object.put("is_read", isRead);
        } catch (JSONException e) {
            return -4;
        }
        queryDeviceConfigurationRequest = new ITACommandHolder("0000");
        queryDeviceConfigurationRequest.setReply(mAppInfo.getUserId());
        queryDeviceConfigurationRequest.setTag(8467);
        queryDeviceConfigurationRequest.setData(object.toString().getBytes());

        ITAChannelInfo channel = getChannelInfo("0000");
        int sn = channel.sequensor();
        queryDeviceConfigurationRequest.setSerialNumber(sn);

        sendCommandByMacroCloud(channel, queryDeviceConfigurationRequest, true);
        return sn;
    }

    /**
     * 上传用户配置信息
     */
    private int sendUpLoadUserConfigurationRequest(ITAUserConfig account) {
        // Tag 0x3002 (12290, answered by solveUpLoadUserConfigurationAnswer). Null fields are left
        // out. Custom entries are nested under the user id; a value starting with '{' is parsed as
        // an object, anything else stays a string. Example: theme "{\"c\":1}" and lang "en" give
        // {"<userId>":{"theme":{"c":1},"lang":"en"}}.
        String userPhone = account.getUserPhone();
        String userArea = account.getUserArea();
        String userAddress = account.getUserAddress();
        String userNickname = account.getUserNickName();
        String userEmail = account.getUserEmail();
        String userSex = account.getUserSex();
        ITALogger.i("user config is: " + userArea);
        Bundle userCustom = account.getCustom();
        JSONObject object = new JSONObject();
        JSONObject userObject = new JSONObject();
        try {
            if (userPhone != null) {
                object.put("user_phone", userPhone);
            }
            if (userArea != null) {
                object.put("user_area", userArea);
            }
            if (userAddress != null) {
                object.put("user_address", userAddress);
            }
            if (userNickname != null) {
                object.put("user_nickname", userNickname);
            }
            if (userEmail != null) {
                object.put("user_email", userEmail);
            }
            if (userSex != null) {
                object.put("user_sex", userSex);
            }
            if (userCustom != null) {
                Set<String> set = userCustom.keySet();
                Iterator<String> iter = set.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String values = userCustom.getString(key);
                    // An empty value takes the string branch.
                    char jsonChar = values.isEmpty() ? ' ' : values.charAt(0);
                    if (jsonChar == '{') {
                        Log.i("UploadDeviceConfig", "object");
                        JSONObject valueObject = new JSONObject(values);
                        userObject.put(key, valueObject);
                    } else {
                        userObject.put(key, values);
                        Log.i("UploadDeviceConfig ", "array");
                    }
                }
                object.put(mAppInfo.getUserId(), userObject);
                ITALogger.i("user Custom is: " + object.toString());
            }
        } catch (JSONException e) {
            return -4;
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setReply(mAppInfo.getUserId());
        sendCommand.setTag(0x3002);
        sendCommand.setData(object.toString().getBytes());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * 上传设备配置信息
     */
    private int sendUploadDeviceConfigurationRequest(String deviceId, ITADeviceConfig data) {
        // Tag 0x3123 (12579). isPush is always sent; custom values starting with '[' become JSON
        // arrays and others stay strings, all under user_data. Example: "[1,2]" is sent as an
        // array and "on" as a string. Any exception, a malformed array included, returns -4.
        String deviceName = data.getDeviceName();
        String deviceArea = data.getDeviceArea();
        boolean isPush = data.isPush();
        Bundle deviceCustom = data.getCustom();
        JSONObject object = new JSONObject();
        JSONObject deviceObject = new JSONObject();
        JSONObject deviceCustomObject = new JSONObject();
        try {
            object.put("device_id", deviceId);
            if (deviceName != null) {
                deviceObject.put("device_name", deviceName);
            }
            if (deviceArea != null) {
                deviceObject.put("device_area", deviceArea);
            }
            deviceObject.put("isPush", isPush);
            if (deviceCustom != null) {
                Set<String> set = deviceCustom.keySet();
                Iterator<String> iter = set.iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String values = deviceCustom.getString(key);
                    Log.i("UploadDeviceConfig", key + " " + " " + values);
                    char jsonChar = values.isEmpty() ? ' ' : values.charAt(0);
                    if (jsonChar != '[') {
                        deviceCustomObject.put(key, values);
                        Log.i("UploadDeviceConfig ", "array");
                    } else {
                        Log.i("UploadDeviceConfig", "array");
                        JSONArray valueArray = new JSONArray(values);
                        deviceCustomObject.put(key, valueArray);
                    }
                }
                deviceObject.put("user_data", deviceCustomObject);
            }
            object.put("user_config", deviceObject);
        } catch (Exception e) {
            Log.i("ConfigErr", "error: " + e.getMessage());
            return -4;
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setReply(mAppInfo.getUserId());
        sendCommand.setTag(0x3123);
        sendCommand.setData(object.toString().getBytes());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * 上传设备数据
     */
    private int sendUploadDeviceDataRequest(String deviceId, Bundle deviceData) {
        // Tag 0x3001 (12289). Each Bundle entry becomes {"id": key, "value": string}; any
        // exception, a null bundle included, returns -4.
        JSONObject object = new JSONObject();
        JSONArray valueArray = new JSONArray();
        JSONObject valueObject = new JSONObject();
        try {
            object.put("device_id", deviceId);
            Set<String> set = deviceData.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                valueObject = new JSONObject();
                String key = iter.next();
                String value = deviceData.getString(key);
                valueObject.put("id", key);
                valueObject.put("value", value);
                valueArray.put(valueObject);
            }
            object.put("data", valueArray);
        } catch (Exception e) {
            return -4;
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setReply(mAppInfo.getUserId());
        sendCommand.setTag(0x3001);
        sendCommand.setData(object.toString().getBytes());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * 按时间查询设备参数的历史纪录
     */
    private int sendQueryDeviceArgumentsHistoryByTimeRequest(String deviceId, List<String> id,
                                                             String historyId, long startTime, long endTime,
                                                             int direction, int queryNumber) {
        // Tag 0x2110 (8464). Each id goes into the id array; start and end are formatted with
        // sDateFormat, and direction and query_num are sent as strings, so 1 becomes "1".
        JSONObject object = new JSONObject();
        JSONArray valueArray = new JSONArray();
        try {
            object.put("user_id", mAppInfo.getUserId());
            object.put("device_id", deviceId);
            for (String key : id) {
                valueArray.put(key);
            }
            object.put("id", valueArray);
            object.put("history_id", historyId);
            object.put("start_time", sDateFormat.format(new Date(startTime)));
            object.put("end_time", sDateFormat.format(new Date(endTime)));
            object.put("direction", String.valueOf(direction));
            object.put("query_num", String.valueOf(queryNumber));
        } catch (JSONException e) {
            return -4;
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setReply(mAppInfo.getUserId());
        sendCommand.setTag(0x2110);
        sendCommand.setData(object.toString().getBytes());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * Same tag as the by-time query, without time bounds.
     */
    private int sendQueryDeviceArgumentsHistoryByIdRequest(String deviceId, List<String> id,
                                                           String historyId, String direction,
                                                           String queryNumber) {
        JSONObject object = new JSONObject();
        JSONArray valueArray = new JSONArray();
        try {
            object.put("user_id", mAppInfo.getUserId());
            object.put("device_id", deviceId);
            for (String key : id) {
                valueArray.put(key);
            }
            object.put("id", valueArray);
            object.put("history_id", historyId);
            object.put("direction", direction);
            object.put("query_num", queryNumber);
        } catch (JSONException e) {
            return -4;
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setReply(mAppInfo.getUserId());
        sendCommand.setTag(0x2110);
        sendCommand.setData(object.toString().getBytes());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * 控制设备操作
     */
    private int sendUserControlDeviceRequest(String deviceId, Bundle deviceData) {
        // Tag 0x4100 (16640, answered by solveUserControlDeviceAnswer). Each Bundle entry becomes
        // an {id, value} pair in data.
        JSONObject object = new JSONObject();

        JSONArray valueArray = new JSONArray();
        Set<String> set = deviceData.keySet();
        Iterator<String> iter = set.iterator();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            String value = deviceData.getString(key);
            try {
                JSONObject valueObject = new JSONObject();
                valueObject.put("id", key);
                valueObject.put("value", value);
                valueArray.put(valueObject);
            } catch (JSONException e) {
                return -4;
            }
        }
        try {
            object.put("device_id", deviceId);
            object.put("data", valueArray);
        } catch (JSONException e) {
            return -4;
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setReply(mAppInfo.getUserId());
        sendCommand.setTag(0x4100);
        sendCommand.setData(object.toString().getBytes());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * UDP控制设备操作
     */
    private int sendUserUdpControlDeviceRequest(String deviceId, Bundle deviceData) {
        // Local variant: the command's id is the device id, its serial comes from channel "0000",
        // and it is broadcast over UDP to port 0x22B8 (8888) without recording, so no timeout or
        // pending entry exists for the returned serial.
        JSONObject object = new JSONObject();

        JSONArray valueArray = new JSONArray();

        Set<String> set = deviceData.keySet();
        Iterator<String> iter = set.iterator();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            String value = deviceData.getString(key);
            try {
                JSONObject valueObject = new JSONObject();
                valueObject.put("id", key);
                valueObject.put("value", value);
                valueArray.put(valueObject);
            } catch (JSONException e) {
                return -4;
            }
        }
        try {
            object.put("data", valueArray);
        } catch (JSONException e) {
            return -4;
        }
        ITACommandHolder sendCommand = new ITACommandHolder(deviceId);
        sendCommand.setReply(mAppInfo.getUserId());
        sendCommand.setTag(0x4100);
        sendCommand.setData(object.toString().getBytes());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendBroadcastCommandByMicroCloud(sendCommand, 0x22B8);
        return macroSeq;
    }

    /**
     * 控制设备应答处理
     */
    private void solveUserControlDeviceAnswer(final ITACommandHolder answer) {
        // Looks the sent command up on channel "0000" by the answer's serial, whatever id the
        // answer carries. On result 0 the message is the sent command's id; the bundle is null.
        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setSerialNumber(answer.getSerialNumber());
        ITACommandHolder send = retrieveCommand(holder);
        if (send == null) {
            return;
        }
        String deviceId = send.getId();
        ITALogger.i("deviceId= " + deviceId);
        String resultMsg = null;
        int result_code = 0;
        String answerData = new String(answer.getData());
        Bundle answerBundle = null;
        ITAResult result = null;
        try {
            JSONObject object = new JSONObject(answerData);
            result_code = object.getInt("result_code");
            if (result_code == 0) {
                resultMsg = deviceId;
                ITALogger.i("resultMsg= " + resultMsg);
            }
            result = new ITAResult(result_code, resultMsg, answerBundle);
            notifyRemoteCallback(EVENT_USER_CONTROL_DEVICE, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json synctax error ", e);
        }
    }

    /**
     * The message is user_version on success; the bundle holds the current user's name.
     */
    private void solveUpLoadUserConfigurationAnswer(final ITACommandHolder answer) {
        retrieveCommand(answer);
        ITAUserInfo userInfo = mAppInfo.getUserInfo();
        String userName = userInfo.getUserName();
        final Bundle answerBundle = new Bundle();
        String answerData = new String(answer.getData());
        String userConfigVersion = null;
        try {
            JSONObject object = new JSONObject(answerData);
            int result_code = object.getInt("result_code");
            if (result_code == 0) {
                JSONObject resultObject = object.getJSONObject("data");
                userConfigVersion = resultObject.getString("user_version");
                ITALogger.i("userConfigVersion= " + userConfigVersion);
            }
            answerBundle.putString("user_name", userName);
            ITAResult result = new ITAResult(result_code, userConfigVersion, answerBundle);
            notifyRemoteCallback(EVENT_UPLOAD_USER_CONFIG, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * The message is device_version on success; the bundle holds the device id from the request.
     */
    private void solveUpLoadDeviceConfigurationAnswer(final ITACommandHolder answer) {
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        if (send == null) {
            return;
        }
        final Bundle answerBundle = new Bundle();
        String sendData = new String(send.getData());
        String tmpMsg = null;
        try {
            JSONObject object = new JSONObject(sendData);
            String deviceId = object.getString("device_id");
            JSONObject resultObject = new JSONObject(answerData);
            int resultCode = resultObject.getInt("result_code");
            if (resultCode == 0) {
                JSONObject dataObject = resultObject.getJSONObject("data");
                tmpMsg = dataObject.getString("device_version");
            }
            answerBundle.putString("device_id", deviceId);
            ITAResult result = new ITAResult(resultCode, tmpMsg, answerBundle);
            notifyRemoteCallback(EVENT_UPLOAD_DEVICE_CONFIG, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json synctax error ", e);
        }
    }

    /**
     * Reports the result with no message and the request's device id in the bundle.
     */
    private void solveUpLoadDeviceDataAnswer(final ITACommandHolder answer) {
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        String answerMsg = null;
        final Bundle answerBundle = new Bundle();
        int result_code = 0;
        try {
            JSONObject sendObject = new JSONObject(new String(send.getData()));
            String deviceId = sendObject.getString("device_id");
            JSONObject answerObject = new JSONObject(answerData);
            result_code = answerObject.getInt("result_code");
            answerBundle.putString("device_id", deviceId);
            ITAResult result = new ITAResult(result_code, answerMsg,
                    answerBundle);
            notifyRemoteCallback(EVENT_UPLOAD_DEVICE_DATA, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json synctax error ", e);
        }
    }

    /**
     * 历史纪录应答处理
     */
    private void solveQueryDeviceArgumentsHistoryByTime(final ITACommandHolder answer) {
        // On success turns each object in data into a Bundle of string values, listed under
        // "data"; the message is the request's device id.
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        final Bundle answerBundle = new Bundle();
        try {
            JSONObject sendObject = new JSONObject(new String(send.getData()));
            String deviceId = sendObject.getString("device_id");
            JSONObject answerObject = new JSONObject(answerData);
            int result_code = answerObject.getInt("result_code");
            if (result_code == 0) {
                JSONArray jArray = answerObject.optJSONArray("data");
                ArrayList<Bundle> bundleList = new ArrayList<Bundle>();
                for (int i = 0; i < jArray.length(); i++) {
                    Bundle dataBundle = new Bundle();
                    JSONObject data = jArray.getJSONObject(i);
                    Iterator<String> it = data.keys();
                    String key;
                    while (it.hasNext()) {
                        key = it.next();
                        String value = data.optString(key);
                        dataBundle.putString(key, value);
                    }
                    bundleList.add(dataBundle);
                }
                answerBundle.putParcelableArrayList("data", bundleList);
            }
            ITAResult result = new ITAResult(result_code, deviceId, answerBundle);
            notifyRemoteCallback(EVENT_QUERY_DEVICE_HISTORY, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json synctax error ", e);
        }

    }

    /**
     * 查询设备绑定的设备列表
     */
    private int sendGetDeviceBindDeviceListRequest(String deviceId) {
        // Tag 0x2101 (8449, answered by solveDeviceBoundDeviceListAnswer).
        JSONObject object = new JSONObject();
        try {
            object.put("device_id", deviceId);
        } catch (Exception e) {
            return -4;
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setReply(mAppInfo.getUserId());
        sendCommand.setTag(0x2101);
        sendCommand.setData(object.toString().getBytes());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * 设备绑定设备列表的应答
     */
    private void solveDeviceBoundDeviceListAnswer(final ITACommandHolder answer) {
        // On success collects each entry's device_id into "device_list"; the message is the
        // queried device id.
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        ArrayList<String> deviceArray = new ArrayList<String>();
        Bundle answerBundle = new Bundle();
        try {
            JSONObject jObject = new JSONObject(new String(send.getData()));
            String deviceId = jObject.getString("device_id");
            JSONObject object = new JSONObject(answerData);
            int resultCode = object.getInt("result_code");
            if (resultCode == 0) {
                JSONArray jArray = object.getJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject deviceObject = (JSONObject) jArray.get(i);
                    String did = deviceObject.getString("device_id");
                    deviceArray.add(did);
                }
            }

            answerBundle.putStringArrayList("device_list", deviceArray);
            ITAResult result = new ITAResult(resultCode, deviceId, answerBundle);
            notifyRemoteCallback(EVENT_DEVICE_BOUND_DEVICE_LIST, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syncTax error.");
        }
    }

    /**
     * 处理设备推送的消息
     */
    private void solveReceivePushMessageAnswer(final ITACommandHolder answer) {
        // Tag 21520 push: value and time go into the bundle, the message is the sender's channel
        // id and the serial is 0. It is not tied to a request, so nothing is looked up.
        String answerData = new String(answer.getData());
        String id = answer.getId();
        Bundle bundle = new Bundle();
        try {
            JSONObject jObject = new JSONObject(answerData);
            String value = jObject.getString("value");
            String time = jObject.getString("time");
            bundle.putString("value", value);
            bundle.putString("time", time);
            ITAResult result = new ITAResult(0, id, bundle);
            notifyRemoteCallback(EVENT_RECEIVE_PUSH_MESSAGE, 0, result);
        } catch (JSONException e) {
            ITALogger.e("json syncTax error.");
        }
    }

    /**
     * 获取设备的初始状态
     */
    private int sendConnectDeviceByMacroCloudRequest(String deviceId, Bundle bundle) {
        // Tag 0X2111, which is 8465; dispatchReplyCommand routes that tag to
        // solveGetDevicePropertyAnswer. With a null bundle the id array is sent empty.
        JSONObject dataObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            if (bundle != null) {
                List<String> idList = bundle.getStringArrayList("state");
                for (String id : idList) {
                    array.put(id);
                }
            }
            dataObject.put("device_id", deviceId);
            dataObject.put("id", array);
        } catch (JSONException e) {
            return -4;
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setTag(0X2111);
        sendCommand.setData(dataObject.toString().getBytes());
        sendCommand.setReply(mAppInfo.getUserId());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * 获取设备初始状态的应答
     */
    private void solveConnectDeviceByMacroCloudAnswer(final ITACommandHolder answer) {
        // Accepts results 0 and 20. data is read as text and parsed as an array, so it works
        // whether the server sends an array or its text; each {id, value} becomes a bundle entry.
        retrieveCommand(answer);
        String id = answer.getId();
        String answerData = new String(answer.getData());
        Bundle bundle = new Bundle();
        try {
            JSONObject jObject = new JSONObject(answerData);
            int resultCode = jObject.getInt("result_code");
            if (resultCode == 0 || resultCode == 20) {
                String dataText = jObject.getString("data");
                JSONArray array = new JSONArray(dataText);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dataObject = array.getJSONObject(i);
                    bundle.putString(dataObject.getString("id"),
                            dataObject.getString("value"));
                }
            }
            ITAResult result = new ITAResult(resultCode, id, bundle);
            notifyRemoteCallback(EVENT_CONNECT_DEVICE, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syncTax error.");
        }
    }

    /**
     * 绑定用户请求
     */
    private int sendUserBindUserRequest(String userId) {
        // Tag 0x1102 (4354, answered by solveUserBindUserAnswer); a JSON error is only printed.
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setTag(0x1102);
        sendCommand.setData(dataObject.toString().getBytes());
        sendCommand.setReply(mAppInfo.getUserId());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * 绑定用户的应答
     */
    private void solveUserBindUserAnswer(final ITACommandHolder answer) {
        // The message is the user id from the request.
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        ITAResult result = null;
        try {
            JSONObject jObject = new JSONObject(new String(send.getData()));
            String userId = jObject.getString("user_id");
            jObject = new JSONObject(answerData);
            int resultCode = jObject.getInt("result_code");
            result = new ITAResult(resultCode, userId, null);
            notifyRemoteCallback(EVENT_USER_BIND_USER, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 通过手机号查询用户
     */
    private int sendQueryUserInfoByPhone(String userZone, String userPhone, List<String> id) {
        // Tag 0x2116 (8470), so the answer goes to solveSearchUserWithPhoneNumAnswer. The zone
        // defaults to "86", and each string in id becomes an array element.
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("user_id", mAppInfo.getUserId());
            dataObject.put("user_name", userPhone);
            if (null == userZone || userZone.equals("")) {
                userZone = "86";
            }
            // The pattern removes every '+' character, e.g. "+86" becomes "86". All other
            // characters are kept.
            dataObject.put("user_zone", userZone.replaceAll("\\+", ""));
            JSONArray valueArray = new JSONArray();
            for (String key : id) {
                valueArray.put(key);
            }
            dataObject.put("id", valueArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setTag(0x2116);
        sendCommand.setData(dataObject.toString().getBytes());
        sendCommand.setReply(mAppInfo.getUserId());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

	//根据手机号查询用户信息回答
	private void solveQueryUserInfoByPhoneAnswer(ITACommandHolder answer) {
		// On success copies the queried user's fields; optString gives "" for a missing field, so
		// each key except the required ones may be present but empty. user_name is the current
		// user's name.
		retrieveCommand(answer);
		ITAUserInfo userInfo = mAppInfo.getUserInfo();
		String nameStr = userInfo.getUserName();
		
		Bundle mBundle = new Bundle();
		String rStr = new String(answer.getData());
		int rCode;
		try {
			JSONObject root = new JSONObject(rStr);
			rCode = root.getInt("result_code");
			String query_user_id = null;
			if (rCode == 0) {
				JSONObject data = root.getJSONObject("data");
				query_user_id = data.getString("user_id");
				String userPhone = data.getString("user_phone");
				String userAddress = data.optString("user_address");
				String userArea = data.optString("user_area");
				String userNickname = data.optString("user_nickname");
				String userEmail = data.optString("user_email");
				String userSex = data.optString("user_sex");
				
				if (query_user_id != null) {
					mBundle.putString("user_id", query_user_id);
				}
				if (userPhone != null) {
					mBundle.putString("user_phone", userPhone);
				}
				if (userAddress != null) {
					mBundle.putString("user_address", userAddress);
				}
				if (userArea != null) {
					mBundle.putString("user_area", userArea);
				}
				if (userNickname != null) {
					mBundle.putString("user_nickname", userNickname);
				}
				if (userEmail != null) {
					mBundle.putString("user_email", userEmail);
				}
				if (userSex != null) {
					mBundle.putString("user_sex", userSex);
				}
			}
			mBundle.putString("user_name", nameStr);
			ITAResult result = new ITAResult(rCode, null, mBundle);
			
			notifyRemoteCallback(EVENT_QUERY_USER_INFO_BY_PHONE, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}
	

	/**
	 * Tag 4370; a JSON error is only printed.
	 */
	private int sendUserUnBindUserRequest(String user) {
		JSONObject sendJson = new JSONObject();
		try {
			sendJson.put("user_id", user);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(4370);
		command.setData(sendJson.toString().getBytes());
		command.setReply(mAppInfo.getUserId());
		ITAChannelInfo info = getChannelInfo("0000");
		int sendSerial = info.sequensor();
		command.setSerialNumber(sendSerial);
		sendCommandByMacroCloud(info, command, true);
		return sendSerial;
	}

	/**
	 * The message is the user id from the request.
	 */
	private void solveUserUnBindUserAnswer(ITACommandHolder answer) {
		ITACommandHolder command = retrieveCommand(answer);
		String rStr = new String(answer.getData());
		try {
			JSONObject sendObject = new JSONObject(new String(command.getData()));
			String sendUserId = sendObject.getString("user_id");
			JSONObject root = new JSONObject(rStr);
			int rCode = root.getInt("result_code");
			ITAResult result = new ITAResult(rCode, sendUserId, null);
			notifyRemoteCallback(EVENT_USER_UN_BIND_USER, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}


	// 查询某一用户在单个或多个时间区间磁捕捉量
	private int sendUserQueryBugCatchAmountByTime(String deviceId, String userId, Bundle time) {
		// Tag 61712. time holds "size" and pairs start0/end0, start1/end1 in epoch milliseconds.
		// Example: size 2 gives two {start, end} objects; a missing size reads as 0 and sends an
		// empty array.
		JSONObject jBody = new JSONObject();
		JSONArray arr = new JSONArray();
		try {
			jBody.put("device_id", deviceId);
			jBody.put("id", userId);
			for (int i = 0; i < time.getInt("size"); i++) {
				JSONObject jTime = new JSONObject();
				jTime.put("start", sDateFormat.format(new Date(time.getLong("start" + i))));
				jTime.put("end", sDateFormat.format(new Date(time.getLong("end" + i))));
				arr.put(jTime);
			}
			jBody.put("time", arr);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder command = new ITACommandHolder("0000");
		command.setReply(mAppInfo.getUserId());
		command.setTag(61712);
		command.setData(jBody.toString().getBytes());
		ITAChannelInfo info = getChannelInfo("0000");
		int serial = info.sequensor();
		command.setSerialNumber(serial);
		sendCommandByMacroCloud(info, command, true);
		return serial;

	}
	

	/**
	 * On success each data element becomes a string in "value"; the message is the answer's
	 * channel id.
	 */
	public void solveUserQueryBugCatchAmountByTime(ITACommandHolder answer) {
		retrieveCommand(answer);
		String sendDeviceId = answer.getId();
		String rStr = new String(answer.getData());
		Bundle mBundle = new Bundle();
		try {
			JSONObject rBody = new JSONObject(rStr);
			int rCode = rBody.getInt("result_code");
			if (rCode == 0) {
				JSONArray rData = rBody.getJSONArray("data");
				ArrayList<String> value = new ArrayList<String>();
				for (int i = 0 ; i <= rData.length() -1 ; i++) {
					value.add(rData.get(i).toString());
				}
				mBundle.putStringArrayList("value", value);
			}
			ITAResult result = new ITAResult(rCode, sendDeviceId, mBundle);
			notifyRemoteCallback(EVENT_QUERY_BUGCATCH_AMOUNT, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syncTax error.");
		}

	}
	

	/**
	 * Another login: drops the app info and saved login flag, tears down TCP and UDP, tells
	 * clients, then rebuilds the app info from the stored package and authority (unauthorized,
	 * being new), the channels and the TCP link, which authorizes again once it connects.
	 */
	private void solveAnotherLogin() {
		mAppInfo = null;

		SharedPreferences sp = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("islogin", false);
		editor.apply();
		if (mTcpSocketConnection != null) {
			mTcpSocketConnection.disconnect();
			mTcpSocketConnection.destroy();
			mTcpSocketConnection = null;
		}
		if (mUdpSocketConnection != null) {
			mUdpSocketConnection.destroy();
			mUdpSocketConnection = null;
		}
		notifyRemoteCallback(EVENT_ANOTHER_LOGIN, 0, null);

		doAppAuthorization(packageName, authority);
		initPublicChannels();
		initConnection();
	}


	/**
	 * easyLink绑定设备
	 */

	private int startEasyLink(String groupId, String pswd, String ssid) {
		// EasyLink with groupId as the extra parameter; the 30 s stop is posted on a separate
		// main-looper handler. The channel serial is advanced but not returned; the fixed 100
		// matches the serial solveBindDeviceByEasyLink reports with.
		EasyLinkWifiManager easyLinkWifiManager = EasyLinkWifiManager.getInstance(this);
		easyLinkWifiManager.getGatewayIpAddress();
		
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(easylinkStop, 30*1000);
		
		if (easyLinkAPI == null) {
			easyLinkAPI = new EasyLinkAPI(getApplicationContext());
		}
		easyLinkAPI.startEasyLink(getApplicationContext(), ssid, pswd, groupId);
		ITALogger.d("Easylink start");

		ITAChannelInfo info = getChannelInfo("0000");
		info.sequensor();

		return 100;
	}
	
	/**
	 * ESPTouch search: points channel "0000" at deviceHost(), opens the UDP link if needed, starts
	 * a new ESPTouch thread and posts the 30 s timeout and stop. When the device joins,
	 * mEspListener starts the UDP loop, and the answer reports with the udpSerial returned here.
	 */
	private int startEspAndSendUdp(String ssid, String password, String deviceKey) {
		
		ITALogger.d("Esp start");

		ITAChannelInfo info = getChannelInfo("0000");
		info.updateIpAddress(deviceHost());
		if (mUdpSocketConnection == null) {
			mUdpSocketConnection = new ITAUdpSocketConnection(mUdpConnectionListener, "udp-connection");
			mUdpSocketConnection.init();
			mUdpSocketConnection.connect(deviceHost(), 8091, isDebug);
		}
		searchDeviceKey = deviceKey;
		// A run still going is ended, with its pending stop, so that stop cannot end this run.
		stopEsp();
		mEsptouchThread = null;
		mEsptouchThread = new ESPTouchThread(ssid, password, this);
		mEsptouchThread.start();
		isReceiveDeviceId = false;
		
		mDispatcher.postDelayed(espTimeout, 30*1000);
		mDispatcher.postDelayed(espStop, 30*1000);

		udpSerial = info.sequensor();

		return udpSerial;
	}
	
	/**
	 * EasyLink search. A pending stop is cancelled and any running EasyLink stopped before a fresh
	 * start. Timeline: the UDP loop starts at 10 s and resends every 2 s; around 30 s the timeout
	 * reports 22 unless a device answered, and EasyLink stops.
	 */
	private int startEasyLinkAndSendUdp(String ssid, String pswd, String deviceKey) {
		
		ITALogger.d("Easylink start");

		ITAChannelInfo info = getChannelInfo("0000");
		info.updateIpAddress(deviceHost());
		if (mUdpSocketConnection == null) {
			mUdpSocketConnection = new ITAUdpSocketConnection(mUdpConnectionListener, "udp-connection");
			mUdpSocketConnection.init();
			mUdpSocketConnection.connect(deviceHost(), 8091, isDebug);
		}
		
		if (easyLinkAPI == null) {
			easyLinkAPI = new EasyLinkAPI(getApplicationContext());
		}
		if (mdnsApi == null) {
			mdnsApi = new JmdnsAPI(getApplicationContext());
		}
		mDispatcher.removeCallbacks(easylinkStop);
		easyLinkAPI.stopEasyLink();
		// No group id is passed to the broadcast here; deviceKey is kept in searchDeviceKey instead.
		easyLinkAPI.startEasyLink(getApplicationContext(), ssid, pswd, null);
		searchDeviceKey = deviceKey;
		isReceiveDeviceId = false;
		mDispatcher.postDelayed(easylinkTimeout, 30*1000);
		mDispatcher.postDelayed(mSendDeviceByUdp, 10*1000);
		mDispatcher.postDelayed(easylinkStop, 30*1000);

		udpSerial = info.sequensor();

		return udpSerial;
	}
	
	/**
	 * Tag 28944 with the device key, broadcast to devicePort(); dispatchReplyCommand passes its
	 * answers even without a pending command.
	 */
	private void sendUdpTodevice(String deviceKey) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("device_key", deviceKey);
			ITACommandHolder command = new ITACommandHolder("0000000000000000");
			command.setTag(28944);
			command.setReply(mAppInfo.getUserId());
			command.setData(jsonObject.toString().getBytes());
			sendBroadcastCommandByMicroCloud(command, devicePort());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posted 30 s after an ESPTouch start; interrupts the thread, which also interrupts its task.
	 */
	private final Runnable espStop = new Runnable() {

		@Override
		public void run() {
			if (mEsptouchThread != null) {
				mEsptouchThread.interrupt();
				mEsptouchThread = null;
			}
		}
	};
	
	/**
	 * Removes the stop posted on mDispatcher before stopping, so it cannot fire against a later
	 * EasyLink run.
	 */
	private void stopEasylink() {
		if (easyLinkAPI != null) {
			mDispatcher.removeCallbacks(easylinkStop);
			easyLinkAPI.stopEasyLink();
			ITALogger.d("Easylink stopped");
			easyLinkAPI = null;
		}
	}

	/**
	 * Removes the posted espStop along with interrupting, so a later run does not inherit a stale
	 * stop.
	 */
	private void stopEsp() {
		if (mEsptouchThread != null) {
			mDispatcher.removeCallbacks(espStop);
			mEsptouchThread.interrupt();
			mEsptouchThread = null;
		}
	}

	/**
	 * EasyLink carrying the phone's current IP as its extra parameter. Each call opens a new
	 * search connection to deviceHost() on port 8091, which closes itself after one send, and
	 * posts the 30 s timeout; it returns the new udpSerial.
	 */
	private int startEasyLinkByIp(String password, String ssid) {
		
		ITAChannelInfo info = getChannelInfo("0000");		
		info.updateIpAddress(deviceHost());
		mSearchSocketConnection = new ITAUdpSocketConnection(mSearchConnectionListener, "search-connection");
		mSearchSocketConnection.connect(deviceHost(), 8091, isDebug);
		String ip = EasyLinkWifiManager.getInstance(this).getCurrentIpAddressConnected();
		Log.i("udp", ip);	
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(easylinkStop, 30*1000);
		
		if (easyLinkAPI == null) {
			easyLinkAPI = new EasyLinkAPI(getApplicationContext());
		}
		easyLinkAPI.startEasyLink(getApplicationContext(), ssid, password, ip);
		ITALogger.d("Easylink start");

		
		udpSerial = info.sequensor();
		
		Log.i("serial", ""+udpSerial);

		mDispatcher.postDelayed(easylinkTimeout, 30*1000);

		
		return udpSerial;
	}

	/**
	 * easyLink绑定设备回答
	 */
	public void solveBindDeviceByEasyLink(ITACommandHolder answer) {	
		// Tag 5120 answer, reported as EVENT_USER_BIND_DEVICE_EASYLINK with serial 100, the value
		// startEasyLink returns. On success device_version is parsed to a long and the online flag
		// is true only for "1".
		retrieveCommand(answer);
		String rStr = new String(answer.getData());
		
		try {
			JSONObject rBody = new JSONObject(rStr);
			Log.i("BindDevice", rStr);
			Bundle mBundle = new Bundle();
			int rCode = rBody.getInt("result_code");
			if (rCode == 0) {
				JSONObject rData = rBody.optJSONObject("data");
				mBundle.putString("device_id", rData.getString("device_id"));
				mBundle.putString("device_brand", rData.getString("device_brand"));
				mBundle.putString("device_mac", rData.getString("device_mac"));
				if (rData.getString("device_online").equals("1")) {
					mBundle.putBoolean("device_online", true);
				} else {
					mBundle.putBoolean("device_online", false);
				}
				mBundle.putLong("device_version", Long.parseLong(rData.getString("device_version")));
				mBundle.putString("device_key", rData.getString("device_key"));
				String device_id = rData.getString("device_id");
				ITAResult result = new ITAResult(rCode, device_id, mBundle);
		
				notifyRemoteCallback(EVENT_USER_BIND_DEVICE_EASYLINK, 100, result);
			} else {
				ITAResult result = new ITAResult(rCode, null, mBundle);
				
				notifyRemoteCallback(EVENT_USER_BIND_DEVICE_EASYLINK, 100, result);
			}
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}
	
	/**
	 * Marks the command universal so dispatchReceivedCommand sends its answer to
	 * solveUniversalCommand. A null json sends no payload. The ten-second timeout reply goes
	 * through dispatchReplyCommand's tag switch instead.
	 */
	private int sendUniversalCommandRequest(int tag, String json) {
		ITACommandHolder command = new ITACommandHolder("0000");
		command.setUniversal(true);
		command.setTag(tag);
		if (json != null) {
			command.setData(json.getBytes());
		}
		command.setReply(mAppInfo.getUserId());
		ITAChannelInfo info = getChannelInfo("0000");
		int serial = info.sequensor();
		command.setSerialNumber(serial);
		sendCommandByMacroCloud(info, command, true);
		return serial;
	}
	
	
	/**
	 * On result 0 the whole answer object is passed as text under "data"; otherwise the bundle is
	 * null.
	 */
	private void solveUniversalCommand(ITACommandHolder answer) {
		retrieveCommand(answer);
		String rStr = new String(answer.getData());
		
		try {
			JSONObject rBody = new JSONObject(rStr);
			int code = rBody.getInt("result_code");
			Bundle bundle = new Bundle();
			if (code == 0) {
				bundle.putString("data", rBody.toString());
				ITAResult result = new ITAResult(code, null, bundle);
				notifyRemoteCallback(EVENT_USER_UNIVERSAL_COMMAND, answer.getSerialNumber(), result);
			} else {
				ITAResult result = new ITAResult(code, null, null);
				notifyRemoteCallback(EVENT_USER_UNIVERSAL_COMMAND, answer.getSerialNumber(), result);
			}
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}
	
	
	//虚拟用户登陆通知
	private int sendVirtualUserLogin(String userId) {
		// Tag 1540 with no reply field set.
		JSONObject root = new JSONObject();
		try {
			root.put("user_id", userId);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(1540);
		command.setData(root.toString().getBytes());
		ITAChannelInfo info = getChannelInfo("0000");
		int serial = info.sequensor();
		command.setSerialNumber(serial);
		sendCommandByMacroCloud(info, command, true);
		return serial;
	}

	/**
	 * Reports only the result code.
	 */
	private void solveVirtualUserLogin(ITACommandHolder answer) {
		retrieveCommand(answer);
		String rStr = new String(answer.getData());
		try {
			JSONObject rBody = new JSONObject(rStr);
			int rCode = rBody.getInt("result_code");
			ITAResult result = new ITAResult(rCode, null, null);
			notifyRemoteCallback(EVENT_VIRTUAL_USER_LOGIN, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}

	
	//修改设备属性请求
	private int sendUpdateDeviceRequest(String deviceId, Map<String, Object> properties) {
		// Tag 12545; each map entry is put into data with its value unchanged.
		JSONObject jBody = new JSONObject();
		try {
			jBody.put("user_id", mAppInfo.getUserId());
			jBody.put("device_id", deviceId);
			Set<String> keys = properties.keySet();
			Iterator<String> it = keys.iterator();
			JSONObject jProperty = new JSONObject();
			while (it.hasNext()) {
				String property = it.next();
				jProperty.put(property, properties.get(property));
			}
			jBody.put("data", jProperty);
		} catch (JSONException e) {
			return -4;
		}

		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(12545);
		command.setData(jBody.toString().getBytes());
		ITAChannelInfo channel = getChannelInfo("0000");
		int serial = channel.sequensor();
		command.setSerialNumber(serial);
		sendCommandByMacroCloud(channel, command, true);
		return serial;
	}

	//修改设备属性回答
	private void solveUpdateDeviceAnswer(ITACommandHolder answer) {
		// The message is the device id from the request.
		ITACommandHolder command = retrieveCommand(answer);
		String rStr = new String(answer.getData());
		try {
			JSONObject sendObject = new JSONObject(new String(command.getData()));
			String deviceId = sendObject.getString("device_id");
			JSONObject root = new JSONObject(rStr);
			int rCode = root.getInt("result_code");
			
			ITAResult result = new ITAResult(rCode, deviceId, null);
			notifyRemoteCallback(EVENT_UPDATE_DEVICE, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}

	
	//获取设备属性请求
	private int sendGetDevicePropertyRequest(String deviceId, List<String> properties) {
		// Tag 8465 with each property name in the id array.
		JSONObject jBody = new JSONObject();
		try {
			jBody.put("user_id", mAppInfo.getUserId());
			jBody.put("device_id", deviceId);
			JSONArray jArray = new JSONArray();
			for (String val : properties) {
				jArray.put(val);
			}
			jBody.put("id", jArray);
		} catch (JSONException e) {
			return -4;
		}

		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(8465);
		command.setData(jBody.toString().getBytes());
		ITAChannelInfo channel = getChannelInfo("0000");
		int serial = channel.sequensor();
		command.setSerialNumber(serial);
		sendCommandByMacroCloud(channel, command, true);
		return serial;
	}

	//获取设备属性请求回答
	private void solveGetDevicePropertyAnswer(ITACommandHolder answer) {
		// Accepts results 0 and 20; each data field is read with getString into the bundle.
		retrieveCommand(answer);
		String rStr = new String(answer.getData());
		Bundle mBundle = new Bundle();
		try {
			JSONObject rBody = new JSONObject(rStr);
			int rCode = rBody.getInt("result_code");
			if (rCode == 0 || rCode == 20) {
				JSONObject rData = rBody.getJSONObject("data");
				Iterator<String> keys = rData.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = rData.getString(key);
					mBundle.putString(key, value);
				}

			}
			ITAResult result = new ITAResult(rCode, null, mBundle);
			notifyRemoteCallback(EVENT_GET_DEVICE_PROPERTY, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}

	}

	
	//根据用户名查询
	private int sendSearchUserWithPhoneNumRequest(String phoneNum, List<String> ids) {
		// Tag 8470.
		JSONObject jBody = new JSONObject();
		try {
			jBody.put("user_id", mAppInfo.getUserId());
			jBody.put("user_name", phoneNum);
			JSONArray jArray = new JSONArray();
			for (String id : ids) {
				jArray.put(id);
			}
			jBody.put("id", jArray);
		} catch (JSONException e) {
			return -4;
		}

		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(8470);
		command.setData(jBody.toString().getBytes());
		ITAChannelInfo channel = getChannelInfo("0000");
		int serial = channel.sequensor();
		command.setSerialNumber(serial);
		sendCommandByMacroCloud(channel, command, true);
		return serial;

	}

	//根据用户名查询回答
	private void solveSearchUserWithPhoneNumAnswer(ITACommandHolder answer) {
		// Copies each data field as text into the bundle; the message stays null.
		retrieveCommand(answer);
		mAppInfo.getUserInfo();
		String rStr = new String(answer.getData());
		Bundle mBundle = new Bundle();
		try {
			JSONObject rBody = new JSONObject(rStr);
			int rCode = rBody.getInt("result_code");
			String user_name = null;
			if (rCode == 0) {
				JSONObject rData = rBody.getJSONObject("data");
				Iterator<String> keys = rData.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = rData.get(key).toString();
					mBundle.putString(key, value);
				}
				
			}
			ITAResult result = new ITAResult(rCode, user_name, mBundle);
			notifyRemoteCallback(EVENT_SEARCH_USER_WITH_PHONENUM, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}


	//修改个人信息
	private int sendUpDateUserInfoRequest(Map<String, String> userInfo) {
		// Tag 12546; each map entry goes into data.
		JSONObject jBody = new JSONObject();
		try {
			jBody.put("user_id", mAppInfo.getUserId());
			Set<String> keys = userInfo.keySet();
			Iterator<String> it = keys.iterator();
			JSONObject jProperty = new JSONObject();
			while (it.hasNext()) {
				String property = it.next();
				jProperty.put(property, userInfo.get(property));
			}
			jBody.put("data", jProperty);
		} catch (JSONException e) {
			return -4;
		}

		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(12546);
		command.setData(jBody.toString().getBytes());
		ITAChannelInfo channel = getChannelInfo("0000");
		int serial = channel.sequensor();
		command.setSerialNumber(serial);
		sendCommandByMacroCloud(channel, command, true);
		return serial;
	}

	/**
	 * The message is user_version on success.
	 */
	private void solveUpDateUserInfoAnswer(ITACommandHolder answer) {
		retrieveCommand(answer);
		String rStr = new String(answer.getData());
		try {
			JSONObject rBody = new JSONObject(rStr);
			int rCode = rBody.getInt("result_code");
			String user_version = null;
			if (rCode == 0) {
				JSONObject rData = rBody.getJSONObject("data");
				user_version = rData.getString("user_version");
			}
			ITAResult result = new ITAResult(rCode, user_version, null);
			notifyRemoteCallback(EVENT_UPDATE_USERINFO, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}

//添加家庭
	private	int	sendAddHomeRequest(String homeName,String homeType,boolean homeDefault){
		// Tag 33024; home_default is "1" or "0".
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("home_name",homeName);
			jsonContainer.put("home_type",homeType);
			jsonContainer.put("home_default", homeDefault?"1":"0");
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(33024);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * On success the bundle holds the new home's id, name and type.
	 */
	private	void	solveAddHomeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		Bundle	bundle	=	new	Bundle();
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
				String	home_id	=	jsonData.getString("home_id");
				String	home_name	=	jsonData.getString("home_name");
				String	home_type	=	jsonData.getString("home_type");
				bundle.putString("home_id",home_id);
				bundle.putString("home_name",home_name);
				bundle.putString("home_type",home_type);
			}
			ITAResult	result	=	new	ITAResult(resultCode,null,bundle);
			notifyRemoteCallback(EVENT_ADD_HOME,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//添加区域
	private	int	sendAddAreaRequest(String areaName,String areaType,String homeId,boolean areaDefault){
		// Tag 33025; area_default is "1" or "0".
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("home_id",homeId);
			jsonContainer.put("area_name",areaName);
			jsonContainer.put("area_type",areaType);
			jsonContainer.put("area_default", areaDefault?"1":"0");
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(33025);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * On success the bundle holds the new area's id, name and type.
	 */
	private	void	solveAddAreaAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		Bundle	bundle	=	new	Bundle();
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
				String	area_id	=	jsonData.getString("area_id");
				String	area_name	=	jsonData.getString("area_name");
				String	area_type	=	jsonData.getString("area_type");
				bundle.putString("area_id",area_id);
				bundle.putString("area_name",area_name);
				bundle.putString("area_type",area_type);
			}
			ITAResult	result	=	new	ITAResult(resultCode,null,bundle);
			notifyRemoteCallback(EVENT_ADD_AREA,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//	添加设备
	private	int	sendAddDeviceRequest(String deviceId,String homeId,String areaId,String deviceName,String deviceOpen){
		// Tag 4355.
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("home_id",homeId);
			jsonContainer.put("area_id",areaId);
			jsonContainer.put("device_id",deviceId);
			jsonContainer.put("device_name",deviceName);
			// deviceOpen is passed through as the caller's string, unlike the boolean flags that
			// other requests convert to "1" or "0".
			jsonContainer.put("device_open",deviceOpen);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command = new	ITACommandHolder("0000");
		command.setTag(4355);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * The message starts as the requested device id and is replaced on success by the server's,
	 * along with home, area, connect, name and key fields.
	 */
	private	void	solveAddDeviceAnswer(ITACommandHolder	command){
		ITACommandHolder	originalCommand	=	retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		Bundle	bundle	=	new	Bundle();
		try {
			String	device_id;
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			JSONObject	jsonRequest	=	new	JSONObject(new	String(originalCommand.getData()));
			device_id	=	jsonRequest.getString("device_id");
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                device_id	=	jsonData.getString("device_id");
                String	home_id	=	jsonData.getString("home_id");
                String	area_id	=	jsonData.getString("area_id");
                String	device_connect	=	jsonData.getString("device_connect");
                String	device_name	=	jsonData.optString("device_name");
                String	device_key	=	jsonData.getString("device_key");
                bundle.putString("area_id",area_id);
                bundle.putString("home_id",home_id);
                bundle.putString("device_id",device_id);
                bundle.putString("device_connect",device_connect);
                bundle.putString("device_name",device_name);
                bundle.putString("device_key",device_key);
			}
			ITAResult	result	=	new	ITAResult(resultCode,device_id,bundle);
			notifyRemoteCallback(EVENT_ADD_DEVICE,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//删除家庭
	private	int	sendRemoveHomeRequest(String homeId){
		// Tag 33040.
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("home_id",homeId);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(33040);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * The message is the removed home id on success.
	 */
	private	void	solveRemoveHomeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		String	tempHomeId	=	null;
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                tempHomeId	=	jsonData.getString("home_id");
			}
			ITAResult	result	=	new	ITAResult(resultCode,tempHomeId,null);
			notifyRemoteCallback(EVENT_REMOVE_HOME,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//删除区域
	private	int	sendRemoveAreaRequest(String areaId){
		// Tag 33041.
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("area_id",areaId);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(33041);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * The message is the removed area id on success.
	 */
	private	void	solveRemoveAreaAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		String	tempAreaId	=	null;
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                tempAreaId	=	jsonData.getString("area_id");
			}
			ITAResult	result	=	new	ITAResult(resultCode,tempAreaId,null);
			notifyRemoteCallback(EVENT_REMOVE_AREA,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//删除成员
	private	int	sendRemoveFamilyMemberRequest(String friendUserId,String homeId,String areaId){
		// Tag 33042; friendUserId goes into dst_user_id.
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id", mAppInfo.getUserId());
			jsonContainer.put("dst_user_id",friendUserId);
			jsonContainer.put("home_id",homeId);
			jsonContainer.put("area_id",areaId);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(33042);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * The message is the answer's dst_user_id on success.
	 */
	private	void	solveRemoveFamilyMemberAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		String	tempDstUserId	=	null;
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                tempDstUserId	=	jsonData.getString("dst_user_id");
			}
			ITAResult	result	=	new	ITAResult(resultCode,tempDstUserId,null);
			notifyRemoteCallback(EVENT_REMOVE_FAMILY_MEMBER,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//更新家庭
	private	int	sendUpDateHomeRequest(String homeId,String homeName,String homeType,boolean homeDefault){
		// Tag 33056; home_default is "1" or "0".
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("home_name",homeName);
			jsonContainer.put("home_id",homeId);
			jsonContainer.put("home_type",homeType);
			jsonContainer.put("home_default", homeDefault?"1":"0");
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(33056);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * Reports only the result code.
	 */
	private	void	solveUpDateHomeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			ITAResult	result	=	new	ITAResult(resultCode,null,null);
			notifyRemoteCallback(EVENT_UPDATE_HOME,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//	更新区域
	private	int	sendUpDateAreaRequest(String areaId,String areaName,String areaType,boolean areaDefault){

		// Tag 33057; area_default is "1" or "0".
		JSONObject jsonContainer = new JSONObject();
		try {
			jsonContainer.put("user_id", mAppInfo.getUserId());
			jsonContainer.put("area_name", areaName);
			jsonContainer.put("area_id",areaId);
			jsonContainer.put("area_type",areaType);
			jsonContainer.put("area_default", areaDefault?"1":"0");
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(33057);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * Reports only the result code.
	 */
	private	void	solveUpDateAreaAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			ITAResult	result	=	new	ITAResult(resultCode,null,null);
			notifyRemoteCallback(EVENT_UPDATE_AREA,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//获取家庭列表
	private	int	sendGetHomeListRequest(){
		// Tag 8451.
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id", mAppInfo.getUserId());
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(8451);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

//获取区域列表
	private	int	sendGetAreaListWithHomeId(String homeId){
		// Tag 8452.
		JSONObject jsonContainer = new JSONObject();
		try {
			jsonContainer.put("user_id", mAppInfo.getUserId());
			jsonContainer.put("home_id",homeId);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(8452);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return serialNumber;
	}

//获取设备列表
	private	int	sendGetDeviceListWithAreaId(String areaId,String homeId){
		// Tag 8453.
		JSONObject jsonContainer = new JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("area_id",areaId);
			jsonContainer.put("home_id",homeId);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder command = new ITACommandHolder("0000");
		command.setTag(8453);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo channel = getChannelInfo("0000");
		int serialNumber = channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return serialNumber;
	}

	// 列表应答只在用户已登录时上报,失败时返回空数组
	private	void	solveGetListAnswer(ITACommandHolder	command){
		// The pending command is removed even when no user is logged in and nothing is reported.
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		if (mAppInfo.isUserLogin()) {
			try {
				JSONObject jsonContainer = new JSONObject(jsonContent);
				int resultCode = jsonContainer.getInt("result_code");
				String tempContent = "[]";
				if (resultCode == 0) {
					JSONArray jsonData = jsonContainer.getJSONArray("data");
					tempContent = jsonData.toString();
				}
				ITAResult result = new ITAResult(resultCode, tempContent, null);
				notifyRemoteCallback(EVENT_GET_LIST, command.getSerialNumber(), result);
			} catch (JSONException e) {
				ITALogger.e("json syntax error", e);
			}
		}
	}

//获取成员列表
	private	int	sendGetFamilyMemberListWithHomeIdRequest(String homeId){
		// Tag 8450.
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id", mAppInfo.getUserId());
			jsonContainer.put("home_id",homeId);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(8450);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return serialNumber;
	}

//获取设备信息(二维码)
	private	int	sendGetMessageWithQRCodeRequest(String qrCode){
		// Tag 265.
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("qrcode",qrCode);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(265);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * On success copies the device fields; the last three are optional and become "" through
	 * optString when missing.
	 */
	private	void	solveGetMessageWithQRCodeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		Bundle	bundle	=	new	Bundle();
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                String	device_release	=	jsonData.getString("device_release");
				String	device_brand	=	jsonData.getString("device_brand");
				String	device_iot_type	=	jsonData.getString("device_iot_type");
				String	device_connect	=	jsonData.getString("device_connect");
				String	device_key	=	jsonData.getString("device_key");
				String	device_open	=	jsonData.getString("device_open");
				String	device_id	=	jsonData.optString("device_id");
				String	device_mac	=	jsonData.optString("device_mac");
				String	bluetooth_key	=	jsonData.optString("bluetooth_key");
                bundle.putString("device_release", device_release);
                bundle.putString("device_brand", device_brand);
                bundle.putString("device_iot_type", device_iot_type);
                bundle.putString("device_connect", device_connect);
                bundle.putString("device_key", device_key);
                bundle.putString("device_open", device_open);
                bundle.putString("device_id", device_id);
                bundle.putString("device_mac", device_mac);
                bundle.putString("bluetooth_key", bluetooth_key);
			}
			ITAResult	result	=	new	ITAResult(resultCode,null,bundle);
			notifyRemoteCallback(EVENT_GET_MESSAGE_WITH_QR,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//获取分享
	private	int	sendGetShareCodeRequest(String id,String value){
		// Tag 266; times is fixed at "1".
		JSONObject	jsonContainer	=	new	JSONObject();
		long l = System.currentTimeMillis();
		Date date = new Date(l);
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("id",id);
			jsonContainer.put("value",value);
			jsonContainer.put("times","1");
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(266);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * The message is the share code on success.
	 */
	private	void	solveGetShareCodeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		String	tempShareCode	=	null;
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                tempShareCode	=	jsonData.getString("share_code");
			}
			ITAResult	result	=	new	ITAResult(resultCode,tempShareCode,null);
			notifyRemoteCallback(EVENT_GET_SHARE_CODE,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//验证分享
	private	int	sendValidateShareCodeRequest(String shareCode){
		// Tag 267.
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id", mAppInfo.getUserId());
			jsonContainer.put("share_code",shareCode);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(267);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	/**
	 * On success copies every data field as text into the bundle.
	 */
	private	void	solveValidateShareCodeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		Bundle	bundle	=	new	Bundle();
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
				Iterator	it	=	jsonData.keys();
				while(it.hasNext()){
					String	key	=	(String) it.next();
					Object	value	=	jsonData.get(key);
					bundle.putString(key,value.toString());
				}
			}
			ITAResult	result	=	new	ITAResult(resultCode,null,bundle);
			notifyRemoteCallback(EVENT_VALIDATE_SHARE_CODE,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//更新成员权限

	private	int	sendUpdateFamilyMemberDeviceRequest(String friendUserId,String deviceId,String hide,String control){
		// Tag 12544.
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("dst_user_id", friendUserId);
			jsonContainer.put("device_id", deviceId);
			jsonContainer.put("device_hide", hide);
            jsonContainer.put("device_control", control);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(12544);
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

    /**
     * The message is the answer's device_id on success.
     */
    private void solveUpdateFamilyMemberDeviceAnswer(ITACommandHolder holder) {
        retrieveCommand(holder);
        String answer = new String(holder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            if (result_code == 0) {
                JSONObject jsonObject = jsonAnswer.getJSONObject("data");
                message = jsonObject.getString("device_id");
            }
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(EVENT_UPDATE_FAMILY_MEMBER_DEVICE, holder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 上传数据到设备
     */
    private int sendUpdateBluetoothDeviceProperty(String device_id, String data) {

        // Tag 12580; data must parse as a JSON array, else -4; msg_type is fixed at "push".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", device_id);
            jsonObject.put("data", new JSONArray(data));
            jsonObject.put("msg_type", "push");
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setTag(12580);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * The message is the answer's msg_type; an answer without it, such as a timeout reply, is
     * logged and not reported.
     */
    private void solveUpdateBluetoothDevicePropertyAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = jsonAnswer.getString("msg_type");
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(EVENT_UPDATE_BLUETOOTH_DEVICE_PROPERTY, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 查看手机号是否已被注册
     */
    private int sendVerifyPhoneIsRegisteredRequest(String region_key, String phone) {
        // Tag 8480; the zone defaults to "86".
        JSONObject jsonObject = new JSONObject();
        try {
            if (region_key == null || region_key.equals(""))
                region_key = "86";
            // The pattern matches the '+' character. Every match is removed before the
            // zone is sent.
            jsonObject.put("user_zone", region_key.replaceAll("\\+", ""));
            jsonObject.put("user_name", phone);
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setTag(8480);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * The message is register_status on success and "" otherwise.
     */
    private void solveVerifyPhoneIsRegisteredAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = "";
            if (result_code == 0) {
                JSONObject jsonObject = jsonAnswer.getJSONObject("data");
                message = jsonObject.getString("register_status");
            }
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(EVENT_VERIFY_PHONE_IS_REGISTERED, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 请求上传操作记录
     */
    private int sendSetDeviceHistoryAttachmentRequest(String deviceId, String key, String value) {
        // Tag 12548.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("device_id", deviceId);
            jsonObject.put("history_id", key);
            jsonObject.put("attachment", value);
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setReply(mAppInfo.getUserId());
        holder.setTag(12548);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * Reports only the result code.
     */
    private void solveDeviceHistoryAttachmentAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            ITAResult itaResult = new ITAResult(result_code, null, null);
            notifyRemoteCallback(EVENT_SET_HISTORY_ATTACHMENT, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 获取远程不可控设备属性列表请求
     */
    private int sendGetDeviceUnfunctionalPropertyRequest(String deviceId, List<String> unuse_property) {
        // Tag 268 with each property name in the id array.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("device_id", deviceId);
            JSONArray jsonArray = new JSONArray();
            for (String property : unuse_property)
                jsonArray.put(property);
            jsonObject.put("id", jsonArray);
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setReply(mAppInfo.getUserId());
        holder.setTag(268);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * On success copies each data field and adds the request's device id.
     */
    private void solveGetDeviceUnfunctionalPropertyAnswer(ITACommandHolder itaCommandHolder) {
        ITACommandHolder request = retrieveCommand(itaCommandHolder);
        mAppInfo.getUserInfo();
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        JSONObject jsonRequest;
        Bundle bundle = new Bundle();
        try {
            jsonAnswer = new JSONObject(answer);
            jsonRequest = new JSONObject(new String(request.getData()));
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            if (result_code == 0) {
                JSONObject jsonObject = jsonAnswer.getJSONObject("data");
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    String value = jsonObject.get(key).toString();
                    bundle.putString(key, value);
                }
                bundle.putString("device_id", jsonRequest.getString("device_id"));
            }
            ITAResult itaResult = new ITAResult(result_code, message, bundle);
            notifyRemoteCallback(EVENT_GET_UN_FUNCTION_PROPERTY, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 获取收藏设备列表
     */
    private int sendGetFavoriteDeviceList() {
        // Tag 8455, answered through solveGetListAnswer.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setReply(mAppInfo.getUserId());
        holder.setTag(8455);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }


    /**
     * 根据设备唯一码来搜索设备
     */
    private int sendUdptoSearchDevice(String devicekey) {
        // Marks direct search mode, points channel "0000" at deviceHost(), opens the UDP link if
        // needed, posts the 5 s timeout and sends the key. The serial is stored in udpSerial and
        // returned.
        isDeviceConnect = true;
        ITAChannelInfo cloudChannelInfo = getChannelInfo("0000");
        cloudChannelInfo.updateIpAddress(deviceHost());
        if (mUdpSocketConnection == null) {
            mUdpSocketConnection = new ITAUdpSocketConnection(mUdpConnectionListener, "udp-connection");
            mUdpSocketConnection.init();
            mUdpSocketConnection.connect(deviceHost(), 8091, isDebug);
        }

        mDispatcher.postDelayed(udpSearchTimeout, 1000 * 5);
        sendUdpTodevice(devicekey);
        int serial = cloudChannelInfo.sequensor();
        udpSerial = serial;
        return serial;
    }

    /**
     * 设备自定义属性请求
     *
     * @return serial
     */
    private int sendUpDataDeviceCustomPropertyRequest(String device_id, Bundle extra) {
        // Tag 12549; every Bundle entry is added at the top level next to user_id and device_id,
        // so an entry with one of those names replaces it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("device_id", device_id);
            Set<String> keys = extra.keySet();
            for (String key : keys) {
                String value = extra.getString(key);
                jsonObject.put(key, value);
            }
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setTag(12549);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * Reports only the result code.
     */
    private void solveUpDataDeviceCustomPropertyAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(EVENT_GET_DEVICE_CUSTOM_PROPERTY, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 将消息修改为已读
     */
    private int sendUpLoadReadedHistoryRequest(String type, List<String> key_list) {

        // Tag 12550; key_list becomes the history_id array.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("type", type);
            JSONArray jsonArray = new JSONArray();
            for (String str : key_list) {
                jsonArray.put(str);
            }
            jsonObject.put("history_id", jsonArray);
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setTag(12550);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * 返回设备注册信息
     */
    private int sendGetDeviceRegisterInfo(String mac, String key) {
        // Tag 8471.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_mac", mac);
            jsonObject.put("device_key", key);
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setTag(8471);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * The message is the device id on success.
     */
    private void solveGetDeviceRegisterInfoHistoryAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            if (result_code == 0) {
                JSONObject jsonObject = jsonAnswer.getJSONObject("data");
                message = jsonObject.getString("device_id");
            }
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(EVENT_GET_DEVICE_REGISTER_INFO, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * Reports only the result code.
     */
    private void solveUpLoadReadedHistoryAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(EVENT_UPLOAD_READED_DEVICE_HISTORY,
                    itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 上传意见反馈
     */
    private int sendUpLoadFeedbackRequest(String advice, String qq) {
        // Tag 12581; the contact is added only when non-empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("app_advice", advice);
            if (qq != null && !qq.equals(""))
                jsonObject.put("qq", qq);
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setTag(12581);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * Reports only the result code.
     */
    private void solveUpLoadFeedbackAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(EVENT_UPLOAD_FEEDBACK, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 上传设备反馈
     */
    private int sendUpLoadFeedbackRequest(String device_id, String fault_detail, String connect_way) {
        // Tag 12582.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("device_id", device_id);
            jsonObject.put("fault_detail", fault_detail);
            jsonObject.put("connect_way", connect_way);
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setTag(12582);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * Reports only the result code.
     */
    private void solveUpLoadDeviceFeedbackAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(EVENT_UPLOAD_DEVICE_FEEDBACK, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 推送开关
     */
    private int sendSubscribeDeviceInfoRequest(String device_id, boolean value) {
        // Tag 12593; is_subscribe is "1" or "0".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("device_id", device_id);
            jsonObject.put("is_subscribe", value ? "1" : "0");
        } catch (JSONException e) {
            return -4;
        }

        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setTag(12593);
        holder.setData(jsonObject.toString().getBytes());
        // 获取序列号
        ITAChannelInfo cloudChannel = getChannelInfo("0000");
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    /**
     * Reports only the result code.
     */
    private void solveSubscribeDeviceInfoAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(EVENT_SUBSCRIBE_DEVICE, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * This handles a push, not the answer to a request, so nothing is retrieved from the pending
     * commands. result_code is always 0. The message is the device_id, and "device_data" is passed
     * on as JSON text; a push without either is dropped.
     */
    private void solveNotifyAnswer(ITACommandHolder itaCommandHolder) {
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            Bundle bundle = new Bundle();
            String message = jsonAnswer.getString("device_id");
            bundle.putString("device_data", jsonAnswer.get("device_data").toString());
            ITAResult itaResult = new ITAResult(0, message, bundle);
            notifyRemoteCallback(EVENT_NOTIFY_DEVICE, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    private void startBleScan() {
        // Each scan hit is passed to clients with the device, RSSI and raw scan record.
        BLEService.getInstance(ITACloudLocalService.this).startScan(new BleScanCallback() {
            @Override
            public void onScan(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
                Bundle data = new Bundle();
                data.putParcelable("ble_device", bleDevice);
                data.putInt("rssi_device", rssi);
                data.putByteArray("ble_record", scanRecord);
                ITAResult itaResult = new ITAResult(0, null, data);
                notifyRemoteCallback(EVENT_SCAN_BLE_DEVICE, 0, itaResult);
            }
        });
    }

    private void stopBleScan() {
        // Stops the shared BLE service's scan; scan callbacks stop reaching clients.
        BLEService.getInstance(ITACloudLocalService.this).stopScan();
    }

    private void sendConnectDeviceWithMacCommand(String mac) {
        // Connection changes come back through stateCallback.
        BLEService.getInstance(ITACloudLocalService.this).connect(mac, stateCallback);
    }
    /**
     * 发送数据到蓝牙设备
     */
    private int sendBleDataWithMacRequest(String ble_mac, String ble_data) {
        // Encodes each item as the bytes DataUtil.hexStringToBytes makes of its key, one length
        // byte, then value in length bytes. Example: length 2 and value 258 add 02, then 01 02,
        // since write keeps the low 8 bits. A JSON error stops encoding and the bytes so far are
        // still sent.
        ByteArrayOutputStream mByteBuffer = new ByteArrayOutputStream();;
        mByteBuffer.reset(); // 重新指向缓冲区首
        try {
            String id;
            int length,value;
            JSONArray jsonArray = new JSONArray(ble_data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                id = object.getString("key");
                length = object.getInt("length");
                value = object.getInt("value");
                mByteBuffer.write(DataUtil.hexStringToBytes(id));
                mByteBuffer.write(length);
                // value is written big-endian in `length` bytes
                for (int n = length -1 ; n >= 0; n--) {
                    mByteBuffer.write(value>>(n*8));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BLEService.getInstance(ITACloudLocalService.this).sendControlRequest(ble_mac,mByteBuffer.toByteArray(),controlRequestCallback);
    }


    private void closeBleDeviceWithMacCommand(String deviceId) {
        // The shared BLE service's disconnect takes no address, so deviceId is not used.
        BLEService.getInstance(ITACloudLocalService.this).disconnect();
    }


    /**
     * 连接WIFI
     */
    class ESPTouchThread extends Thread {
        private String ssid;
        private String password;
        private Context mContext;
        private IEsptouchTask mEsptouchTask;
        private EspWifiAdminSimple espWifiAdminSimple;
        /**
         * Only stores the settings; the Wi-Fi BSSID is read when the thread runs.
         */
        public ESPTouchThread(String ssid, String password, Context context) {
            mContext = context;
            espWifiAdminSimple = new EspWifiAdminSimple(mContext);
            this.ssid = ssid;
            this.password = password;
        }

        @Override
        public void run() {
            // Builds the task with the SSID, the currently connected BSSID and the password,
            // attaches mEspListener, then blocks in executeForResult until the task finishes or is
            // interrupted.
            super.run();
            mEsptouchTask = new EsptouchTask(ssid, espWifiAdminSimple.getWifiConnectedBssid(),
                    password, true, mContext);
            Log.i("esp", ssid + " " + espWifiAdminSimple.getWifiConnectedBssid());
            mEsptouchTask.setEsptouchListener(mEspListener);
            mEsptouchTask.executeForResult();
            Log.i("esp", "getResult");
        }

        /**
         * Interrupts the thread and also the ESPTouch task, so the task stops as well.
         * mEsptouchTask is assigned in run, so before run has built it only the thread is interrupted.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            if (mEsptouchTask != null) mEsptouchTask.interrupt();
        }
    }
}
