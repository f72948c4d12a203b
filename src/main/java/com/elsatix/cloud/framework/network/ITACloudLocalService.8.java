package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.mxchip.jmdns.JmdnsAPI;
import com.elsatix.cloud.easylink.EasyLinkAPI;
import com.elsatix.cloud.easylink.EasyLinkWifiManager;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITAResult;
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
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITACloudLocalService extends Service {
	
	private String packageName;
	private String authority;
	private ITAAppInfo mAppInfo;
	private boolean isDebug = false;
	private JmdnsAPI mdnsApi;
	private String searchDeviceKey;
	private boolean isReceiveDeviceId = false;
	private EasyLinkAPI easyLinkAPI;
	
	private ESPTouchThread mEsptouchThread;
	
	private ITASocketConnection mTcpSocketConnection;
	private ITASocketConnection mUdpSocketConnection;
	private ITASocketConnection mSearchSocketConnection;
	/**
	 * Locale.US keeps the digits ASCII whatever the device locale is.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	private DispatchHandler mDispatcher;

	private static int udpSerial = 0;

	//根据手机号查询用户信息回答
	private void solveQueryUserInfoByPhoneRequest(ITACommandHolder answer) {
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
				// user_id and user_phone are required and raise JSONException if missing; the
				// other fields are optional.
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
			// user_name comes from the local session and is added even when the query failed.
			mBundle.putString("user_name", nameStr);
			ITAResult result = new ITAResult(rCode, null, mBundle);
			
			notifyRemoteCallback(29, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}
	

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

	private void solveUserUnBindUserRequest(ITACommandHolder answer) {
		ITACommandHolder command = retrieveCommand(answer);
		String rStr = new String(answer.getData());
		try {
			// The user id is read back from the original request that retrieveCommand returns,
			// because the answer does not carry it.
			JSONObject sendObject = new JSONObject(new String(command.getData()));
			String sendUserId = sendObject.getString("user_id");
			JSONObject root = new JSONObject(rStr);
			int rCode = root.getInt("result_code");
			ITAResult result = new ITAResult(rCode, sendUserId, null);
			notifyRemoteCallback(30, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}


	// 查询某一用户在单个或多个时间区间磁捕捉量
	private int sendUserQueryBugCatchAmountByTime(String deviceId, String userId, Bundle time) {
		JSONObject jBody = new JSONObject();
		JSONArray arr = new JSONArray();
		try {
			jBody.put("device_id", deviceId);
			jBody.put("id", userId);
			for (int i = 0; i < time.getInt("size"); i++) {
				JSONObject jTime = new JSONObject();
				// The Bundle holds "size" plus "start0"/"end0", "start1"/"end1", … as epoch
				// milliseconds. With size 2 the array gets two objects. A missing "size" reads as
				// 0 and sends an empty array. Times are formatted in the device's default time
				// zone.
				jTime.put("start", sDateFormat.format(new Date(time.getLong("start" + i))));
				jTime.put("end", sDateFormat.format(new Date(time.getLong("end" + i))));
				arr.put(jTime);
			}
			jBody.put("time", arr);
		} catch (JSONException e) {
			// -4 is returned in place of a serial when the JSON body cannot be built.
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
	

	public void solveUserQueryBugCatchAmountByTime(ITACommandHolder answer) {
		retrieveCommand(answer);
		// The device id is taken from the answer's id, not from the request.
		String sendDeviceId = answer.getId();
		String rStr = new String(answer.getData());
		Bundle mBundle = new Bundle();
		try {
			JSONObject rBody = new JSONObject(rStr);
			int rCode = rBody.getInt("result_code");
			if (rCode == 0) {
				JSONArray rData = rBody.getJSONArray("data");
				ArrayList<String> value = new ArrayList<String>();
				// Each element is turned into a string, so objects arrive as JSON text.
				for (int i = 0 ; i <= rData.length() -1 ; i++) {
					value.add(rData.get(i).toString());
				}
				mBundle.putStringArrayList("value", value);
			}
			ITAResult result = new ITAResult(rCode, sendDeviceId, mBundle);
			notifyRemoteCallback(23, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syncTax error.");
		}

	}
	

	/**
	 * Drops the session and marks the login false, closes both sockets, and notifies code 21 with
	 * serial 0. It then re-authorizes and rebuilds channels and connection in that order.
	 */
	private void solveAnotherLogin() {
		mAppInfo = null;

		SharedPreferences sp = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("islogin", false);
		editor.apply();
		// TCP is disconnected before it is destroyed; the UDP connection is only destroyed.
		if (mTcpSocketConnection != null) {
			mTcpSocketConnection.disconnect();
			mTcpSocketConnection.destroy();
			mTcpSocketConnection = null;
		}
		if (mUdpSocketConnection != null) {
			mUdpSocketConnection.destroy();
			mUdpSocketConnection = null;
		}
		notifyRemoteCallback(21, 0, null);

		doAppAuthorization(packageName, authority);
		initPublicChannels();
		initConnection();
	}


	/**
	 * easyLink绑定设备
	 */

	private int startEasyLink(String groupId, String pswd, String ssid) {
		EasyLinkWifiManager easyLinkWifiManager = EasyLinkWifiManager.getInstance(this);
		easyLinkWifiManager.getGatewayIpAddress();
		
		// This stop is posted on a new main-looper Handler, not on mDispatcher, so
		// mDispatcher.removeCallbacks(easylinkStop) does not cancel it; it still fires 30 s later.
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(easylinkStop, 30*1000);
		
		if (easyLinkAPI == null) {
			easyLinkAPI = new EasyLinkAPI(getApplicationContext());
		}
		easyLinkAPI.startEasyLink(getApplicationContext(), ssid, pswd, groupId);
		ITALogger.d("Easylink start");

		ITAChannelInfo info = getChannelInfo("0000");
		info.sequensor();

		// Returns the fixed serial 100, which solveBindDeviceByEasyLink also uses for its
		// callback; the sequence number taken above is not returned.
		return 100;
	}
	
	private int startEspAndSendUdp(String ssid, String password, String groupId) {
		
		ITALogger.d("Esp start");

		ITAChannelInfo info = getChannelInfo("0000");
		// Channel "0000" is pointed at the broadcast address before the UDP connection is made.
		info.updateIpAddress("255.255.255.255");
		// The UDP connection is created only once; later calls reuse it with its first address and
		// port 8091.
		if (mUdpSocketConnection == null) {
			mUdpSocketConnection = new ITAUdpSocketConnection(mUdpConnectionListener, "udp-connection");
			mUdpSocketConnection.init();
			mUdpSocketConnection.connect("255.255.255.255", 8091, isDebug);
		}
		searchDeviceKey = groupId;
		mEsptouchThread = null;
		mEsptouchThread = new ESPTouchThread(ssid, password, this);
		mEsptouchThread.start();
		// Cleared for each run so that a device id from an earlier run is not taken as this one's.
		isReceiveDeviceId = false;
		
		// Timeout and stop share the same 30 s delay on mDispatcher; stopEsp removes only espStop.
		mDispatcher.postDelayed(espTimeout, 30*1000);
		mDispatcher.postDelayed(espStop, 30*1000);

		// udpSerial is static and overwritten by every broadcast bind start, so only the latest
		// bind's serial is kept.
		udpSerial = info.sequensor();

		return udpSerial;
	}
	
	private int startEasylinkandSendUdp(String ssid, String pswd, String groupId) {
		
		ITALogger.d("Easylink start");

		ITAChannelInfo info = getChannelInfo("0000");
		info.updateIpAddress("255.255.255.255");
		if (mUdpSocketConnection == null) {
			mUdpSocketConnection = new ITAUdpSocketConnection(mUdpConnectionListener, "udp-connection");
			mUdpSocketConnection.init();
			mUdpSocketConnection.connect("255.255.255.255", 8091, isDebug);
		}
		
		if (easyLinkAPI == null) {
			easyLinkAPI = new EasyLinkAPI(getApplicationContext());
		}
		if (mdnsApi == null) {
			mdnsApi = new JmdnsAPI(getApplicationContext());
		}
		// Cancel the pending stop and end any running broadcast first, so a stop queued by an
		// earlier run cannot end this one early.
		mDispatcher.removeCallbacks(easylinkStop);
		easyLinkAPI.stopEasyLink();
		// No group id is passed to the broadcast here; it is kept in searchDeviceKey instead.
		easyLinkAPI.startEasyLink(getApplicationContext(), ssid, pswd, null);
		searchDeviceKey = groupId;
		isReceiveDeviceId = false;
		mDispatcher.postDelayed(easylinkTimeout, 30*1000);
		// The UDP send runs 10 s into the 30 s window, before the timeout and stop both fire at 30
		// s.
		mDispatcher.postDelayed(mSendDeviceByUdp, 10*1000);
		mDispatcher.postDelayed(easylinkStop, 30*1000);

		udpSerial = info.sequensor();

		return udpSerial;
	}
	
	private void sendUdpTodevice(String deviceKey) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("device_key", deviceKey);
			// Addressed with the all-zero id and sent as a broadcast on port 8888, without a
			// serial or channel.
			ITACommandHolder command = new ITACommandHolder("0000000000000000");
			command.setTag(28944);
			command.setReply(mAppInfo.getUserId());
			command.setData(jsonObject.toString().getBytes());
			sendBroadcastCommandByMicroCloud(command, 8888);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Interrupts the ESPTouch thread and clears it; it does nothing if the thread was already
	 * cleared.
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
	 * easyLinkAPI is cleared so the next start creates a new instance.
	 */
	private void stopEasylink() {
		if (easyLinkAPI != null) {
			mDispatcher.removeCallbacks(easylinkStop);
			easyLinkAPI.stopEasyLink();
			ITALogger.d("Easylink stopped");
			easyLinkAPI = null;
		}
	}

	private void stopEsp() {
		if (mEsptouchThread != null) {
			mDispatcher.removeCallbacks(espStop);
			
		}
	}

	private int startEasyLinkByIp(String groupId, String ssid) {
		
		ITAChannelInfo info = getChannelInfo("0000");		
		info.updateIpAddress("255.255.255.255");
		// A new search connection is made on every call, replacing any earlier one.
		mSearchSocketConnection = new ITAUdpSocketConnection(mSearchConnectionListener, "search-connection");
		mSearchSocketConnection.connect("255.255.255.255", 8091, isDebug);
		String ip = EasyLinkWifiManager.getInstance(this).getCurrentIpAddressConnected();
		Log.i("udp", ip);	
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(easylinkStop, 30*1000);
		
		if (easyLinkAPI == null) {
			easyLinkAPI = new EasyLinkAPI(getApplicationContext());
		}
		easyLinkAPI.startEasyLink(getApplicationContext(), ssid, groupId, ip);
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
				// Only the string "1" counts as online; any other value gives false.
				if (rData.getString("device_online").equals("1")) {
					mBundle.putBoolean("device_online", true);
				} else {
					mBundle.putBoolean("device_online", false);
				}
				mBundle.putLong("device_version", Long.parseLong(rData.getString("device_version")));
				mBundle.putString("device_key", rData.getString("device_key"));
				String device_id = rData.getString("device_id");
				ITAResult result = new ITAResult(rCode, device_id, mBundle);
		
				// Serial 100 is fixed here, not taken from the answer, so it matches what
				// startEasyLink returned to the caller.
				notifyRemoteCallback(26, 100, result);
			} else {
				ITAResult result = new ITAResult(rCode, null, mBundle);
				
				notifyRemoteCallback(26, 100, result);
			}
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}
	
	private int sendUniversalCommandRequest(int command, String json) {
		ITACommandHolder mCommand = new ITACommandHolder("0000");
		mCommand.setUniversal(true);
		mCommand.setTag(command);
		// A null json sends the command with no data.
		if (json != null) {
			mCommand.setData(json.toString().getBytes());
		}
		mCommand.setReply(mAppInfo.getUserId());
		ITAChannelInfo info = getChannelInfo("0000");
		int serial = info.sequensor();
		mCommand.setSerialNumber(serial);
		sendCommandByMacroCloud(info, mCommand, true);
		return serial;
	}
	
	
	private void solveUniversalCommand(ITACommandHolder answer) {
		retrieveCommand(answer);
		String rStr = new String(answer.getData());
		
		try {
			JSONObject rBody = new JSONObject(rStr);
			int code = rBody.getInt("result_code");
			Bundle bundle = new Bundle();
			if (code == 0) {
				// On success the whole response, result_code included, is passed on as the "data"
				// string.
				bundle.putString("data", rBody.toString());
				ITAResult result = new ITAResult(code, null, bundle);
				notifyRemoteCallback(27, answer.getSerialNumber(), result);
			} else {
				ITAResult result = new ITAResult(code, null, null);
				notifyRemoteCallback(27, answer.getSerialNumber(), result);
			}
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}
	
	
	//虚拟用户登陆通知
	private int sendVirtualUserLogin(String userId) {
		JSONObject root = new JSONObject();
		try {
			root.put("user_id", userId);
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder command = new ITACommandHolder("0000");
		// No reply id is set on this request, unlike the other requests here.
		command.setTag(1540);
		command.setData(root.toString().getBytes());
		ITAChannelInfo info = getChannelInfo("0000");
		int serial = info.sequensor();
		command.setSerialNumber(serial);
		sendCommandByMacroCloud(info, command, true);
		return serial;
	}

	private void solveVirtualUserLogin(ITACommandHolder answer) {
		retrieveCommand(answer);
		String rStr = new String(answer.getData());
		try {
			JSONObject rBody = new JSONObject(rStr);
			int rCode = rBody.getInt("result_code");
			ITAResult result = new ITAResult(rCode, null, null);
			notifyRemoteCallback(35, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}

	
	//修改设备属性请求
	private int sendUpdateDeviceRequest(String deviceId, Map<String, Object> value) {
		JSONObject jBody = new JSONObject();
		try {
			jBody.put("user_id", mAppInfo.getUserId());
			jBody.put("device_id", deviceId);
			// Each map entry becomes one property under "data"; an empty map sends an empty
			// object.
			Set<String> key = value.keySet();
			Iterator<String> it = key.iterator();
			JSONObject jProperty = new JSONObject();
			while (it.hasNext()) {
				String property = it.next();
				jProperty.put(property, value.get(property));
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
		ITACommandHolder command = retrieveCommand(answer);
		String rStr = new String(answer.getData());
		try {
			// The device id comes from the stored request, not from the answer.
			JSONObject sendObject = new JSONObject(new String(command.getData()));
			String deviceId = sendObject.getString("device_id");
			JSONObject root = new JSONObject(rStr);
			int rCode = root.getInt("result_code");
			
			ITAResult result = new ITAResult(rCode, deviceId, null);
			notifyRemoteCallback(38, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}

	
	//获取设备属性请求
	private int sendGetDevicePropertyRequest(String deviceId, List<String> properties) {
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
		retrieveCommand(answer);
		String rStr = new String(answer.getData());
		Bundle mBundle = new Bundle();
		try {
			JSONObject rBody = new JSONObject(rStr);
			int rCode = rBody.getInt("result_code");
			// Result code 20 is treated like 0: its data map is read and returned.
			if (rCode == 0 || rCode == 20) {
				JSONObject rData = rBody.getJSONObject("data");
				Iterator<String> id = rData.keys();
				while (id.hasNext()) {
					String key = id.next();
					String value = rData.getString(key);
					mBundle.putString(key, value);
				}

			}
			ITAResult result = new ITAResult(rCode, null, mBundle);
			notifyRemoteCallback(36, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}

	}

	
	//根据用户名查询
	private int sendSearchUserWithPhoneNumRequest(String phoneNum, List<String> ids) {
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
				Iterator<String> id = rData.keys();
				while (id.hasNext()) {
					String key = id.next();
					// Every value is turned into a string, so numbers and nested objects reach the
					// Bundle as text.
					String value = rData.get(key).toString();
					mBundle.putString(key, value);
				}
				
			}
			// user_name is never assigned and stays null.
			ITAResult result = new ITAResult(rCode, user_name, mBundle);
			notifyRemoteCallback(37, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}


	//修改个人信息
	private int sendUpDateUserInfoRequest(Map<String, String> userInfo) {
		JSONObject jBody = new JSONObject();
		try {
			jBody.put("user_id", mAppInfo.getUserId());
			Set<String> key = userInfo.keySet();
			Iterator<String> it = key.iterator();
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

	private void solveUpDateUserInfoAnswer(ITACommandHolder answer) {
		retrieveCommand(answer);
		String rStr = new String(answer.getData());
		try {
			JSONObject rBody = new JSONObject(rStr);
			int rCode = rBody.getInt("result_code");
			String user_version = null;
			// user_version is filled only on success; otherwise the result carries null.
			if (rCode == 0) {
				JSONObject rData = rBody.getJSONObject("data");
				user_version = rData.getString("user_version");
			}
			ITAResult result = new ITAResult(rCode, user_version, null);
			notifyRemoteCallback(39, answer.getSerialNumber(), result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error", e);
		}
	}
}
