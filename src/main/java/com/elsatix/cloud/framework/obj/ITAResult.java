/*
 * Carries an operation's result code, message and optional Bundle as an immutable Parcelable.
 */
package com.elsatix.cloud.framework.obj;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ITAResult implements Parcelable {
	private final int mResultCode;
	/**
	 * final keeps the reference fixed, but whoever gets the Bundle through getBundle can still
	 * change its contents.
	 */
	private final Bundle mResultBundle;
	private final String mResultMsg;
	
	public ITAResult(int code, String msg, Bundle bundle) {
		mResultCode = code;
		mResultMsg = msg;
		mResultBundle = bundle;
	}
	
	public int getResultCode() {
		return mResultCode;
	}
	
	public String getMessage() {
		return mResultMsg;
	}
	
	public Bundle getBundle() {
		return mResultBundle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mResultCode);
		dest.writeString(mResultMsg);
		dest.writeBundle(mResultBundle);
	}

    /**
     * Being private, this constructor is reached for parcels only through CREATOR; it reads code,
     * message and Bundle in the order writeToParcel writes them.
     */
    private ITAResult(Parcel in) {
    	mResultCode = in.readInt();
    	mResultMsg = in.readString();
    	mResultBundle = in.readBundle();
    }
    
    public static final Parcelable.Creator<ITAResult> CREATOR = new Parcelable.Creator<ITAResult>() {
        @Override
        public ITAResult createFromParcel(Parcel source) {
            return new ITAResult(source);
        }

        @Override
        public ITAResult[] newArray(int size) {
            return new ITAResult[size];
        }
    };
}
