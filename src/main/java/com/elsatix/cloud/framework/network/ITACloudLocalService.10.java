package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.elsatix.cloud.espressif.esptouch.EsptouchTask;
import com.elsatix.cloud.espressif.esptouch.IEsptouchTask;
import com.elsatix.cloud.espressif.esptouch.demo_activity.EspWifiAdminSimple;
import com.elsatix.cloud.framework.ble.BLEService;
import com.elsatix.cloud.framework.ble.BleScanCallback;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITAResult;
import com.elsatix.cloud.framework.protocol.ITAChannelInfo;
import com.elsatix.cloud.framework.protocol.ITACommandHolder;
import com.elsatix.cloud.framework.util.DataUtil;
import com.elsatix.cloud.framework.util.ITALogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local service that builds JSON requests for the cloud channel "0000", turns the JSON answers
 * into ITAResult callbacks, and drives BLE, UDP search and ESPTouch Wi-Fi setup. Each request
 * method returns either the serial that its answer will carry or -4 if the request JSON could not
 * be built.
 */
public class ITACloudLocalService extends Service {

    /**
     * Static, so one value is shared by every instance of the service. It holds the serial
     * returned by the latest UDP search.
     */
    private static int udpSerial = 0;
    private boolean isDebug = false;
    private ITAAppInfo mAppInfo;
    private ITASocketConnection mUdpSocketConnection;
    private boolean isDeviceConnect = false;
    private DispatchHandler mDispatcher;
    /**
     * Callback 53 carries the device_id from "data" only when result_code is 0, and null
     * otherwise. If the answer is not valid JSON, the error is logged and no callback is sent.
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
            notifyRemoteCallback(53, holder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 上传数据到设备
     */
    private int sendUpdataBluetoothDeviceProperty(String device_id, String data) {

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
        // The serial is taken from the cloud channel and stored on the holder before sending. The
        // answer comes back with the same serial, and the callback is matched by it.
        int serial = cloudChannel.sequensor();
        holder.setSerialNumber(serial);
        sendCommandByMacroCloud(cloudChannel, holder, true);
        return serial;
    }

