package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITADeviceConfig;
import com.elsatix.cloud.framework.obj.ITADeviceInfo;
import com.elsatix.cloud.framework.obj.ITAResult;
import com.elsatix.cloud.framework.obj.ITAUserConfig;
import com.elsatix.cloud.framework.obj.ITAUserInfo;
import com.elsatix.cloud.framework.protocol.ITAChannelInfo;
import com.elsatix.cloud.framework.protocol.ITACommandHolder;
import com.elsatix.cloud.framework.util.ITALogger;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds cloud requests and parses their replies for UDP device discovery, device binding,
// and configuration queries.
public class ITACloudLocalService extends Service {

    private DispatchHandler mDispatcher;
    private boolean isReceiveDeviceId = false;
    private static int udpSerial = 0;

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
            notifyRemoteCallback(19, udpSerial, result);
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
            notifyRemoteCallback(19, udpSerial, result);

        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
        return;
    }
    private void solveUdpFoundAnswers(ITACommandHolder command) {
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
            notifyRemoteCallback(19, udpSerial, result);

        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
        return;
    }
    private void solveUserUnbindDeviceAnswer(ITACommandHolder command) {
        ITACommandHolder answer = retrieveCommand(command);
        if (answer == null) return;

        String payload = new String(command.getData());
        JSONObject object;
        JSONObject objectAnswer;

        try {
            object = new JSONObject(payload);
            objectAnswer = new JSONObject(new String(answer.getData()));

            int resultCode = object.getInt("result_code");
            String deviceId = null;
            if (resultCode == 0) {
                deviceId = objectAnswer.getString("device_id");
            }
            ITAResult result = new ITAResult(resultCode, deviceId, null);
            notifyRemoteCallback(8, command.getSerialNumber(), result);
            return;
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
    }

    private void solveHostDeviceBindGuestDeviceAnswer(ITACommandHolder command) {
        ITACommandHolder answer = retrieveCommand(command);
        if (answer == null) return;

        String payload = new String(command.getData());
        JSONObject object;
        JSONObject objectAnswer;

        try {
            object = new JSONObject(payload);
            objectAnswer = new JSONObject(new String(answer.getData()));

            int resultCode = object.getInt("result_code");

            JSONArray array = objectAnswer.getJSONArray("device_id");
            String deviceFrom = array.getString(0);
            String deviceTo = array.getString(1);

            Bundle bundle = new Bundle();
            bundle.putString("device_id", deviceTo);

            ITAResult result = new ITAResult(resultCode, deviceFrom, bundle);
            notifyRemoteCallback(9, command.getSerialNumber(), result);
            return;
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
    }

    private void solveHostDeviceUnBindGuestDeviceAnswer(ITACommandHolder command) {
        ITACommandHolder answer = retrieveCommand(command);
        if (answer == null) return;

        String payload = new String(command.getData());
        JSONObject object;
        JSONObject objectAnswer;

        try {
            object = new JSONObject(payload);
            objectAnswer = new JSONObject(new String(answer.getData()));

            int resultCode = object.getInt("result_code");

            JSONArray array = objectAnswer.getJSONArray("device_id");
            String deviceFrom = array.getString(0);
            String deviceTo = array.getString(1);

            Bundle bundle = new Bundle();
            bundle.putString("device_id", deviceTo);

            ITAResult result = new ITAResult(resultCode, deviceFrom, bundle);
            notifyRemoteCallback(10, command.getSerialNumber(), result);
            return;
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
    }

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
                            JSONObject user_Config = device.optJSONObject("user_config");
                            String name = user_Config.optString("device_name");
                            String area= user_Config.optString("device_area");
                            String push  =user_Config.optString("isPush");
                            Bundle customer = new Bundle();
                            customer.putString("device_name",name);
                            customer.putString("device_area",area);
                            customer.putString("isPush",push);
                            deviceInfo.setmUserConfig(customer);
                            if (device.optJSONObject("user_config").optJSONObject("user_data")!=null){
                                Bundle user_data =new Bundle();
                                JSONObject user_Data = device.optJSONObject("user_config").optJSONObject("user_data");
                                Iterator<String> iterator = user_Data.keys();
                                while (iterator.hasNext()){
                                    String key1 = iterator.next();
                                    String value1 = user_Data.getString(key1);
                                    user_data.putString(key1,value1);
                                }
                                deviceInfo.setmCustom(user_data);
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
                notifyRemoteCallback(22, command.getSerialNumber(), result);
            } catch (JSONException e) {
                ITALogger.e("json syntax error", e);
                return;
            }
        }
        return;
    }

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
                bundle.putString("user_name", userName);
                bundle.putParcelable("user_config", userConfig);
                ITAResult result = new ITAResult(resultCode, returnStr, bundle);
                notifyRemoteCallback(12, command.getSerialNumber(), result);
            }
            return;
        } catch (JSONException e) {
            ITALogger.e("json syntax error", e);
            return;
        }
    }
    private void solveQueryAllDeviceConfiguration(ITACommandHolder command){
        ITACommandHolder answer = retrieveCommand(command);
        String payload = new String(command.getData());
        Bundle bundle = new Bundle();
        try {
            JSONObject ans =new JSONObject(new String(answer.getData()));
            String deviceId = ans.getString("device_id");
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
            notifyRemoteCallback(25, command.getSerialNumber(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void solveQueryDeviceConfigurationAnswer(ITACommandHolder command) {
        ITACommandHolder answer = retrieveCommand(command);
        if (command.getData() == null || answer == null) return;

        String payload = new String(command.getData());
        ITADeviceConfig deviceConfig = new ITADeviceConfig();
        Bundle bundle = new Bundle();

        try {
            JSONObject ansObject = new JSONObject(new String(answer.getData()));
            String deviceId = ansObject.getString("device_id");
            JSONObject object = new JSONObject(payload);
            int resultCode = object.getInt("result_code");
            String returnStr = null;
            if (resultCode == 0) {
                JSONObject data = object.getJSONObject("data");
                String version = data.getString("device_version");
                returnStr = version;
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
            notifyRemoteCallback(14, command.getSerialNumber(), result);
            return;
        } catch (JSONException e) {
            ITALogger.e("json synctax error", e);
            return;
        } catch (Throwable t) {
            ITALogger.e("solveQueryDeviceConfigurationAnswer", t);
        }
    }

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

    private int sendQueryAllDeviceConfiguration(String DeviceId){
        ITACommandHolder queryAllDeviceConfigurationRequest;
        JSONObject object =new JSONObject();
        try {
            object.put("device_id",DeviceId);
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
    private ITAAppInfo mAppInfo;
    private ITASocketConnection mUdpSocketConnection;

}
