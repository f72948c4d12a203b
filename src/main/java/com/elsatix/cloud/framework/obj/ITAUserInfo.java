/*
 * Represents a logged-in user with a name, an id and the user's devices, held in a map keyed by
 * device id. Devices enter through addDevice or resetDeviceList and are read back as ids or as an
 * array.
 */
package com.elsatix.cloud.framework.obj;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ITAUserInfo {
	private String mUsername;
	private String mUserId;
	private int mUserConfigVersion;
	private String mLastLoginRequest;
    private ArrayMap<String, ITADeviceInfo> mDeviceMap;

    /**
     * The appKey argument becomes the id returned by getUserId.
     */
    public ITAUserInfo(String userName, String appKey, int version) {
    	mDeviceMap = new ArrayMap<>();
        mUsername = userName;
        mUserId = appKey;
        mUserConfigVersion = version;
    }
    
    public String getUserId() {
    	return mUserId;
    }
    
    public void setLastLoginRequest(String name) {
    	mLastLoginRequest = name;
    }
    
    public String getLastLoginRequest() {
    	return mLastLoginRequest;
    }

    public void addDevice(ITADeviceInfo device) {
        // A device whose id is already present replaces the earlier entry.
        mDeviceMap.put(device.getId(), device);
    }

    public void resetDeviceList(List<ITADeviceInfo> list) {
        // Clearing first makes the list a full replacement; if the list holds duplicate ids, the
        // last one is kept.
        mDeviceMap.clear();
        for(ITADeviceInfo info : list) {
            mDeviceMap.put(info.getId(), info);
        }
    }

    public Set<String> getDeviceList() {
        return mDeviceMap.keySet();
    }

    public ITADeviceInfo[] getAllDevice() {
        // Copies the values into a new array, so an empty map yields a zero-length array.
        ITADeviceInfo[] emptyArray = new ITADeviceInfo[0];
        List<ITADeviceInfo> list = new ArrayList<ITADeviceInfo>();
        for (ITADeviceInfo info : mDeviceMap.values()) {
            list.add(info);
        }
        return list.toArray(emptyArray);
    }

    public int getBoundDeviceConfigVersion(String appKey) {
    	if(appKey != null && getDeviceList().contains(appKey)) {
    		ITADeviceInfo appkeyInfo = mDeviceMap.get(appKey);
    	}
    	
        return 0;
    }

    public String getUserName() {
        return mUsername;
    }
}
