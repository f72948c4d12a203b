/*
 * Holds one history record for a device as three strings (an id, a value and a time), set through
 * setters after no-argument construction or rebuilt from a Parcel.
 */
package com.elsatix.cloud.framework.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class ITADeviceHistory implements Parcelable {

    private String mHistoryId;
    private String mValue;
    private String mTime;


    public ITADeviceHistory() {

    }

    public String getHistoryId() {
        return mHistoryId;
    }

    public void setHistoryId(String historyId) {
        this.mHistoryId = historyId;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public ITADeviceHistory(Parcel in) {
        // The read order must match writeToParcel (id, value, time); changing either side alone
        // shifts every field.
        mHistoryId = in.readString();
        mValue = in.readString();
        mTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(mHistoryId);
        dest.writeString(mValue);
        dest.writeString(mTime);
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor and size arrays
     * for typed unparceling.
     */
    public static final Parcelable.Creator<ITADeviceHistory> CREATOR = new Parcelable.Creator<ITADeviceHistory>() {
        @Override
        public ITADeviceHistory createFromParcel(Parcel source) {
            return new ITADeviceHistory(source);
        }

        @Override
        public ITADeviceHistory[] newArray(int size) {
            return new ITADeviceHistory[size];
        }
    };
}
