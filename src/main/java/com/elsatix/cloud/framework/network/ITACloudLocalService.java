package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.mxchip.jmdns.JmdnsAPI;
import com.elsatix.cloud.easylink.EasyLinkAPI;
import com.elsatix.cloud.easylink.EasyLinkPlus;
import com.elsatix.cloud.espressif.esptouch.IEsptouchTask;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.protocol.ITAChannelInfo;
import com.elsatix.cloud.framework.protocol.ITADataFrameFactory;
import com.elsatix.cloud.framework.protocol.ITAKeyCache;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Description: 本地服务，跟UDP或TCP长连接，用于数据交互
 */
public class ITACloudLocalService extends Service {

    /**
     * These are intent actions for controlling the service. START_MODE is the extra key read
     * alongside them.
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
     * Locale.US keeps the digits ASCII on every device locale. No time zone is set, so the device
     * default zone applies. SimpleDateFormat is not thread-safe, and this instance is shared by
     * every caller.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * This is static, so the counter is shared by every instance of the service and survives a
     * service restart within the same process.
     */
    private static int udpSerial = 0;
    private static Thread mThread;
    private IEsptouchTask mEsptouchTask;
    private ESPTouchThread mEsptouchThread;
    private JmdnsAPI mdnsApi;
    private EasyLinkAPI easyLinkAPI;
    private EasyLinkPlus e3;
    private String searchDeviceKey;
    private String authority;
    private ITASocketConnection mTcpSocketConnection;
    private ITASocketConnection mUdpSocketConnection;
    private ITASocketConnection mSearchSocketConnection;
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private boolean mMacroCloudAvailable;
    private int mTcpReconnectTryTimes;
    private DispatchHandler mDispatcher;
    /**
     * TCP_HOST is a compile-time constant, so this is legal even though it is declared further
     * down. DEBUG_HOST is the other host value.
     */
    private String HOST = TCP_HOST;
    private ITAAppInfo mAppInfo;
    private String packageName;
    /**
     * RemoteCallbackList drops a callback when its client process dies, so callers do not need to
     * unregister on death.
     */
    private RemoteCallbackList<IITACloudLocalServiceCallback> mRemoteCallbacks = new RemoteCallbackList<>();
    private final ITAKeyCache mKeyCache = new ITAKeyCache();
    /**
     * mKeyCache is declared above this line so it is already set when the factory receives it;
     * moving this field above it would pass null.
     */
    private final ITADataFrameFactory mDataPacketizer = new ITADataFrameFactory(mKeyCache);
    private ArrayMap<String, ITAChannelInfo> mChannelMap = new ArrayMap<>();
    boolean isMicroCloudAvailable;
    private String DEBUG = "debug";
    private String Process_Name = "com.elsatix.smartlife:protect";
    private boolean isDebug=false;

    private boolean isReceiveDeviceId = false;
    private boolean isDeviceConnect = false;
    private Map<String, String> updateInfo = new HashMap<>();

    /**
     * 设备发现计划，每4秒执行一次UDP搜索，最多5次
     */
    private final Runnable mScheduleDeviceFinding = new Runnable() {
        private int count = 0;

        @Override
        public void run() {
            if (count < 5) {
                count++;
                StartUdpSearch(mAppInfo.getPackageName());
                Log.d("testpakage", mAppInfo.getPackageName());
                mDispatcher.postDelayed(mScheduleDeviceFinding, 4000);
            } else {
                count = 0;
            }
        }
    };


    IntentFilter mFilter;


    private final ITASocketConnection.Callback mUdpConnectionListener = new ITASocketConnection.Callback() {
        @Override
        public void onConnected() {
            // This flag is written from the socket callbacks. Connecting sets it; a disconnect or
            // any error clears it.
            isMicroCloudAvailable = true;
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
                mUdpSocketConnection.connect("255.255.255.255", 8091, isDebug);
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

        @Override
        public void onHeartStopped(ITASocketConnection.ITAHeartbeatWrapper wrapper) {
            String deviceId = wrapper.mChannelId;
            ITAChannelInfo config = getChannelInfo(deviceId);
            // When a device's heartbeat stops, its cached key is released before the channel's
            // network state is updated.
            mKeyCache.release(config.getId());
            if (config.updateNetworkType(1, false)) {
                Bundle data = new Bundle();
                data.putString("deviceId", deviceId);
            }
        }
    };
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
                mUdpSocketConnection.connect("255.255.255.255", 8091, isDebug);
            }

        }

        @Override
        public void onSendFinished() {
            // The search connection is used for a single send. Once that send finishes, it is
            // destroyed and cleared so the next search builds a new one.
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
     * These are the event codes. Each value must stay unique; -1 marks a timeout and 33 is not
     * assigned.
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
     * This is a static nested class, so it has no implicit outer reference; the service is reached
     * only through mRef. It runs on the Looper of the thread that creates it.
     */
    private static class DispatchHandler extends Handler {
        final static int MSG_DISPATCH_RECEIVED = 0x11;
        final static int MSG_DISPATCH_SENDING = 0x12;
        final static int MSG_DISPATCH_TIMEOUT = 0x13;

        final ITACloudLocalService mRef;

        DispatchHandler(ITACloudLocalService ref) {
            mRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != mRef) {
                switch (msg.what) {
                    // msg.obj must be a Bundle for both handled codes, or the cast throws. Any
                    // other what value, including MSG_DISPATCH_TIMEOUT, is ignored.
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
}
