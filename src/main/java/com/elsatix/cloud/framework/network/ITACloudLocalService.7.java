package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITADeviceConfig;
import com.elsatix.cloud.framework.obj.ITAResult;
import com.elsatix.cloud.framework.obj.ITAUserConfig;
import com.elsatix.cloud.framework.obj.ITAUserInfo;
import com.elsatix.cloud.framework.protocol.ITAChannelInfo;
import com.elsatix.cloud.framework.protocol.ITACommandHolder;
import com.elsatix.cloud.framework.util.ITALogger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service-side request builders and answer handlers for the cloud protocol. Each send method
 * builds a JSON payload, wraps it in an ITACommandHolder with a request tag and returns the serial
 * number it was sent with, or -4 when the JSON could not be built (nothing is sent then). Each
 * solve method parses an answer and reports it through notifyRemoteCallback under a fixed numeric
 * code.
 */
public class ITACloudLocalService extends Service {
    private ITAAppInfo mAppInfo;

    /**
     * Shared by every history query. Output has seconds precision in the device's default time
     * zone, with no zone suffix and no milliseconds, so 1500 ms and 1999 ms both format to the
     * same second.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * 上传用户配置信息
     */
    private int sendUpLoadUserConfigurationRequest(ITAUserConfig account) {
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
                    // Only a value starting with '{' is parsed and nested as a JSON object. Any
                    // other value, including one starting with '[', is sent as a plain string. The
                    // device config upload below treats '[' the other way round.
                    char jsonChar = values.substring(0, 1).toCharArray()[0];
                    if (jsonChar == '{') {
                        Log.i("UploadDeviceConfig", "object");
                        JSONObject valueObject = new JSONObject(values);
                        userObject.put(key, valueObject);
                    } else {
                        userObject.put(key, values);
                        Log.i("UploadDeviceConfig ", "array");
                    }
                }
                // Custom entries are nested under a key equal to the current user id, not at the
                // top level. The key is added only when a custom bundle exists.
                object.put(mAppInfo.getUserId(), userObject);
                ITALogger.i("user Custom is: " + object.toString());
            }
        } catch (JSONException e) {
            // A JSON failure returns -4 before sequensor() is called, so no serial number is used
            // up.
            return -4;
        }
        // Cloud requests are addressed to the "0000" channel, with the user id as the reply
        // address.
        ITACommandHolder sendCommand = new ITACommandHolder("0000");
        sendCommand.setReply(mAppInfo.getUserId());
        sendCommand.setTag(0x3102);
        // getBytes() uses the platform default charset, which is UTF-8 on Android. The answer
        // handlers decode with the same default.
        sendCommand.setData(object.toString().getBytes());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        // The serial comes from the channel's sequencer and is returned to the caller, so a later
        // callback can be matched to this request.
        int macroSeq = macroChannelInfo.sequensor();
        sendCommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendCommand, true);
        return macroSeq;
    }

    /**
     * 上传设备配置信息
     */
    private int sendUploadDeviceConfigurationRequest(String deviceId, ITADeviceConfig data) {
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
                    char jsonChar = values.substring(0, 1).toCharArray()[0];
                    // Only values starting with '[' are parsed into a JSONArray. A value starting
                    // with '{' stays a plain string here.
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
        JSONObject object = new JSONObject();
        JSONArray valueArray = new JSONArray();
        JSONObject valueObject = new JSONObject();
        try {
            object.put("device_id", deviceId);
            Set<String> set = deviceData.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                // A fresh object per entry is needed because the array keeps a reference. Reusing
                // one object would make every entry the last pair.
                valueObject = new JSONObject();
                String key = iter.next();
                // Bundle.getString gives null for non-String values, and JSONObject.put with a
                // null value drops the key, so such an entry carries only "id".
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
        sendCommand.setTag(0x3101);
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
            // direction and query_num go out as strings, e.g. 20 becomes "20".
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
     * Same tag as the time-based query, but with no start_time or end_time. direction and
     * query_num are passed through as the caller's strings.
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
        JSONObject object = new JSONObject();

        JSONArray valueArray = new JSONArray();
        Set<String> set = deviceData.keySet();
        Iterator<String> iter = set.iterator();
        while (iter.hasNext()) {
            // Each bundle key becomes an "id" and its string value a "value". A JSON failure
            // partway through returns -4 before anything is sent.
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
        // Unlike the cloud control request, this command is addressed to the device id itself, and
        // the payload carries no device_id field. The serial still comes from the "0000" channel's
        // sequencer, so UDP and cloud requests share one counter.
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
        // The pending request is looked up with a "0000" holder carrying the answer's serial
        // number, not with the answer itself.
        ITACommandHolder holder = new ITACommandHolder("0000");
        holder.setSerialNumber(answer.getSerialNumber());
        ITACommandHolder send = retrieveCommand(holder);
        // An answer with no matching pending request gets no callback.
        if (send == null) {
            return;
        }
        // This is the id the sent command was created with: the device id for UDP control, "0000"
        // for cloud control.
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
            // On success the message is the device id. On any other result code the callback gets
            // a null message, and the bundle is always null.
            if (result_code == 0) {
                resultMsg = deviceId;
                ITALogger.i("resultMsg= " + resultMsg);
            }
            result = new ITAResult(result_code, resultMsg, answerBundle);
            notifyRemoteCallback(15, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json synctax error ", e);
        }
    }

    private void solveUpLoadUserConfigurationAnswer(final ITACommandHolder answer) {
        retrieveCommand(answer);
        // The user name comes from the current user info, not from the sent request.
        ITAUserInfo userInfo = mAppInfo.getUserInfo();
        String userName = userInfo.getUserName();
        final Bundle answerBundle = new Bundle();
        String answerData = new String(answer.getData());
        String userConfigVersion = null;
        try {
            JSONObject object = new JSONObject(answerData);
            int result_code = object.getInt("result_code");
            // The new user_version is reported only on success. Otherwise the message is null, but
            // the user name is still sent.
            if (result_code == 0) {
                JSONObject resultObject = object.getJSONObject("data");
                userConfigVersion = resultObject.getString("user_version");
                ITALogger.i("userConfigVersion= " + userConfigVersion);
            }
            answerBundle.putString("user_name", userName);
            ITAResult result = new ITAResult(result_code, userConfigVersion, answerBundle);
            notifyRemoteCallback(11, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    private void solveUpLoadDeviceConfigurationAnswer(final ITACommandHolder answer) {
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        // Without a matching request there is no device id to report, so the answer is dropped.
        if (send == null) {
            return;
        }
        final Bundle answerBundle = new Bundle();
        String sendData = new String(send.getData());
        String tmpMsg = null;
        try {
            JSONObject object = new JSONObject(sendData);
            // The device id is read back from the original request payload.
            String deviceId = object.getString("device_id");
            JSONObject resultObject = new JSONObject(answerData);
            int resultCode = resultObject.getInt("result_code");
            if (resultCode == 0) {
                JSONObject dataObject = resultObject.getJSONObject("data");
                String deviceVersion = dataObject.getString("device_version");
                tmpMsg = deviceVersion;
            }
            answerBundle.putString("device_id", deviceId);
            ITAResult result = new ITAResult(resultCode, tmpMsg, answerBundle);
            notifyRemoteCallback(13, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json synctax error ", e);
        }
    }

    private void solveUpLoadDeviceDataAnswer(final ITACommandHolder answer) {
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        String answerMsg = null;
        final Bundle answerBundle = new Bundle();
        int result_code = 0;
        try {
            // The device id is recovered from the request payload. The message is always null for
            // this callback.
            JSONObject sendObject = new JSONObject(new String(send.getData()));
            String deviceId = sendObject.getString("device_id");
            JSONObject answerObject = new JSONObject(answerData);
            result_code = answerObject.getInt("result_code");
            answerBundle.putString("device_id", deviceId);
            ITAResult result = new ITAResult(result_code, answerMsg,
                    answerBundle);
            notifyRemoteCallback(24, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json synctax error ", e);
        }
    }

    /**
     * 历史纪录应答处理
     */
    private void solveQueryDeviceArgumentsHistoryByTime(final ITACommandHolder answer) {
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        final Bundle answerBundle = new Bundle();
        try {
            JSONObject sendObject = new JSONObject(new String(send.getData()));
            String deviceId = sendObject.getString("device_id");
            JSONObject answerObject = new JSONObject(answerData);
            int result_code = answerObject.getInt("result_code");
            if (result_code == 0) {
                // Each record becomes a Bundle of strings. optString turns numbers and booleans
                // into text.
                JSONArray jArray = answerObject.optJSONArray("data");
                ArrayList<Bundle> bundleList = new ArrayList<Bundle>();
                for (int i = 0; i < jArray.length(); i++) {
                    Bundle dataBundle = new Bundle();
                    JSONObject data = jArray.getJSONObject(i);
                    Iterator<String> it = data.keys();
                    String key;
                    while (it.hasNext()) {
                        key = (String) it.next();
                        String value = data.optString(key);
                        dataBundle.putString(key, value);
                    }
                    bundleList.add(dataBundle);
                }
                answerBundle.putParcelableArrayList("data", bundleList);
            }
            // The message is the requested device id. On a non-zero result the bundle has no
            // "data" entry.
            ITAResult result = new ITAResult(result_code, deviceId, answerBundle);
            notifyRemoteCallback(17, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json synctax error ", e);
        }

    }

    /**
     * 查询设备绑定的设备列表
     */
    private int sendGetDeviceBindDeviceListRequest(String deviceId) {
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
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        ArrayList<String> deviceArray = new ArrayList<String>();
        Bundle answerBundle = new Bundle();
        try {
            JSONObject jObject = new JSONObject(new String(send.getData()));
            String wanId = jObject.getString("device_id");
            JSONObject object = new JSONObject(answerData);
            int resultCode = object.getInt("result_code");
            // On a non-zero result an empty device_list is still reported, with the queried device
            // id as the message.
            if (resultCode == 0) {
                JSONArray jArray = object.getJSONArray("data");
                for (int i = 0; i < jArray.length(); i++) {
                    // Every element of "data" must be an object holding "device_id"; otherwise the
                    // cast or lookup ends the handler without a callback.
                    JSONObject deviceObject = (JSONObject) jArray.get(i);
                    String did = deviceObject.getString("device_id");
                    deviceArray.add(did);
                }
            }

            answerBundle.putStringArrayList("device_list", deviceArray);
            ITAResult result = new ITAResult(resultCode, wanId, answerBundle);
            notifyRemoteCallback(16, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syncTax error.");
        }
    }

    /**
     * 处理设备推送的消息
     */
    private void solveReceivePushMessageAnswer(final ITACommandHolder answer) {
        // Push messages are not replies, so no request is retrieved and serial 0 is reported. The
        // message is the id the push arrived with.
        String answerData = new String(answer.getData());
        String id = answer.getId();
        Bundle bundle = new Bundle();
        try {
            JSONObject jObject = new JSONObject(answerData);
            String id_value = jObject.getString("value");
            String time = jObject.getString("time");
            bundle.putString("value", id_value);
            bundle.putString("time", time);
            ITAResult result = new ITAResult(0, id, bundle);
            notifyRemoteCallback(18, 0, result);
        } catch (JSONException e) {
            ITALogger.e("json syncTax error.");
        }
    }

    /**
     * 获取设备的初始状态
     */
    private int sendConnectDeviceByMacroCloudRequest(String deviceId, Bundle bundle) {
        JSONObject dataObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // Without a bundle the request asks with an empty "id" array.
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
    private void solveConnectDeviceByMacroCloudRequest(final ITACommandHolder answer) {
        retrieveCommand(answer);
        String id = answer.getId();
        String answerData = new String(answer.getData());
        Bundle bundle = new Bundle();
        try {
            JSONObject jObject = new JSONObject(answerData);
            int resultCode = jObject.getInt("result_code");
            // Result code 20 is treated like success and also carries data.
            if (resultCode == 0 || resultCode == 20) {
                // Reading "data" as a string and then parsing it accepts either a JSON-encoded
                // string or an inline array, because getString turns an array into its JSON text.
                String data2 = jObject.getString("data");
                JSONArray array = new JSONArray(data2);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dataObject = array.getJSONObject(i);
                    // Duplicate ids overwrite earlier ones, so the last value wins.
                    bundle.putString(dataObject.getString("id"),
                            dataObject.getString("value"));
                }
            }
            // The message is the id the answer arrived with, not the one from the request.
            ITAResult result = new ITAResult(resultCode, id, bundle);
            notifyRemoteCallback(20, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syncTax error.");
        }
    }

    /**
     * 绑定用户请求
     */
    private int sendUserBindUserRequest(String userId) {
        JSONObject dataObject = new JSONObject();
        try {
            // Unlike the other builders, a JSON failure here is only printed, and the request is
            // still sent with whatever was built.
            dataObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ITACommandHolder sendommand = new ITACommandHolder("0000");
        sendommand.setTag(0x1102);
        sendommand.setData(dataObject.toString().getBytes());
        sendommand.setReply(mAppInfo.getUserId());
        ITAChannelInfo macroChannelInfo = getChannelInfo("0000");
        int macroSeq = macroChannelInfo.sequensor();
        sendommand.setSerialNumber(macroSeq);
        sendCommandByMacroCloud(macroChannelInfo, sendommand, true);
        return macroSeq;
    }

    /**
     * 绑定用户的应答
     */
    private void solveUserBindUserRequest(final ITACommandHolder answer) {
        ITACommandHolder send = retrieveCommand(answer);
        String answerData = new String(answer.getData());
        ITAResult result = null;
        try {
            JSONObject jObject = new JSONObject(new String(send.getData()));
            String userId = jObject.getString("user_id");
            jObject = new JSONObject(answerData);
            int resultCode = jObject.getInt("result_code");
            // Reports the bound user id from the request payload, with no bundle.
            result = new ITAResult(resultCode, userId, null);
            notifyRemoteCallback(28, answer.getSerialNumber(), result);
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
        }

    }

    /**
     * 通过手机号查询用户
     */
    private int sendQueryUserInfoByPhone(String userZone, String userPhone, List<String> id) {
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("user_id", mAppInfo.getUserId());
            // The phone number is sent in the user_name field.
            dataObject.put("user_name", userPhone);
            // A null or empty zone defaults to "86".
            if (null == userZone || userZone.equals("")) {
                userZone = "86";
            }
            // The pattern removes every run of '/' characters, e.g. "8//6" becomes "86". All other
            // characters are kept.
            dataObject.put("user_zone", userZone.replaceAll("/+", ""));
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

}
