/*
 * Holds a user's profile fields (phone, area, address, nickname, email, sex and a friends string)
 * plus free-form string extras, and parcels them for passing between components. Each field has a
 * plain getter and setter, and setCustomConfig creates the extras Bundle lazily. writeToParcel and
 * the Parcel constructor must keep one matching order: seven strings followed by the Bundle.
 */
package com.elsatix.cloud.framework.obj;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ITAUserConfig implements Parcelable {
    private String mUserPhone;
    private String mUserArea;
    private String mUserAddress;
    private String mUserNickName;
    private String mUserEmail;
    private String mUserSex;
    /**
     * Stored as a single string; this class does not split or parse it.
     */
    private String mFriends;
    private Bundle mCustom;

    /**
     * All fields start null until set.
     */
    public ITAUserConfig() {
    }

    public String getUserPhone() {
        return mUserPhone;
    }

    public void setUserPhone(String userPhone) {
        this.mUserPhone = userPhone;
    }

    public String getUserArea() {
        return mUserArea;
    }

    public void setUserArea(String userArea) {
        this.mUserArea = userArea;
    }

    public String getUserAddress() {
        return mUserAddress;
    }

    public void setUserAddress(String userAddress) {
        this.mUserAddress = userAddress;
    }

    public String getUserNickName() {
        return mUserNickName;
    }

    public void setUserNickName(String userNickName) {
        this.mUserNickName = userNickName;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public void setUserEmail(String userEmail) {
        this.mUserEmail = userEmail;
    }

    public String getUserSex() {
        return mUserSex;
    }

    public void setUserSex(String userSex) {
        this.mUserSex = userSex;
    }

    public String getFriends() {
        return mFriends;
    }

    public void setFriends(String friends) {
        this.mFriends = friends;
    }

    /**
     * Creates the Bundle on the first call, so getCustom returns null before any value is set; a
     * repeated key overwrites the earlier value.
     */
    public void setCustomConfig(String key, String value) {
        if (mCustom == null) {
            mCustom = new Bundle();
        }
        mCustom.putString(key, value);
    }

    public Bundle getCustom() {
        return mCustom;
    }

    @Override
    public String toString() {
        // Leaves out the friends string and the custom extras.
        return "mUserPhone= " + mUserPhone
                + " ,mUserArea= " + mUserArea
                + " ,mUserAddress= " + mUserAddress
                + " ,mUserNickName= " + mUserNickName
                + " ,mUserEmail= " + mUserEmail
                + " ,mUserSex= " + mUserSex;
    }
    
    public ITAUserConfig(Parcel in) {
    	// The read order mirrors writeToParcel exactly; adding a field on only one side makes
    	// every later field read the wrong data.
    	mUserPhone = in.readString();
    	mUserArea = in.readString();
    	mUserAddress = in.readString();
    	mUserNickName = in.readString();
    	mUserEmail = in.readString();
    	mUserSex = in.readString();
    	mFriends = in.readString();
    	mCustom = in.readBundle();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(mUserPhone);
		dest.writeString(mUserArea);
		dest.writeString(mUserAddress);
		dest.writeString(mUserNickName);
		dest.writeString(mUserEmail);
		dest.writeString(mUserSex);
		dest.writeString(mFriends);
		dest.writeBundle(mCustom);
	}
	
	public static final Parcelable.Creator<ITAUserConfig> CREATOR = new Parcelable.Creator<ITAUserConfig>() {
        @Override
        public ITAUserConfig createFromParcel(Parcel source) {
            return new ITAUserConfig(source);
        }

        @Override
        public ITAUserConfig[] newArray(int size) {
            return new ITAUserConfig[size];
        }

    };
}
