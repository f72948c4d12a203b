package com.elsatix.cloud.framework.network;

import android.app.Service;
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
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.mxchip.jmdns.JmdnsAPI;
import com.mxchip.jmdns.JmdnsListener;
import com.elsatix.cloud.easylink.EasyLinkAPI;
import com.elsatix.cloud.espressif.esptouch.IEsptouchListener;
import com.elsatix.cloud.espressif.esptouch.IEsptouchResult;
import com.elsatix.cloud.framework.ble.BleControlRequestCallback;
import com.elsatix.cloud.framework.ble.BleDeviceStateCallback;
import com.elsatix.cloud.framework.obj.DataFrame;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITAResult;
import com.elsatix.cloud.framework.protocol.ITABLEChannelInfo;
import com.elsatix.cloud.framework.protocol.ITAChannelInfo;
import com.elsatix.cloud.framework.util.ITALogger;
import com.elsatix.cloud.framework.util.ITAUtilities;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ITACloudLocalService extends Service {
    private String HOST = "cloud.example";
    private static int udpSerial = 0;
    private static Thread mThread;
    private boolean isDebug = false;
    private DispatchHandler mDispatcher;
    // key: channel id
    private ArrayMap<String, ITAChannelInfo> mChannelMap = new ArrayMap<>();

    private ITASocketConnection mTcpSocketConnection;
    private int mTcpReconnectTryTimes;
    private ITASocketConnection mUdpSocketConnection;
    private ITASocketConnection mSearchSocketConnection;

    private ITAAppInfo mAppInfo;

    private String packageName;
    private String authority;



    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields a null action, so none of the branches below match and the service
        // only returns START_REDELIVER_INTENT.
        String action = (intent == null ? null : intent.getAction());
        // The "start_mode" extra is read from every start intent; true switches HOST to the
        // development host used by the next initConnection.
        isDebug = intent != null && intent.getBooleanExtra("start_mode", false);
        if (isDebug) {
            HOST = "develop.cloud.example";
        }
        if ("com.elsatix.cloud.network.action.START".equals(action)) {
            ITALogger.i("onStartCommand");
            packageName = intent.getStringExtra("packagename");
            authority = intent.getStringExtra("authority");
            doAppAuthorization(packageName, authority);
            // An app already marked authorized is answered with code 31 at once; otherwise the TCP
            // connection is created lazily and an authorization request is sent.
            if (mAppInfo != null) {
                if (mAppInfo.isAuthorityEnabled()) {
                    notifyRemoteCallback(31, 0, null);
                } else {
                    if (mTcpSocketConnection == null) {
                        initConnection();
                    }
                    sendApplicationAuthorizationRequest(mAppInfo);
                }
            }

        } else if ("com.elsatix.cloud.network.action.STOP".equals(action)) {
            // NOT_STICKY here keeps the system from recreating the service after an explicit stop.
            stopSelf();
            return Service.START_NOT_STICKY;
        } else if ("com.elsatix.cloud.network.action.RESTART".equals(action)) {
            packageName = intent.getStringExtra("packagename");
            authority = intent.getStringExtra("authority");
            ITALogger.i("onStartCommand", "restart");

            // autoLogin
            doAppAuthorization(packageName, authority);

        }

        // The system redelivers the last start intent if the process is killed, so the START or
        // RESTART branch runs again with the same extras.
        return START_REDELIVER_INTENT;
    }

    /**
     * Only one watcher thread per process: the static mThread is replaced only when it is null or
     * no longer alive.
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
                            // Runs every 1000 ms, starting at once, and restarts
                            // ITACloudLocalProtectService whenever the process
                            // "<packageName>:protect" is not found.
                            if (!ITAUtilities.isProessRunning(ITACloudLocalService.this, packageName + ":protect")) {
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
     * The app info is created once per service lifetime. A different authority string clears the
     * enabled flag so the app must be authorized again; the same string keeps the current state.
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
        mDispatcher = new DispatchHandler(this);
        initPublicChannels();
        mFilter = new IntentFilter();
        //添加接收网络连接状态改变的Action
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ITALogger.i("ITACloudLocalService", "onCreate");
    }

    @Override
    public void onDestroy() {
        // Only the TCP connection is destroyed here; the UDP and search connections are not
        // touched.
        releaseConnections();
        mAppInfo = null;
        SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE); //私有数据
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        // Clears the stored login flag so a later start does not see a login from this service
        // instance; apply() writes asynchronously.
        editor.putBoolean("islogin", false);
        editor.apply();
        System.out.println("----SERVICE Destroy-----");
        super.onDestroy();
    }

    /**
     * Handles only MSG_DISPATCH_RECEIVED and MSG_DISPATCH_SENDING; every other what, including
     * MSG_DISPATCH_TIMEOUT, is ignored.
     */
    private static class DispatchHandler extends Handler {
        final static int MSG_DISPATCH_RECEIVED = 17;
        final static int MSG_DISPATCH_SENDING = 18;
        final static int MSG_DISPATCH_TIMEOUT = 19;

        final ITACloudLocalService mRef;

        DispatchHandler(ITACloudLocalService service) {
            mRef = service;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mRef != null) {
                ITACloudLocalService service = mRef;
                switch (msg.what) {
                    case MSG_DISPATCH_RECEIVED:
                        service.dispatchReceivedCommand((Bundle) msg.obj);
                        break;
                    case MSG_DISPATCH_SENDING:
                        service.sendCommand((Bundle) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void initPublicChannels() {
        ITAChannelInfo channel0 = new ITAChannelInfo("0000");
        channel0.updateNetworkType(1, true);
        channel0.updateIpAddress("255.255.255.255");
        channel0.configSecurity(true, true, false);
        mChannelMap.put("0000", channel0);
        ITAChannelInfo channel1 = new ITAChannelInfo("0000");
        channel1.updateNetworkType(2, true);
        channel1.updateIpAddress("cloudStubAddress");
        channel1.configSecurity(true, true, false);
        mChannelMap.put("0000", channel1);
    }

    public int StartUdpSearch(String packageName) {

        // Returns -5 when the package is not authorized, otherwise the result of the search
        // request.
        if (checkApplicationAuthorized(packageName)) {
            return sendUdpSearchRequest();
        } else {
            return -5;
        }
    }

    private void initConnection() {
        ITALogger.i("initConnection", this.toString());
        if (mTcpSocketConnection == null) {
            mTcpSocketConnection = new ITATcpSocketConnection(mTcpConnectionListener, "tcp-connection");
        }
        // The deliver lock is set before connecting, also when an existing connection object is
        // reused.
        mTcpSocketConnection.setDeliverLock(true);
        mTcpSocketConnection.connect(HOST, 17777, isDebug);
    }

    private void releaseConnections() {
        if (mTcpSocketConnection != null) {
            mTcpSocketConnection.destroy();
        }
        mTcpSocketConnection = null;
        mDispatcher = null;
    }

    /**
     * Unknown ids get a channel created on first lookup with configSecurity(true, true, true),
     * unlike the public channels, which pass false as the third flag.
     */
    private ITAChannelInfo getChannelInfo(String id) {
        if (!mChannelMap.containsKey(id)) {
            ITAChannelInfo config = new ITAChannelInfo(id);
            config.configSecurity(true, true, true);
            mChannelMap.put(id, config);
        }
        return mChannelMap.get(id);
    }

    private final ITASocketConnection.Callback mTcpConnectionListener = new ITASocketConnection.Callback() {
        @Override
        public void onConnected() {
            // A successful connect resets the reconnect counter before the macro cloud session is
            // set up.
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
            // The socket is disconnected before the rescue starts; -1 marks a heartbeat stop
            // rather than a socket error.
            mTcpSocketConnection.disconnect();
            rescueMacroCloudWhenErrorOccured(-1);

        }

        @Override
        public void onError(int errno) //some errors occur

        {

            // Order: mark the macro cloud disabled, disconnect TCP, start the rescue with the
            // error number, then drop the UDP link, but only while the TCP object still exists.
            setMacroCloudEnabled(false);
            if (mTcpSocketConnection != null) {
                mTcpSocketConnection.disconnect();
                rescueMacroCloudWhenErrorOccured(errno);
            }
            isMicroCloudAvailable = false;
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
            setMacroCloudEnabled(false);
            notifyRemoteCallback(1, 0, null);
        }

        @Override
        public void onSendFinished() {
        }
    };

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

                    doAppAuthorization(packageName, authority);
                    initPublicChannels();
                    initConnection();
                    // The receiver unregisters itself after the first available network, so
                    // authorization, channels and the connection are rebuilt once per
                    // registration.
                    context.unregisterReceiver(mReceiver);//用完，关掉！
                } else {
                    Log.d("Network", "没有可用网络");
                }
            }

        }
    };
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private String searchDeviceKey;
    private EasyLinkAPI easyLinkAPI;
    private ESPTouchThread mEsptouchThread;

    private final Runnable easylinkStop = new Runnable() {
        @Override
        public void run() {
            // Stopping EasyLink also stops the mDNS service, so mdnsApi is expected to be set
            // whenever easyLinkAPI is.
            if (easyLinkAPI != null) {
                easyLinkAPI.stopEasyLink();
                ITALogger.d("Easylink stopped");
                mdnsApi.stopMdnsService();
                easyLinkAPI = null;
            }
        }
    };
    private final Runnable espStop = new Runnable() {
        @Override
        public void run() {
            if (mEsptouchThread != null) {
                mEsptouchThread.interrupt();
                mEsptouchThread = null;
            }

        }
    };
    private IEsptouchListener mEspListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            ITALogger.i("ESP", result.getBssid() + "is connect to wifi");
            // The first ESP result starts the UDP device search and ends ESP provisioning.
            mDispatcher.post(mSendDeviceByUdp);
            stopEsp();
        }
    };

    private JmdnsListener jmdnsListener = new JmdnsListener() {
        @Override
        public void onJmdnsFind(JSONArray jsonArray) {
            ITALogger.i("Jmdns", jsonArray.toString());
            if (jsonArray.length() > 0) {
                // Only acts while EasyLink is still running, so finds that arrive after it was
                // stopped are ignored; mdnsApi is dropped after this one use.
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
        private int count;

        @Override
        public void run() {
            if (count < 10 && !isReceiveDeviceId) {
                sendUdpTodevice(searchDeviceKey);
                mDispatcher.postDelayed(mSendDeviceByUdp, 2 * 1000);
                count++;
            } else {
                // The counter persists between runs and is reset only here, so the next search
                // gets a fresh 10 tries (at most about 20 s); the UDP connection is destroyed
                // whether or not the id arrived.
                count = 0;
                if (mUdpSocketConnection != null) {
                    mUdpSocketConnection.destroy();
                    mUdpSocketConnection = null;
                }
            }

        }
    };
    private JmdnsAPI mdnsApi;

    private final Runnable easylinkTimeout = new Runnable() {
        @Override
        public void run() {
            if (mSearchSocketConnection != null) {
                mSearchSocketConnection.destroy();
                mSearchSocketConnection = null;
            }
            // All three timeouts report code 19 with result 22 and the current udpSerial; the
            // EasyLink and ESP timeouts close the search connection, the UDP timeout closes the
            // UDP connection.
            ITAResult result = new ITAResult(22, null, null);
            notifyRemoteCallback(19, udpSerial, result);
            Log.i("serial", udpSerial + "");
            Log.i("easylinkTimeout", "easylinkTimeout");

                 }
    };
    private final Runnable udpSearchTimeout = new Runnable() {
        @Override
        public void run() {
            if (mUdpSocketConnection != null) {
                mUdpSocketConnection.destroy();
                mUdpSocketConnection = null;
            }
            ITAResult result = new ITAResult(22, null, null);
            notifyRemoteCallback(19, udpSerial, result);
            Log.i("serial", udpSerial + "");
            Log.i("udpTimeout", "udpTimeout");
        }
    };
    private final Runnable espTimeout = new Runnable() {
        @Override
        public void run() {
            if (mSearchSocketConnection != null) {
                mSearchSocketConnection.destroy();
                mSearchSocketConnection = null;
            }
            ITAResult result = new ITAResult(22, null, null);
            notifyRemoteCallback(19, udpSerial, result);
            Log.i("serial", udpSerial + "");
            Log.i("espTimeout", "espTimeout");
        }
    };
    IntentFilter mFilter;
    boolean isMicroCloudAvailable;
    private boolean isReceiveDeviceId = false;

    private BleControlRequestCallback controlRequestCallback = new BleControlRequestCallback() {
        @Override
        public void onRecvControlCallback(ITABLEChannelInfo channelInfo, DataFrame frame) {
            // Control replies use code 67 and carry the frame's sequence number so the caller can
            // match them to its request.
            ITAResult result = new ITAResult(0, channelInfo.getDeviceMac(), null);
            notifyRemoteCallback(67, frame.getSeq(), result);
        }
    };
    private BleDeviceStateCallback stateCallback = new BleDeviceStateCallback() {
        @Override
        public void onConnect(String mac) {
            ITAResult result = new ITAResult(0, mac, null);
            notifyRemoteCallback(66, 0, result);
        }

        @Override
        public void onDisConnect(String mac) {
            // Connect, disconnect and data events share code 66 and are told apart by the result
            // code, 0 or -96.
            ITAResult result = new ITAResult(-96, mac, null);
            notifyRemoteCallback(66, 0, result);
        }

        @Override
        public void onReceiveDate(String mac, Bundle bundle) {
            ITAResult result = new ITAResult(0, mac, bundle);
            notifyRemoteCallback(66, 0, result);
        }
    };


    /**
     * Returns true when the arguments are acceptable: password present and at most 40 characters
     * after trimming, phone present and accepted by isPhoneNumberAvailable; name and zoneId are
     * not checked.
     */
    private boolean checkRegisterArgumentIllegal(String name, String pwd, String zoneId,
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
     * Returns true when the password is present and at most 40 characters after trimming and the
     * SMS code is non-empty; name is not checked.
     */
    private boolean checkRegisterArgumentIllegal(String name, String pwd, String smsCode) {
        if (TextUtils.isEmpty(pwd) || pwd.trim().length() > 40) {
            return false;
        } else if (TextUtils.isEmpty(smsCode)) {
            return false;
        }

        return true;
    }

}
