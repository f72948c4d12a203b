package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITAResult;
import com.elsatix.cloud.framework.obj.ITAUserInfo;
import com.elsatix.cloud.framework.protocol.ITAChannelInfo;
import com.elsatix.cloud.framework.protocol.ITACommandHolder;
import com.elsatix.cloud.framework.protocol.ITADataFrameFactory;
import com.elsatix.cloud.framework.util.ITALogger;
import com.elsatix.cloud.framework.util.ITAUtilities;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ITACloudLocalService extends Service {

    private NetworkInfo info;
    private final ITADataFrameFactory mDataPacketizer = new ITADataFrameFactory(mKeyCache);
    boolean isMicroCloudAvailable;

    private ITAAppInfo mAppInfo;

    private ITASocketConnection mTcpSocketConnection;
    private ITASocketConnection mUdpSocketConnection;
    private ITASocketConnection mSearchSocketConnection;

    private String packageName;

    private Map<String, String> updateInfo = new HashMap<>();

    /**
     * Sends a user registration request to the cloud.
     *
     * @return serial number, -3 on illegal arguments, -4 on JSON error
     */
    private int sendUserRegisterRequest(String username, String password, String email, String phone) {
        if (!checkRegisterArgumentIllegal(username, password, email, phone))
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
        if (!checkRegisterArgumentIllegal(username, password, smsCode))
            return -3;
        JSONObject js = new JSONObject();
        try {
            if (username != null)
                js.put("user_name", username.trim());
            if (userzone == null || userzone.equals(""))
                userzone = "86";
            js.put("user_zone", userzone.replaceAll("/+", ""));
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

        JSONObject js = new JSONObject();
        try {
            if (userzone == null || userzone.equals(""))
                userzone = "86";

            userzone = userzone.replaceAll("/+", "");
            js.put("user_zone", userzone);
            String password_encode = ITAUtilities.transformBytesToIdentity(ITAUtilities.encodeMD5(password));
            js.put("user_name", username.trim());
            js.put("user_password", password_encode);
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

    private int sendRetakePasswordWithSMSRequest(String userzone, String username, String password, String smsCode) {
        JSONObject js = new JSONObject();
        try {
            if (userzone == null || userzone.equals(""))
                userzone = "86";
            js.put("user_zone", userzone.replaceAll("/+", ""));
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

    private int sendUserSetNewPasswordRequest(String phone, String password) {
        if (!checkRegisterArgumentIllegal(null, password, null, phone))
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

                notifyRemoteCallback(31, 0, result);
                ITALogger.i(appName + " has been authorized.");
            } else {
                //when authority invalid, disconnect to macro cloud and notify
                if (mTcpSocketConnection != null)
                    mTcpSocketConnection.disconnect();
                notifyRemoteCallback(2, 0, null);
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
            notifyRemoteCallback(3, command.getSerialNumber(), result);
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
            notifyRemoteCallback(32, command.getSerialNumber(), result);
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

            notifyRemoteCallback(4, command.getSerialNumber(), result);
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
            notifyRemoteCallback(34, command.getSerialNumber(), result);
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
        retrieveCommand(command);

        String response = new String(command.getData());
        try {
            JSONObject jsTemp = new JSONObject(response);
            int resultCode = jsTemp.getInt("result_code");
            ITAResult result = new ITAResult(resultCode, null, null);
            notifyRemoteCallback(6, command.getSerialNumber(), result);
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
        retrieveCommand(command);

        String response = new String(command.getData());
        try {
            JSONObject jsTemp = new JSONObject(response);
            int resultCode = jsTemp.getInt("result_code");
            ITAResult result = new ITAResult(resultCode, null, null);
            notifyRemoteCallback(5, command.getSerialNumber(), result);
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
                notifyRemoteCallback(7, command.getSerialNumber(), result);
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
                notifyRemoteCallback(7, command.getSerialNumber(), result);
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
        Log.d("INTERFACE", "HERE1");

        ITACommandHolder commandCopy = new ITACommandHolder("0000000000000000");
        commandCopy.setTag(265);
        commandCopy.setReply(mAppInfo.getUserId());
        commandCopy.setSerialNumber(2);
        sendBroadcastCommandByMicroCloud(commandCopy, 8888);
        return 0;
    }

    /**
     * Sends a broadcast over the UDP connection of the micro-cloud
     *
     * @param command
     * @param senderPort Sent UDP request dedicated port
     */
    private void sendBroadcastCommandByMicroCloud(ITACommandHolder command, int senderPort) {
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

}
