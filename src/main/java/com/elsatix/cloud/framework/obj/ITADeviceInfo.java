/*
 * Describes one device: identity fields, online state, key, nickname, type, colour and two Bundles
 * of extras. It parcels all eleven fields for passing between components. The Parcel constructor
 * and writeToParcel share one fixed field order that differs from the main constructor's argument
 * order, so both parcel methods must change together.
 */
package com.elsatix.cloud.framework.obj;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ITADeviceInfo implements Parcelable {
	private String mId;
	private String mBrand;
	private String mName;
	private String mMac;
	private boolean mOnline;
	private String mDeviceKey;
	private String mNickname;
	private String mIotType;
	/**
	 * Only the Parcel constructor assigns this field, so objects built with the main constructor
	 * return null from getmBgColor.
	 */
	private String mBgColor;
	private Bundle mCustom;
	private Bundle mUserConfig;
	
	/**
	 * Leaves nickname, type, colour and both Bundles null until they are set or parcelled in.
	 */
	public ITADeviceInfo(String id, String brand, String name, String mac, boolean online, String deviceKey) {
		mId = id;
		mBrand = brand;
		mName = name;
		mMac = mac;
		mOnline = online;
		mDeviceKey = deviceKey;
	}
	
	public String getId() {
		return mId;
	}

	public String getmBrand() {
		return mBrand;
	}

	public String getmMac() {
		return mMac;
	}

	public boolean ismOnline() {
		return mOnline;
	}
	
	public String getmBgColor() {
			return mBgColor;
	}

	public Bundle getmCustom() {
		return mCustom;
	}

	public Bundle getmUserConfig() {
		return mUserConfig;
	}
	
	public void setmUserConfig(Bundle data) {
		mUserConfig = data;
	}
	
	public void setmCustom(Bundle data) {
		mCustom = data;
	}
	
	public String getName() {
		return mName;
	}

	public String getmDeviceKey() {
		return mDeviceKey;
	}

	public void setmDeviceKey(String deviceKey) {
		this.mDeviceKey = deviceKey;
	}

	public String getmNickname() {
		return mNickname;
	}

	public void setmNickname(String nickname) {
		this.mNickname = nickname;
	}

	public String getmIotType() {
		return mIotType;
	}

	public void setmIotType(String iotType) {
		this.mIotType = iotType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ITADeviceInfo(Parcel in) {
		mId = in.readString();
		mBrand = in.readString();
		mName = in.readString();
		mMac = in.readString();
		// Online state travels as an int, with 1 meaning true.
		mOnline = in.readInt() == 1;
		mBgColor = in.readString();
		mCustom = in.readBundle();
		mUserConfig = in.readBundle();
		mDeviceKey = in.readString();
		mNickname = in.readString();
		mIotType = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mBrand);
		dest.writeString(mName);
		dest.writeString(mMac);
		dest.writeInt(mOnline ? 1 : 0);
		// Colour and both Bundles sit between the online flag and the key, matching the read order
		// above.
		dest.writeString(mBgColor);
		dest.writeBundle(mCustom);
		dest.writeBundle(mUserConfig);
		dest.writeString(mDeviceKey);
		dest.writeString(mNickname);
		dest.writeString(mIotType);
	}
	
	public static final Parcelable.Creator<ITADeviceInfo> CREATOR = new Parcelable.Creator<ITADeviceInfo>() {

        @Override
        public ITADeviceInfo createFromParcel(Parcel source) {
            return new ITADeviceInfo(source);
        }

        @Override
        public ITADeviceInfo[] newArray(int size) {
            return new ITADeviceInfo[size];
        }

    };
}