    private void solveUpdataBluetoothDevicePropertyAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        // The callback message is the answer's msg_type, not a device id. A missing result_code or
        // msg_type ends in the catch, and no callback is sent.
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = jsonAnswer.getString("msg_type");
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(56, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 查看手机号是否已被注册
     */
    private int sendVerifyPhoneIsRegisteredRequest(String region_key, String phone) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty region defaults to "86".
            if (region_key == null || region_key.equals(""))
                region_key = "86";
            // The pattern matches runs of the '/' character. Every match is removed before the
            // zone is sent.
            jsonObject.put("user_zone", region_key.replaceAll("/+", ""));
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

    private void solveVerifyPhoneIsRegisteredAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            // On failure this message stays "", where most other handlers pass null. Callers of
            // callback 57 see an empty string rather than null.
            String message = "";
            if (result_code == 0) {
                JSONObject jsonObject = jsonAnswer.getJSONObject("data");
                message = jsonObject.getString("register_status");
            }
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(57, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 请求上传操作记录
     */
    private int sendSetDeviceHistoryAttachmentRequest(String deviceId, String key, String value) {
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

    private void solveDeviceHistoryAttachmentAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            ITAResult itaResult = new ITAResult(result_code, null, null);
            notifyRemoteCallback(58, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 获取远程不可控设备属性列表请求
     */
    private int sendGetDeviceUnfunctionalPropertyRequest(String deviceId, List<String> unuse_property) {
        // Every entry of unuse_property is sent in order under the key "id". An empty list sends
        // an empty array.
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
     * The answer does not supply the device_id. It is read from the JSON of the original request
     * that retrieveCommand returns, so that request must still be on record when the answer
     * arrives.
     */
    private void solveGetDeviceUnfunctionalPropertyAnswer(ITACommandHolder itaCommandHolder) {
        ITACommandHolder request_command = retrieveCommand(itaCommandHolder);
        mAppInfo.getUserInfo();
        ITACommandHolder command = itaCommandHolder;
        String answer = new String(command.getData());
        JSONObject jsonAnswer;
        JSONObject jsonRequest;
        Bundle bundle = new Bundle();
        try {
            jsonAnswer = new JSONObject(answer);
            jsonRequest = new JSONObject(new String(request_command.getData()));
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            if (result_code == 0) {
                JSONObject jsonObject = jsonAnswer.getJSONObject("data");
                // Each field of "data" is copied into the bundle as a string. Nested objects and
                // arrays arrive as their JSON text.
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    String value = jsonObject.get(key).toString();
                    bundle.putString(key, value);
                }
                // This is written after the loop, so it replaces any "device_id" key that came
                // from "data".
                bundle.putString("device_id", jsonRequest.getString("device_id"));
            }
            ITAResult itaResult = new ITAResult(result_code, message, bundle);
            notifyRemoteCallback(59, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 获取收藏设备列表
     */
    private int sendGetFavoriteDeviceList() {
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
        isDeviceConnect = true;
        ITAChannelInfo cloudChannelInfo = getChannelInfo("0000");
        cloudChannelInfo.updateIpAddress("255.255.255.255");
        if (mUdpSocketConnection == null) {
            mUdpSocketConnection = new ITAUdpSocketConnection(mUdpConnectionListener, "udp-connection");
            mUdpSocketConnection.init();
            mUdpSocketConnection.connect("255.255.255.255", 8091, isDebug);
        }

        // The 5000 ms timeout is posted before the search packet goes out. A reply that arrives
        // later than that is reported after the timeout has already run.
        mDispatcher.postDelayed(udpSearchTimeout, 1000 * 5);
        sendUdpTodevice(devicekey);
        int serial = cloudChannelInfo.sequensor();
        // Kept in a field so that a UDP reply or the timeout can be tied back to this search.
        udpSerial = serial;
        return serial;
    }

    /**
     * 设备自定义属性请求
     *
     * @return serial
     */
    private int sendUpDataDeviceCustomPropertyRequest(String device_id, Bundle extra) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("device_id", device_id);
            // Every bundle entry becomes a top-level JSON field. A key named "user_id" or
            // "device_id" overwrites the value put just above. Values that are not strings read as
            // null, and org.json drops a key whose value is null.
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

    private void solveUpDataDeviceCustomPropertyAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(60, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 将消息修改为已读
     */
    private int sendUpLoadReadedHistoryRequest(String type, List<String> key_list) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("type", type);
            JSONArray jsonArray = new JSONArray();
            // Each id is marked as read under "history_id". An empty list sends an empty array.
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
            notifyRemoteCallback(65, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    private void solveUpLoadReadedHistoryAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(61,
                    itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 上传意见反馈
     */
    private int sendUpLoadFeedbackRequest(String advice, String qq) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("app_advice", advice);
            // "qq" is left out entirely when it is null or empty.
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

    private void solveUpLoadFeedbackAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(62, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 上传设备反馈
     */
    private int sendUpLoadFeedbackRequest(String device_id, String fault_detail, String connect_way) {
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

    private void solveUpLoadDeviceFeedbackAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(63, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 推送开关
     */
    private int sendsubscribeDeviceInfoRequest(String device_id, boolean value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", mAppInfo.getUserId());
            jsonObject.put("device_id", device_id);
            // The flag is sent as the string "1" or "0", not as a JSON boolean.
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

    private void solvesubscribeDeviceInfoAnswer(ITACommandHolder itaCommandHolder) {
        retrieveCommand(itaCommandHolder);
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            int result_code = jsonAnswer.getInt("result_code");
            String message = null;
            ITAResult itaResult = new ITAResult(result_code, message, null);
            notifyRemoteCallback(68, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * This handles a push, not the answer to a request, so nothing is retrieved from the pending
     * commands. result_code is always 0. The message is the device_id, and "device_data" is passed
     * on as JSON text.
     */
    private void solveNotifyAnswer(ITACommandHolder itaCommandHolder) {
        String answer = new String(itaCommandHolder.getData());
        JSONObject jsonAnswer;
        try {
            jsonAnswer = new JSONObject(answer);
            Bundle bundle = new Bundle();
            String message = jsonAnswer.getString("device_id");
            bundle.putString("device_data", jsonAnswer.opt("device_data").toString());
            ITAResult itaResult = new ITAResult(0, message, bundle);
            notifyRemoteCallback(69, itaCommandHolder.getSerialNumber(), itaResult);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    private void startBleScan() {
        // Each scan hit is reported as callback 64 with serial 0, because a scan hit answers no
        // numbered request. The callback can fire many times for one scan.
        BLEService.getInstance(ITACloudLocalService.this).startScan(new BleScanCallback() {
            @Override
            public void onScan(BluetoothDevice bleDevice, int rssi, byte[] scanRecord) {
                Bundle data = new Bundle();
                data.putParcelable("ble_device", bleDevice);
                data.putInt("rssi_device", rssi);
                data.putByteArray("ble_record", scanRecord);
                ITAResult itaResult = new ITAResult(0, null, data);
                notifyRemoteCallback(64, 0, itaResult);
            }
        });
    }

    private void stopBleScan() {
        BLEService.getInstance(ITACloudLocalService.this).stopScan();
    }

    private void sendConnectDeviceWithMacCommand(String mac) {
        BLEService.getInstance(ITACloudLocalService.this).connect(mac, stateCallback);
    }
    /**
     * 发送数据到蓝牙设备
     */
    private int sendBleDataWithMacRequest(String ble_mac, String ble_data) {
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
                // OutputStream.write(int) keeps only the low 8 bits. This applies to length and to
                // each shifted value byte, so length must stay within 0..255.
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
        // The buffer is sent even when parsing stopped in the catch blocks above. The return value
        // is whatever BLEService reports for the control request, and the result arrives through
        // controlRequestCallback.
        return BLEService.getInstance(ITACloudLocalService.this).sendControlRequest(ble_mac,mByteBuffer.toByteArray(),controlRequestCallback);
    }


    private void closeBleDeviceWithMacCommand(String deviceId) {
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
         * The context is used both by EspWifiAdminSimple and by the task itself.
         */
        public ESPTouchThread(String ssid, String password, Context context) {
            mContext = context;
            espWifiAdminSimple = new EspWifiAdminSimple(mContext);
            this.ssid = ssid;
            this.password = password;
        }

        @Override
        public void run() {
            super.run();
            // The BSSID of the Wi-Fi network the phone is connected to is passed with the SSID and
            // password. The task is built inside run, so it exists only after the thread has
            // started.
            mEsptouchTask = new EsptouchTask(ssid, espWifiAdminSimple.getWifiConnectedBssid(),
                    password, true, mContext);
            Log.i("esp", ssid + " " + espWifiAdminSimple.getWifiConnectedBssid());
            mEsptouchTask.setEsptouchListener(mEspListener);
            mEsptouchTask.executeForResult();
            Log.i("esp", "getResult");
        }

        /**
         * Interrupts the thread and also the ESPTouch task, so the task stops as well.
         * mEsptouchTask is assigned in run, so this expects run to have started.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            mEsptouchTask.interrupt();
        }
    }


    /**
     * Fires when a request has gone unanswered. It acts only if the command is still pending,
     * meaning getRetrieveCommand returns non-null. If the real answer was already handled, nothing
     * happens.
     */
    private class TimeoutThread implements Runnable {
        private ITACommandHolder itaCommandHolder;

        public TimeoutThread(ITACommandHolder holder) {
            itaCommandHolder = holder;
        }

        @Override
        public void run() {
            ITACommandHolder holder = getRetrieveCommand(itaCommandHolder);
            if (holder != null) {
                // A fake answer with result_code "97" reuses the pending command's tag and serial.
                // It then goes through the normal reply dispatch, so the caller gets its usual
                // callback with that code.
                JSONObject jsonAnswer = new JSONObject();
                try {
                    jsonAnswer.put("result_code", "97");
                } catch (Exception e) {
                    ITALogger.e(e.getMessage());
                }
                ITACommandHolder timeout = new ITACommandHolder("0000");
                timeout.setReply("0000000000000000");
                timeout.setTag(holder.getTag());
                timeout.setSerialNumber(holder.getSerialNumber());
                timeout.setData(jsonAnswer.toString().getBytes());
                dispatchReplyCommand(timeout, null);
            }
        }
    }



    /**
     * Static, with an explicit reference to the service. It moves received-command and send work
     * onto the thread of its Looper, so both run one at a time there.
     */
    private static class DispatchHandler extends Handler {
        static final int MSG_DISPATCH_RECEIVED = 0x11;
        static final int MSG_DISPATCH_SENDING = 0x12;
        static final int MSG_DISPATCH_TIMEOUT = 0x13;

        final ITACloudLocalService mRef;

        DispatchHandler(ITACloudLocalService ref) {
            mRef = ref;
        }

        public void handleMessage(Message msg) {
            ITACloudLocalService reference = this.mRef;
            if (reference == null)
                return;
            // Only RECEIVED and SENDING are handled. Any other what value is dropped.
            switch (msg.what) {
                case MSG_DISPATCH_RECEIVED:
                    reference.dispatchReceivedCommand((Bundle) msg.obj);
                    break;
                case MSG_DISPATCH_SENDING:
                    reference.sendCommand((Bundle) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
