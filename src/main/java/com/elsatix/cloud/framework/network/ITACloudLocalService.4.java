package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITAResult;
import com.elsatix.cloud.framework.protocol.ITAChannelInfo;
import com.elsatix.cloud.framework.protocol.ITACommandHolder;
import com.elsatix.cloud.framework.protocol.ITADataFrameFactory;
import com.elsatix.cloud.framework.protocol.ITAKeyCache;
import com.elsatix.cloud.framework.util.ITALogger;
import com.elsatix.cloud.framework.util.ITAUtilities;
import org.json.JSONException;
import org.json.JSONObject;

public class ITACloudLocalService extends Service {

    // TCP Retry

    private int mTcpReconnectTryTimes;

    // Remembering map.

    private ArrayMap<String, ITAChannelInfo> mChannelMap = new ArrayMap<>();

    private DispatchHandler mDispatcher;

    // Remote callbacks

    private RemoteCallbackList<IITACloudLocalServiceCallback> mRemoteCallbacks = new RemoteCallbackList<>();

    // Core class/classes

    private final ITAKeyCache mKeyCache = new ITAKeyCache();
    /**
     * Shares mKeyCache, so the key stored by solveMacroCloudSecurityAnswer is in the cache that
     * pack and unpack are given.
     */
    private final ITADataFrameFactory mDataPacketizer = new ITADataFrameFactory(mKeyCache);

    // Miscellaneous

    private ITAAppInfo mAppInfo;

    private ITASocketConnection mTcpSocketConnection;
    private boolean mMacroCloudAvailable;
    private String HOST="service.example";
    IntentFilter mFilter;
    private String packageName;
    private String DEBUG = "debug";
    private boolean isDebug = false;
    /**
     * Chooses which handler answers tag 28944 in dispatchReplyCommand.
     */
    private boolean isDeviceConnect = false;


    /**
     * 命令超时回调
     */
    private class TimeoutThread implements Runnable {

        private ITACommandHolder itaCommandHolder;

        public TimeoutThread(ITACommandHolder command) {
            this.itaCommandHolder = command;
        }

