package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.os.Bundle;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITAResult;
import com.elsatix.cloud.framework.protocol.ITAChannelInfo;
import com.elsatix.cloud.framework.protocol.ITACommandHolder;
import com.elsatix.cloud.framework.util.ITALogger;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that builds cloud requests as JSON and reports each answer through notifyRemoteCallback.
 * Every send method returns the serial number stamped on its command, or -4 if the JSON body could
 * not be built. Callers pair a later callback with its request by that serial number.
 */
public class ITACloudLocalService extends Service {
	private ITAAppInfo mAppInfo;

//添加家庭
	private	int	sendAddHomeRequest(String homeName,String homeType,boolean homeDefault){
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			// On Android, putting a null value removes the key, so a null argument leaves the
			// field out of the request rather than sending JSON null.
			jsonContainer.put("home_name",homeName);
			jsonContainer.put("home_type",homeType);
			// The flag goes out as the string "1" or "0", not as a JSON boolean. The area and
			// update requests follow the same rule.
			jsonContainer.put("home_default", homeDefault?"1":"0");
		} catch (JSONException e) {
			return -4;
		}
		ITACommandHolder	command	=	new	ITACommandHolder("0000");
		command.setTag(33024);
		// The body is encoded with the platform default charset, which is UTF-8 on Android.
		// Answers are decoded with new String on the same default, so any change to the charset
		// must be made on both sides.
		command.setData(jsonContainer.toString().getBytes());
		ITAChannelInfo	channel	=	getChannelInfo("0000");
		// The serial number must be set on the command before it is sent, because the answer
		// carries it back to notifyRemoteCallback.
		int	serialNumber	=	channel.sequensor();
		command.setSerialNumber(serialNumber);
		sendCommandByMacroCloud(channel, command, true);
		return	serialNumber;
	}

	private	void	solveAddHomeAnswer(ITACommandHolder	command){
		// The pending command is retrieved before the answer is parsed, so this also runs when
		// parsing later fails.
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
			// On a nonzero result code the bundle is empty but is still delivered. Callers must
			// check the code before reading any keys.
			ITAResult	result	=	new	ITAResult(resultCode,null,bundle);
			notifyRemoteCallback(40,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//添加区域
	private	int	sendAddAreaRequest(String areaName,String areaType,String homeId,boolean areaDefault){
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
			notifyRemoteCallback(41,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//	添加设备
	private	int	sendAddDeviceRequest(String deviceId,String homeId,String areaId,String deviceName,String DeviceOpen){
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("home_id",homeId);
			jsonContainer.put("area_id",areaId);
			jsonContainer.put("device_id",deviceId);
			jsonContainer.put("device_name",deviceName);
			// DeviceOpen is passed through as the caller's string, unlike the boolean flags that
			// other requests convert to "1" or "0".
			jsonContainer.put("device_open",DeviceOpen);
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

	private	void	solveAddDeviceAnswer(ITACommandHolder	command){
		// The original request is needed here to recover the device id it carried.
		ITACommandHolder	originalCommand	=	retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		Bundle	bundle	=	new	Bundle();
		try {
			String	device_id;
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			JSONObject	jsonRequest	=	new	JSONObject(new	String(originalCommand.getData()));
			// The device id is taken from the original request first, so a failed result still
			// names the device the caller asked about. On success it is replaced by the id the
			// server returns.
			device_id	=	jsonRequest.getString("device_id");
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                device_id	=	jsonData.getString("device_id");
                String	home_id	=	jsonData.getString("home_id");
                String	area_id	=	jsonData.getString("area_id");
                String	device_connect	=	jsonData.getString("device_connect");
                // device_name is optional and becomes "" when absent. A missing required field in
                // this block instead aborts the whole answer with no callback.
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
			notifyRemoteCallback(42,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//删除家庭
	private	int	sendRemoveHomeRequest(String homeId){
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

	private	void	solveRemoveHomeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		String	tempHomeId	=	null;
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                String home_id = jsonData.getString("home_id");
                tempHomeId	=	home_id;
			}
			// The removed home id is returned only on success. Otherwise it is null, and no bundle
			// is ever attached.
			ITAResult	result	=	new	ITAResult(resultCode,tempHomeId,null);
			notifyRemoteCallback(43,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//删除区域
	private	int	sendRemoveAreaRequest(String areaId){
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

	private	void	solveRemoveAreaAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		String	tempAreaId	=	null;
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                String area_id = jsonData.getString("area_id");
                tempAreaId	=	area_id;
			}
			// The area id is returned only on success. Otherwise it is null.
			ITAResult	result	=	new	ITAResult(resultCode,tempAreaId,null);
			notifyRemoteCallback(44,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//删除成员
	private	int	sendRemoveFamilyMemberRequest(String friendUserId,String homeId,String areaId){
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

	private	void	solveRemoveFamilyMemberAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		String	tempDstUserId	=	null;
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                String dst_user_id = jsonData.getString("dst_user_id");
                tempDstUserId	=	dst_user_id;
			}
			// dst_user_id comes from the server's answer on success and is null otherwise.
			ITAResult	result	=	new	ITAResult(resultCode,tempDstUserId,null);
			notifyRemoteCallback(45,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//更新家庭
	private	int	sendUpDateHomeRequest(String homeId,String homeName,String homeType,boolean homeDefault){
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

	private	void	solveUpDateHomeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			// Update answers carry only the result code. Any data in the answer is ignored.
			ITAResult	result	=	new	ITAResult(resultCode,null,null);
			notifyRemoteCallback(46,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//	更新区域
	private	int	sendUpDateAreaRequest(String areaId,String areaName,String areaType,boolean areaDefault){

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

	private	void	solveUpDateAreaAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			ITAResult	result	=	new	ITAResult(resultCode,null,null);
			notifyRemoteCallback(47,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//获取家庭列表
	private	int	sendGetHomeListRequest(){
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
		// This runs before the login check, so it happens for every list answer, even one that is
		// never reported.
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		if (mAppInfo.isUserLogin()) {
			try {
				JSONObject jsonContainer = new JSONObject(jsonContent);
				int resultCode = jsonContainer.getInt("result_code");
				String tempContent = "[]";
				if (resultCode == 0) {
					// data must be a JSON array here. An object or a missing key throws and ends
					// in no callback.
					JSONArray jsonData = jsonContainer.getJSONArray("data");
					tempContent = jsonData.toString();
				}
				ITAResult result = new ITAResult(resultCode, tempContent, null);
				notifyRemoteCallback(55, command.getSerialNumber(), result);
			} catch (JSONException e) {
				ITALogger.e("json syntax error", e);
			}
		}
	}

//获取成员列表
	private	int	sendGetFamilyMemberListWithHomeIdRequest(String homeId){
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
	private	int	sendGetMessageWithQRCodeRequest(String QRCode){
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			// This is the only request here without user_id. The lookup uses the QR code alone.
			jsonContainer.put("qrcode",QRCode);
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
				// device_id, device_mac and bluetooth_key are optional and give "" when absent.
				// The six fields above them are required, and a missing one aborts the answer with
				// no callback.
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
			notifyRemoteCallback(51,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//获取分享
	private	int	sendGetShareCodeRequest(String ID,String Value){
		JSONObject	jsonContainer	=	new	JSONObject();
		long l = System.currentTimeMillis();
		Date date = new Date(l);
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("id",ID);
			jsonContainer.put("value",Value);
			// The share request always sends times as the string "1". The caller cannot set it.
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

	private	void	solveGetShareCodeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		String	tempShareCode	=	null;
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
                String	sharecode	=	jsonData.getString("share_code");
                tempShareCode	=	sharecode;
			}
			ITAResult	result	=	new	ITAResult(resultCode,tempShareCode,null);
			notifyRemoteCallback(52,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//验证分享
	private	int	sendValidateShareCodeRequest(String shareCode){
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

	private	void	solveValidateShareCodeAnswer(ITACommandHolder	command){
		retrieveCommand(command);
		String	jsonContent	=	new	String(command.getData());
		Bundle	bundle	=	new	Bundle();
		try {
			JSONObject	jsonContainer	=	new	JSONObject(jsonContent);
			int	resultCode	=	jsonContainer.getInt("result_code");
			if	(resultCode	==	0)	{
				JSONObject	jsonData	=	jsonContainer.getJSONObject("data");
				// Every key under data is copied as a string via toString. Numbers become decimal
				// text, for example {"home_id":12} gives "12". Nested objects and arrays become
				// JSON text, and JSON null becomes the string "null".
				Iterator	it	=	jsonData.keys();
				while(it.hasNext()){
					String	key	=	(String) it.next();
					Object	value	=	jsonData.get(key);
					bundle.putString(key,value.toString());
				}
			}
			ITAResult	result	=	new	ITAResult(resultCode,null,bundle);
			notifyRemoteCallback(54,command.getSerialNumber(),result);
		} catch (JSONException e) {
			ITALogger.e("json syntax error",e);
		}
	}

//更新成员权限

	private	int	sendUpdateFamilyMemberDeviceRequest(String friendUserId,String deviceId,String hide,String control){
		JSONObject	jsonContainer	=	new	JSONObject();
		try {
			jsonContainer.put("user_id",mAppInfo.getUserId());
			jsonContainer.put("dst_user_id", friendUserId);
			jsonContainer.put("device_id", deviceId);
			// hide and control are sent as the caller's strings, without conversion.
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


}
