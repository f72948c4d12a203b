package com.elsatix.cloud.framework.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class to store the command which may be sent between the framework and remote device.
 */
public class ITACommandHolder implements Parcelable{

    private String mId;
    /**
     * The INI extra data, or  INA command Id used for ACK.
     */
    private String mReserved;
    /**
     * The INI、INA、INU 、IHM 、INH
     */
    private String mReplyId;
    /**
     * The tag of ITACommand
     */
    private int mTag;
    /**
     * The serial number for ACK response which is from ack data
     */
    private int mSerialNumber;

    /**
     * The ACK result, 0 is success, others is errCode if NAK
     */
    private int mFlag = 0;
    /**
     * The raw data for the content, which can be transformed to JSON object as string.
     */
    private byte[] mBinaryData = new byte[0];

    private boolean isUniversal = false;

    private int mExtraNumber = -1;

    public int getmExtraNumber() {
        return mExtraNumber;
    }

    public void setmExtraNumber(int extraNumber) {
        this.mExtraNumber = extraNumber;
    }


    public ITACommandHolder(String id){
        mId = id;
    }

    /**
     * Declare the CREATOR so that the Parcelable work .
     */
    public static final Creator<ITACommandHolder> CREATOR = new Creator<ITACommandHolder>() {

        @Override
        public ITACommandHolder createFromParcel(Parcel source) {
            return new ITACommandHolder(source);
        }

        @Override
        public ITACommandHolder[] newArray(int size) {
            return new ITACommandHolder[size];
        }
    };

    /**
     * Construct a command holder with an instance of Parcel.
     * @param in The instance of Parcel carrying the data to construct the command.
     */
    public ITACommandHolder(Parcel in){
        mId = in.readString();
        mReserved = in.readString();
        mReplyId = in.readString();
        mTag = in.readInt();
        mSerialNumber = in.readInt();
        mFlag = in.readInt();
        int len = in.readInt();
        mBinaryData = new byte[len];
        in.readByteArray(mBinaryData);
        isUniversal = in.readInt() == 1;
        mExtraNumber = in.readInt();
    }

    /**
     * Return the unique identity for the given command.
     * @return The unique identity.
     */
    public String getId(){
        return mId;
    }

    /**
     * Return the identity of the reply target.
     * @return The reply identity.
     */
    public String getReply(){
        return mReplyId;
    }


    /**
     * Set a target identify for response,
     * a ACK/NAK to the request INA/INU,
     * a INI to the target
     * @param target The identity of the reply target.
     */
    public void setReply(String target){
        mReplyId = target;
    }
    /**
     * Get the serial number for better communication between framework and device.
     * @return Serial number.
     */
    public int getSerialNumber(){
        return mSerialNumber;
    }

    /**
     * Set the serial number for better communication between framework and device.
     */
    public void setSerialNumber(int num){
        mSerialNumber = num;
    }

    public int getFlag(){
        return mFlag;
    }

    public void setFlag(int flag){
        mFlag = flag;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        this.mTag = tag;
    }

    public void setReserved(String reserved){
        mReserved = reserved;
    }

    public String getReserved(String reserved){
        return mReserved;
    }

    public byte[] getData(){
        return mBinaryData;
    }

    public void setData(byte[] data){
        if(data != null) {
            mBinaryData = data;
        }
    }

    public void setUniversal(Boolean flag){
        isUniversal = flag;
    }

    public boolean isUniversal(){
        return isUniversal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mReserved);
        dest.writeString(mReplyId);
        dest.writeInt(mTag);
        dest.writeInt(mSerialNumber);
        dest.writeInt(mFlag);
        dest.writeInt(mBinaryData.length);
        dest.writeByteArray(mBinaryData);
        dest.writeInt(isUniversal ? 1 : 0);
        dest.writeInt(mExtraNumber);
    }
}
