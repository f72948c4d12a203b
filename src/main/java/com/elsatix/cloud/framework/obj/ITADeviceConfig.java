/*
 * Carries a device's name, area, push switch and free-form string extras, and can cross process
 * boundaries as a Parcelable. writeToParcel and the Parcel constructor must handle fields in the
 * same order: name, area, push flag as an int, then the extras Bundle. CREATOR routes unparceling
 * to that constructor.
 */
package com.elsatix.cloud.framework.obj;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ITADeviceConfig implements Parcelable {
    private String mDeviceName;
    private String mDeviceArea;
    /**
     * This default of true holds for the no-argument and two-argument constructors.
     */
    private boolean mIsPush = true;
    private Bundle mCustom;

    public ITADeviceConfig() {
    }
    public ITADeviceConfig(Parcel in) {
    	mDeviceName = in.readString();
    	mDeviceArea = in.readString();
    	// Any value other than 1 reads as false.
    	mIsPush = in.readInt() == 1;
    	mCustom = in.readBundle();
    }
    public ITADeviceConfig(String deviceName, String deviceArea) {
        this.mDeviceName = deviceName;
        this.mDeviceArea = deviceArea;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public String getDeviceArea() {
        return mDeviceArea;
    }

    public void setDeviceArea(String deviceArea) {
        this.mDeviceArea = deviceArea;
    }

    public boolean isPush() {
        return mIsPush;
    }

    public void setPush(boolean isPush) {
        this.mIsPush = isPush;
    }

    public Bundle getCustom() {
        return mCustom;
    }

    public void setCustom(String key, String custom) {
        // The Bundle is created on first use, so getCustom returns null until a value has been
        // set.
        if (mCustom == null) {
            mCustom = new Bundle();
        }
        mCustom.putString(key, custom);
    }

    @Override
    public String toString() {
        // Omits the custom extras.
        return "mDeviceName= " + mDeviceName
                + " ,mDeviceArea= " + mDeviceArea
                + " ,mIsPush= " + mIsPush;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(mDeviceName);
		dest.writeString(mDeviceArea);
		// Encoded as 1 or 0 to match the read in the Parcel constructor.
		dest.writeInt(mIsPush ? 1 : 0);
		dest.writeBundle(mCustom);
	}
	
	public static final Parcelable.Creator<ITADeviceConfig> CREATOR = new Parcelable.Creator<ITADeviceConfig>() {
        @Override
        public ITADeviceConfig createFromParcel(Parcel source) {
            return new ITADeviceConfig(source);
        }

        @Override
        public ITADeviceConfig[] newArray(int size) {
            return new ITADeviceConfig[size];
        }
    };
}
