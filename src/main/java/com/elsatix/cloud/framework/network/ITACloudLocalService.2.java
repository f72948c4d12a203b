package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import com.elsatix.cloud.framework.obj.ITAAppInfo;
import com.elsatix.cloud.framework.obj.ITADeviceConfig;
import com.elsatix.cloud.framework.obj.ITADeviceInfo;
import com.elsatix.cloud.framework.obj.ITAUserConfig;
import com.elsatix.cloud.framework.obj.ITAUserInfo;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ITACloudLocalService extends Service {
    private boolean mMacroCloudAvailable = false;

	private String packageName;
	private Map<String, String> updateInfo = new HashMap<String, String>();
	private ITAAppInfo mAppInfo;
	private RemoteCallbackList<IITACloudLocalServiceCallback> mRemoteCallbacks = new RemoteCallbackList<>();

	/**
	 * Binder for client apps. Each call checks the caller's package and forwards the request;
	 * -5 means the package is not authorized, -6 means no user is logged in.
	 */
	private final IITACloudLocalInterface.Stub mBinder = new IITACloudLocalInterface.Stub() {
        @Override
        public void unregisterClientMachineCallback(
                IITACloudLocalServiceCallback callback) throws RemoteException {
            if (callback != null) {
                mRemoteCallbacks.unregister(callback);
            }
        }

        @Override
        public void registerClientMachineCallback(
                IITACloudLocalServiceCallback callback) throws RemoteException {
            if (callback != null) {
                mRemoteCallbacks.register(callback);
                callback.onMacroCloudStateChanged(mMacroCloudAvailable);
            }
        }

        @Override
		public int UdpSearch(String packageName,String udpContent) throws RemoteException {
			if(checkApplicationAuthorized(packageName)){
				return sendUdptoSearchDevice(udpContent);
			}else{
				return -5;
			}
		}

		@Override
		public int bindDeviceByEasiLink(String packageName, String userId, String ssid, String password) throws RemoteException{
			if(checkApplicationAuthorized(packageName)){
				return startEasyLink(userId, password, ssid);
			}else{
				return -5;
			}
		}

        @Override
        public int getDeviceIdByEasiLink(String packageName, String ssid, String password) throws RemoteException {
            if(checkApplicationAuthorized(packageName)){
                return startEasyLinkByIp( password,ssid);
            }else{
                return -5;
            }
        }

        @Override
		public boolean isAuthority(String packageName) throws RemoteException {
			boolean isAuthority = mAppInfo != null ? mAppInfo.isAuthorityEnabled() : false;
			return isAuthority;
		}

		@Override
		public int udpSearchDevice(String packageName,String ssid, String password, String deviceKey) throws RemoteException {
			if(checkApplicationAuthorized(packageName)){
				return startEasylinkandSendUdp(ssid, password, deviceKey);
			}else{
				return -5;
			}
		}

        @Override
        public int espSearchDevice(String packageName, String ssid, String pw, String deviceID) throws RemoteException {
            if(checkApplicationAuthorized(packageName)){
                return startEspAndSendUdp(ssid, pw, deviceID);
            }else{
                return -5;
            }
        }

		@Override
		public int registerUser(String packageName,String userName, String pwd, String userMail, String userPhone) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserRegisterRequest(userName, pwd, userMail, userPhone);
			}else{
				return -5;
			}
		}

        @Override
        public int registerBySMS(String packageName, String areaNum, String userName, String pwd, String smsCode) throws RemoteException {
            if(checkApplicationAuthorized(packageName)){
                return sendUserRegisterBySMSRequest( areaNum, userName, pwd, smsCode);
            }else{
                return -5;
            }
        }

        @Override
		public int userLogin(String zone, String username, String pwd, String token, String uuid,String packageName)  {
			if(checkApplicationAuthorized(packageName)){
				return sendUserLoginRequest(zone, username, pwd, token, uuid,packageName);
			}else{
				return -5;
			}
		}

		@Override
		public int userLogout(String packageName) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserLogoutRequest();
			}else{
				return -5;
			}
		}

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

		@Override
		public int retakePassword(String packageName,String email, String oldPassword, String newPassword) {
			if(checkApplicationAuthorized(packageName)){
				return sendRetakePasswordRequest(email, oldPassword, newPassword);
			}else{
				return -5;
			}
		}

        @Override
        public int retakePasswordNew(String packageName, String areaNum, String userName, String newPassword,
                                     String randomCode) throws RemoteException {
            if(checkApplicationAuthorized(packageName)){
                return sendRetakePasswordWithSMSRequest(areaNum, userName, newPassword, randomCode);
            }else{
                return -5;
            }
        }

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

		@Override
		public  String isUserLogin(String packageName,String userType) {
			Log.i("ITAService", "isUserLogin");

			return mAppInfo.isUserLogin() ? mAppInfo.getUserId() : null;
		}

        @Override
        public boolean isMacroCloudAvailable(String packageName) throws RemoteException {
            return checkApplicationAuthorized(packageName);
        }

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

		@Override
		public int queryUserConfigurations(String packageName) {
			if(checkApplicationAuthorized(packageName)){
				return sendQueryUserConfigurationsRequest();
			}else{
				return -5;
			}
		}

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

		@Override
		public int upLoadUserConfiguration(String packageName,ITAUserConfig conInfo) {
			if(checkApplicationAuthorized(packageName)){
				return sendUpLoadUserConfigurationRequest(conInfo);
			}else{
				return -5;
			}
		}

		@Override
		public int upLoadDeviceConfiguration(String packageName,String deviceId,
				ITADeviceConfig startTime) {
			if(checkApplicationAuthorized(packageName)){
				return sendUploadDeviceConfigurationRequest(deviceId, startTime);
			}else{
				return -5;
			}
		}

		@Override
		public int uploadDeviceArguments(String packageName, Bundle statusInfo) {
			return 0;
		}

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

		@Override
		public int userControlDevice(String packageName,String serialNumber, Bundle statusInfo) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserControlDeviceRequest(serialNumber, statusInfo);
			}else{
				return -5;
			}
		}

		@Override
		public int getDeviceBindDeviceList(String packageName,String serialNumber) {
			if(checkApplicationAuthorized(packageName)){
				return sendGetDeviceBindDeviceListRequest(serialNumber);
			}else{
				return -5;
			}
		}

		@Override
		public ITADeviceInfo[] getUserBoundDeviceList(String packageName) {
			ITADeviceInfo[] devices = null;

			if( checkApplicationAuthorized(packageName) && mAppInfo != null && mAppInfo.isUserLogin()){
				ITAUserInfo info = mAppInfo.getUserInfo();
				devices = info.getAllDevice();
			}
			return devices;
		}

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

		@Override
		public int connectDeviceByMacroCloudRequest(String packageName,
				Bundle deviceInfo, String uuid) {
			if(checkApplicationAuthorized(packageName)){
				return sendConnectDeviceByMacroCloudRequest(uuid, deviceInfo);
			}else{
				return -5;
			}
		}

		@Override
		public int universalCommand(String packageName,int request, String msg) {
			if(checkApplicationAuthorized(packageName)){
				return sendUniversalCommandRequest(request, msg);
			}else{
				return -5;
			}
		}

		@Override
		public int userUdpControlDevice(String packageName,
				String deviceId, Bundle controlBundle) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserUdpControlDeviceRequest(deviceId, controlBundle);
			}else{
				return -5;
			}
		}

		@Override
		public int queryUserBoundDeviceList(String packageName) {
			if(checkApplicationAuthorized(packageName)){
				return sendGetBoundDevicesRequest(mAppInfo);
			}else{
				return -5;
			}
		}

		@Override
		public int queryBugCatchAmountByTime(String packageName, String uuid,String subkey, Bundle data) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserQueryBugCatchAmountByTime(uuid, subkey, data);
			}else{
				return -5;
			}
		}

		@Override
		public int uploadDeviceData(String packageName, String serialNumber,Bundle deviceInfo) {
			if(checkApplicationAuthorized(packageName)){
				return sendUploadDeviceDataRequest(serialNumber, deviceInfo);
			}else{
				return -5;
			}
		}

		@Override
		public int queryAllDeviceConfiguration(String packageName, String serialNumber) {
			if(checkApplicationAuthorized(packageName)){
				return sendQueryAllDeviceConfiguration(serialNumber);
			}else{
				return -5;
			}
		}

		@Override
		public int userBindUser(String packageName, String packageType) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserBindUserRequest(packageType);
			}else{
				return -5;
			}
		}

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

		@Override
		public int userUnBindUser(String packageName, String packageType) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserUnBindUserRequest(packageType);
			}else{
				return -5;
			}
		}

		@Override
		public int userSetNewPassword(String packageName, String packageType, String key) {
			if(checkApplicationAuthorized(packageName)){
				return sendUserSetNewPasswordRequest(packageType, key);
			}else{
				return -5;
			}
		}

		@Override
		public int virtualUserLogin(String packageName, String packageType) {
			if(checkApplicationAuthorized(packageName)){
				return sendVirtualUserLogin(packageType);
			}else{
				return -5;
			}
		}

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

		@Override
		public int deviceUnBindUser(String packageName,String serialNumber,String subKey) {
			if(checkApplicationAuthorized(packageName)){
				return sendUnbindDeviceRequest(serialNumber, subKey);
			}else{
				return -5;
			}
		}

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

		@Override
		public int upDateUserInfo(String packName,Map userNickName) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendUpDateUserInfoRequest(userNickName);
				}else{
					return -6;
				}
			}else{
				return -5;
			}
	    }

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

		@Override
		public int updateBluetoothDevicePreperty(String packName,String deviceId, String jsonArray) {
			if(checkApplicationAuthorized(packName)){
				if(mAppInfo.isUserLogin()){
					return sendUpdataBluetoothDeviceProperty(deviceId,jsonArray);
				}else{
					return -6;
				}
			}else{
				return -5;
		   }
	    }

		@Override
		public int verifyPhoneIsRegistered(String packName, String zone, String phone) {
			if(checkApplicationAuthorized(packName)){
				return sendVerifyPhoneIsRegisteredRequest(zone, phone);
			}
			return -5;
		}

		@Override
		public int upLoadHistoryAttachment(String packName,String id, String time, String url) {
			if(checkApplicationAuthorized(packName)){
				return sendSetDeviceHistoryAttachmentRequest(id,time,url);
			}
			return -5;
		}

        @Override
        public int getDeviceUnfunctionalProperty(String packName, String id, List<String> attr) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendGetDeviceUnfunctionalPropertyRequest(id,attr);
            }
            return -5;
        }

        @Override
		public int getFavoriteDeviceList(String packName) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendGetFavoriteDeviceList();
            }
            return -5;
		}

		@Override
		public int upDataDeviceCustomProperty(String packName, String id,Bundle data) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendUpDataDeviceCustomPropertyRequest(id,data);
            }
            return -5;
		}

		@Override
		public int upLoadReadedDeviceHistory(String packName,String id,List<String> ids) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendUpLoadReadedHistoryRequest(id,ids);
            }
            return -5;
		}

		@Override
		public int getDeviceRegisterInfo(String packName, String sn,String jvcDeviceKey) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendGetDeviceRegisterInfo( sn,jvcDeviceKey);
            }
            return -5;
		}

		@Override
		public int subscribeDeviceInfo(String packName,String mac,boolean isSubscribed) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendsubscribeDeviceInfoRequest( mac,isSubscribed);
            }
            return -5;
		}

		@Override
		public int upLoadFeedback(String packName,String info,String contact) throws RemoteException {
			if(checkApplicationAuthorized(packName)){
				return sendUpLoadFeedbackRequest(info,contact);
			}
			return -5;
		}

		@Override
		public int upLoadDeviceFeedback(String packName,String deviceId,String uuid, String info)
				throws RemoteException {
			if(checkApplicationAuthorized(packName)){
				return sendUpLoadFeedbackRequest(deviceId,uuid,info);
			}
			return -5;
		}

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
            if(checkApplicationAuthorized(packName)){
                startBleScan();
            }
        }

        @Override
        public void stopScan(String packName) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                stopBleScan();
            }
        }

        @Override
        public void connectBleDeviceWithMac(String packName, String name) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                sendConnectDeviceWithMacCommand(name);
            }
        }

        @Override
        public void closeBleDeviceWithMac(String packName, String name) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                closeBleDeviceWithMacCommand(name);
            }
        }

        @Override
        public int sendBleDataWithMac(String packName,String name, String tx) throws RemoteException {
            if(checkApplicationAuthorized(packName)){
                return sendBleDataWithMacRequest(name, tx);
            }else{
                return -5;
            }
        }

    };

}