        @Override
        public void run() {
            // getRetrieveCommand only looks the command up and leaves it on record. A null here
            // means the channel no longer holds the command, and nothing is reported.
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
                // with result_code "97" in place of the server's data.
                ITACommandHolder command = new ITACommandHolder("0000");
                command.setReply("0000000000000000");
                command.setTag(sent.getTag());
                command.setSerialNumber(sent.getSerialNumber());

                command.setData(jsonContainer.toString().getBytes());
                dispatchReplyCommand(command, null);
            }
        }
    }

    private synchronized void notifyRemoteCallback(int callbackType, int serial, ITAResult result) {
        // beginBroadcast and finishBroadcast must pair up and cannot nest; the method is
        // synchronized so two threads never broadcast at once.
        int N = mRemoteCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            // The try sits inside the loop, so a RemoteException from one client is logged and the
            // other clients still get the call. Callback types with no case send nothing.
            try {
                IITACloudLocalServiceCallback client = mRemoteCallbacks.getBroadcastItem(i);
                switch (callbackType) {
                    // Type 1 ignores serial and result and reports the current
                    // mMacroCloudAvailable flag.
                    case 1:
                        client.onMacroCloudStateChanged(mMacroCloudAvailable);
                        break;
                    // Types 2 and 31 reach the same client method and differ only in the boolean
                    // passed.
                    case 2:
                        client.onApplicationAuthorityDenied(null, false);
                        break;
                    case 31:
                        client.onApplicationAuthorityDenied(null, true);
                        break;
                    case 3:
                        client.onUserRegisterCallback(serial, result);
                        break;
                    case 4:
                        client.onUserLoginCallback(serial, result);
                        break;
                    case 34:
                        client.onUserLogoutCallback(serial, result);
                        break;
                    case 5:
                        client.onPasswordModifiedCallback(serial, result);
                        break;
                    case 6:
                        client.onPasswordRetakenCallback(serial, result);
                        break;
                    case 7:
                        client.onUserBindDeviceCallback(serial, result);
                        break;
                    case 8:
                        client.onUserUnBindDeviceCallback(serial, result);
                        break;
                    case 9:
                        client.onDeviceMutuallyBind(serial, result);
                        break;
                    case 10:
                        client.onDeviceMutuallyUnBind(serial, result);
                        break;
                    case 11:
                        client.onUpLoadUserConfigCallback(serial, result);
                        break;
                    case 12:
                        client.onQueryUserConfigCallback(serial, result);
                        break;
                    case 13:
                        client.onUpLoadDeviceConfigCallback(serial, result);
                        break;
                    case 14:
                        client.onQueryDeviceConfigCallback(serial, result);
                        break;
                    case 15://发送控制命令之后调用这里
                        client.onUserControlDevice(serial, result);
                        break;
                    case 16:
                        client.onDeviceBoundDeviceList(serial, result);
                        break;
                    case 17:
                        client.onQueryDeviceHistory(serial, result);
                        break;
                    // Types 18, 64 and 66 drop the serial number; type 21 passes neither serial
                    // nor result.
                    case 18:
                        client.onReceivePushMessage(result);
                        break;
                    case 19:
                        client.onUdpSearchCallback(serial, result);
                        break;
                    case 20:
                        client.onTryConnectDeviceResultCallback(serial, result);
                        break;
                    case 21:
                        Log.i("AnotherLogin", "doAnotherLogin");
                        client.onMutiLogin();
                        break;
                    case 22:
                        client.onQueryBoundDeviceListResultCallback(serial, result);
                        break;
                    case 23:
                        client.onQueryBugCatchAmountResultCallback(serial, result);
                        break;
                    case 24:
                        client.onUpLoadDeviceDataCallback(serial, result);
                        break;
                    case 25:
                        client.onQueryAllDeviceConfigurationCallback(serial, result);
                        break;
                    case 26:
                        client.onUserBindDeviceByEasyLinkCallback(serial, result);
                        break;
                    case 27:
                        client.onUniversalCommandResultCallback(serial, result);
                        break;
                    case 28:
                        client.onUserBindUserResultCallback(serial, result);
                        break;
                    case 29:
                        client.onQueryUserInfoByPhoneResultCallback(serial, result);
                        break;
                    case 30:
                        client.onUserUnBindUserResultCallback(serial, result);
                        break;
                    case 32:
                        client.onUserSetNewPasswordResultCallback(serial, result);
                        break;
                    case 35:
                        client.onVirtualUserLoginResultCallback(serial, result);
                        break;
                    case 36: //读取设备属性
                        client.onGetDevicePropertyResultCallback(serial, result);
                        break;
                    case 37://根据电话号码查用户
                        client.onSearchUserWithPhoneNumResultCallback(serial, result);
                        break;
                    case 38://更新设备信息
                        client.onUpdateDeviceResultCallback(serial, result);
                        break;
                    case 39://更新用户信息
                        client.onUpDateUserInfoResultCallback(serial, result);
                        break;
                    case 40://添加家
                        client.onAddHomeResultCallback(serial, result);
                        break;
                    case 41://添加区域
                        client.onAddAreaResultCallback(serial, result);
                        break;
                    case 42://添加设备
                        client.onAddDeviceResultCallback(serial, result);
                        break;
                    case 43://删除家
                        client.onRemoveHomeResultCallback(serial, result);
                        break;
                    case 44://删除区域
                        client.onRemoveAreaResultCallback(serial, result);
                        break;
                    case 45://删除家庭成员
                        client.onRemoveFamilyMemberResultCallback(serial, result);
                        break;
                    case 46://更新家
                        client.onUpDateHomeResultCallback(serial, result);
                        break;
                    case 47://更新区域
                        client.onUpDateAreaResultCallback(serial, result);
                        break;
                    case 51://二维码获取设备信息
                        client.onGetMessageWithQRCodeResultCallback(serial, result);
                        break;
                    case 52://获取分享码
                        client.onGetShareCodeResultCallback(serial, result);
                        break;
                    case 53://屏蔽设备
                        client.onUpdateFamilyMemberDeviceResultCallback(serial, result);
                        break;
                    case 54://验证分享码
                        client.onValidateShareCodeResultCallback(serial, result);
                        break;
                    case 55:
                        client.onGetListResultCallback(serial, result);
                        break;
                    case 56:
                        client.onUpdateBluetoothDeviceProperty(serial, result);
                        break;
                    case 57:
                        client.onVerifyPhoneIsRegistered(serial, result);
                        break;
                    case 58:
                        client.onUploadDeviceHistoryAttachmentResultCallback(serial, result);
                        break;
                    case 59:
                        client.onGetUnFunctionDevicePropertyResultCallback(serial, result);
                        break;
                    case 60:
                        client.onUpDataDeviceCustomPropertyResultCallback(serial, result);
                        break;
                    case 61:
                        client.onUpLoadReadedDeviceHistoryResultCallback(serial, result);
                        break;
                    case 62:
                        client.onUpLoadFeedbackResultCallback(serial, result);
                        break;
                    case 63:
                        client.onUpLoadDeviceFeedbackResultCallback(serial, result);
                        break;
                    case 64:
                        client.onScanBleDeviceResultCallback(result);
                        break;
                    case 65:
                        client.onGetDeviceRegisterInfoResultCallback(serial, result);
                        break;
                    case 66:
                        client.onBleDeviceConnectStateResultCallback(result);
                        break;
                    case 67:
                        client.onBleDeviceControlResultCallback(serial, result);
                        break;
                    case 68:
                        client.onSubscribeDeviceResultCallback(serial, result);
                        break;
                    case 69:
                        client.onNotifyCallbackResultCallback(serial, result);
                        break;
                }

            } catch (RemoteException e) {
                ITALogger.e("Remote callback error.", e);
            }
        }
        mRemoteCallbacks.finishBroadcast();
    }

    private void rescueMacroCloudWhenErrorOccured(int tcp) {
        //用户切换测试模式
        SharedPreferences mSharedPreferences = getApplicationContext().getSharedPreferences("start_mode", Context.MODE_PRIVATE);
        // The debug flag is read again on every rescue, so a switch to test mode takes effect at
        // the next reconnect.
        isDebug = mSharedPreferences.getBoolean(DEBUG, false);
        //判断服务器地址
        if (isDebug) {//测试模式 后台服务器地址
            HOST = "test.service.example";//debug
        }
        ITALogger.w("rescue tcp connection for reason: " + tcp);
        // Login state is cleared on every rescue, before the retry count is checked.
        if (mAppInfo != null) {
            mAppInfo.logout();
        }
        //尝试重连次数解析
        mTcpReconnectTryTimes++;
        // Counts every rescue. On the eleventh call without a reset it stops retrying and tears
        // the connection down instead of scheduling another connect.
        if (mTcpReconnectTryTimes > 10) {
            stopTcpReconnectTrial();
        } else if (tcp == 0) {
            // The null check runs inside the delayed task because stopTcpReconnectTrial can null
            // the connection during the 5 s wait. The 0.5 s branch checks only before posting.
            mDispatcher.postDelayed(new Runnable() {//延迟5秒后,重新进行连接
                @Override
                public void run() {
                    //开始连接服务器
                    if (mTcpSocketConnection != null) {
                        mTcpSocketConnection.connect(HOST, 17777, isDebug);
                    }
                }
            }, 1000 * 5);
        } else {
            if (mTcpSocketConnection != null) {//尝试连接
                mDispatcher.postDelayed(new Runnable() {//延迟0.5秒后开始连接
                    @Override
                    public void run() {
                        mTcpSocketConnection.connect(HOST, 17777, isDebug);
                    }
                }, 500);
            }
        }
    }

    /**
     * Precondition: mTcpSocketConnection must be non-null. Afterwards it is null and the count is
     * back to zero, so a later rescue starts a fresh series of ten tries.
     */
    private void stopTcpReconnectTrial() {
        // Restore TCP reconnect trial.
        //停止尝试连接
        mTcpReconnectTryTimes = 0;
        mTcpSocketConnection.destroy();
        mTcpSocketConnection = null;

        // Registers mReceiver with mFilter again once the TCP attempts stop.
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * 检测应用是否授权
     */
    public boolean checkApplicationAuthorized(String pkg) {
        boolean authState = false;
        // Returns true only when the package matches mAppInfo, the cloud is available and
        // authority is enabled.
        if (!(mAppInfo == null) && mAppInfo.getPackageName().equals(pkg)) {
            if (mMacroCloudAvailable) {
                if (!mAppInfo.isAuthorityEnabled()) {
                    // The request is only sent here, and its answer is handled later in
                    // dispatchReplyCommand. authState is read right after the request goes out, so
                    // it reflects the state from before that answer is handled.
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
        // decoded ones reach the dispatcher as message 17. synchronized keeps the shared
        // packetizer and key cache to one thread at a time.
        if (mDataPacketizer.unpack(bundle)) {
            Message message = mDispatcher.obtainMessage(17, bundle);
            mDispatcher.sendMessage(message);
        }
    }

    /**
     * 保持云连接
     */
    private void keepMacroCloudConnectionAlive() {
        // The heartbeat goes on channel "0000" with tag 0. The reply field is the user id, or
        // sixteen zeros when no user id is set. Nothing is sent while mAppInfo is null.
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

    private void setMacroCloudEnabled(boolean enabled) {

        if (mAppInfo != null) {
            // Authority is cleared on both enable and disable, so the app must be authorized
            // again. establishMacroCloudConnection sends that request right after enabling.
            mAppInfo.enableAuthority(false);
        }
        mMacroCloudAvailable = enabled;
        if (mTcpSocketConnection != null) {
            // Delivery is locked whenever the cloud is disabled.
            mTcpSocketConnection.setDeliverLock(!enabled);
        }
    }

    /**
     * 发送命令
     *
     * @param bundle
     */
    private void sendCommand(Bundle bundle) {
        // Precondition: the bundle carries a command under "command", and its id picks the
        // channel.
        ITACommandHolder command = bundle.getParcelable("command");//命令参数
        String channelId = command.getId();
        ITAChannelInfo channelInfo = getChannelInfo(channelId);//获取一个通信地址信息
        // When the channel is not available, the command is only logged: no timeout starts and no
        // callback reaches the client.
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
        // When the socket is not connected, the command is dropped with no callback and no
        // timeout, so the caller never hears back.
        if (mTcpSocketConnection.isConnect()) {
            byte[] commandBytes = mDataPacketizer.pack(channel, command, "cloudStubAddress");
            Bundle bundle = new Bundle();
            bundle.putByteArray("cmdBytes", commandBytes);
            mTcpSocketConnection.deliverCommand(bundle);
            // Heartbeats pass false here, so they are neither recorded nor timed out.
            if (needRecord) {
                TimeoutThread timeoutThread = new TimeoutThread(command);
                channel.recordCommand(command, timeoutThread);
                // The timeout fires after 10 s (1000 * 10 ms) unless dispatchReceivedCommand
                // removes it first. It is recorded with the command so that removal can find it by
                // serial number.
                mDispatcher.postDelayed(timeoutThread, 1000 * 10);
            }
        }
    }

    /**
     * 获取命令，同通信地址
     *
     * @param reply
     */
    private ITACommandHolder getRetrieveCommand(ITACommandHolder reply) {
        // Looks up the sent command by the reply's channel id and serial number without removing
        // it.
        ITAChannelInfo info = getChannelInfo(reply.getId());
        ITACommandHolder command = info.remenberCommand(reply.getSerialNumber());
        return command;
    }

    /**
     * Unlike getRetrieveCommand, this also calls forgetCommand for the serial number after the
     * lookup.
     */
    private ITACommandHolder retrieveCommand(ITACommandHolder reply) {
        ITAChannelInfo info = getChannelInfo(reply.getId());
        ITACommandHolder command = info.remenberCommand(reply.getSerialNumber());
        info.forgetCommand(reply.getSerialNumber());
        return command;
    }

    /**
     * 数据分发
     *
     * @param bundle
     */
    private void dispatchReceivedCommand(Bundle bundle) {
        ITACommandHolder command = bundle.getParcelable("command");
        if (command != null) {
            String jsonData = new String(command.getData());
            ITALogger.debug("received answer: tag=" + Integer.toHexString(command.getTag()) + ", data=" + jsonData);
            String broadcastAddress = bundle.getString("ipAddress");//获取广播地址
            command.getFlag();
            ITAChannelInfo channelInfo = getChannelInfo(command.getId());
            ITACommandHolder sent = channelInfo.remenberCommand(command.getSerialNumber());//获取当前的命令参数
            // Cancel the pending timeout before dispatching, so a command that got a real answer
            // does not also get the timeout reply from TimeoutThread ten seconds after it was
            // sent.
            mDispatcher.removeCallbacks(channelInfo.remenberTimout(command.getSerialNumber()));
            if (sent != null) {
                // Replies to universal commands bypass the tag switch and go to
                // solveUniversalCommand. A reply with no matching request is still passed on, and
                // dispatchReplyCommand decides whether to drop it.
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
        ITACommandHolder sent = getRetrieveCommand(command);
        // Only replies matching a remembered request go on; tags 519, 28944, 264 and 41216 are let
        // through even with no request on record. Any other unmatched reply is dropped here
        // without a callback.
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
                    // Until a device is connected, tag 28944 goes to the single-answer handler;
                    // after that it goes to the plural one.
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
                    solveUserBindUserRequest(command);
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
                    solveUserUnBindUserRequest(command);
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
                    solveUpdataBluetoothDevicePropertyAnswer(command);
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
                    solvesubscribeDeviceInfoAnswer(command);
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
        ITALogger.i("askForMacroCloudCommunicatingKey");
        // This reads the map directly, so channel "0000" must already be in mChannelMap. The third
        // security flag stays false until solveMacroCloudSecurityAnswer stores the key and sets it
        // true.
        ITAChannelInfo info = mChannelMap.get("0000");
        info.configSecurity(true, true, false);
        ITACommandHolder commandHolder = new ITACommandHolder("0000");//创建一个实例
        commandHolder.setReply("0000000000000000");
        commandHolder.setTag(257);
        byte[] commandBytes = mDataPacketizer.pack(info, commandHolder, "cloudStubAddress");
        Bundle bundle = new Bundle();
        bundle.putByteArray("cmdBytes", commandBytes);
        // This is sent with deliverCommandImmediate rather than sendCommandByMacroCloud, so no
        // timeout is recorded for the key request.
        mTcpSocketConnection.deliverCommandImmediate(bundle);
    }

    /**
     * 保存密钥
     *
     * @param command
     */
    private void solveMacroCloudSecurityAnswer(ITACommandHolder command) {
        try {
            String data = new String(command.getData());
            JSONObject jsonContainer = new JSONObject(data);
            int result = jsonContainer.getInt("result_code");
            // Any non-zero result leaves the key unset and the connection not established; no
            // retry starts here.
            if (result == 0) {
                String macroCloudSecureKey = jsonContainer.getJSONObject("data").getString("secret");
                ITALogger.debug("macroCloud secure key received");
                // The key is stored under "cloudStubAddress", the same address argument that later
                // pack calls pass.
                mKeyCache.update("cloudStubAddress", ITAUtilities.transformIdentityToBytes(macroCloudSecureKey));
                ITAChannelInfo channelInfo = getChannelInfo("0000");
                // Order matters: the key is stored and channel security is switched on before
                // establishMacroCloudConnection sends its first request.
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
        ITALogger.i("tryAutoLogin");
        SharedPreferences sp = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("islogin", false);//是否登陆过
        // Auto-login happens only when a previous login was saved and no user is logged in now.
        // Fields missing from preferences are passed on as null.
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
        // Enabling comes first, so the delivery lock is lifted and authority is cleared before the
        // heartbeat and the authorization request go out.
        setMacroCloudEnabled(true);
        // Sends the heartbeat on channel "0000" every 20 s (1000 * 20 ms).
        mTcpSocketConnection.startHeartbeat("cloudStubAddress", new ITASocketConnection.ITAHeartbeatWrapper("0000", 1000 * 20));//20000毫秒（20秒），重复发送心跳包
        sendApplicationAuthorizationRequest(mAppInfo);
        ITALogger.i("Macro-Cloud connection established.");
        // Tells every client the cloud is available. Type 1 sends mMacroCloudAvailable, which
        // setMacroCloudEnabled has just set to true.
        notifyRemoteCallback(1, 0, null);
        if (mAppInfo != null) {
            if (mAppInfo.isUserLogin()) {
            }
        }
    }

}
