package com.elsatix.cloud.framework.protocol;

import android.util.Log;
import android.util.SparseArray;

public class ITAChannelInfo{

    /** Initument status: offline. */
    public static final int NETWORK_TYPE_OFFLINE = 0;
    /** Initument status: under WLAN. */
    public static final int NETWORK_TYPE_WLAN = 1;
    /** Initument status: under internet. */
    public static final int NETWORK_TYPE_INTERNET = 2;

    /**
     * Generate a channel for an initument, which can be used
     * to send/receive the data packet.
     * @param id The identity for an initument.
     */
    public ITAChannelInfo(final String id){
        mId = id;
        mMajorVersion = 1;
        mMinorVersion = 0;
    }

    private String mId;

    public String getId(){
        return mId;
    }

    private int mMajorVersion;
    private int mMinorVersion;

    public boolean updateNetworkType(int type, boolean on){
        boolean changed = false;
        if(isAvailableForNetwork(type) != on){
            mNetworkType = (mNetworkType & ~type) | (!on ? NETWORK_TYPE_OFFLINE : type);
            changed = true;
        }

        return changed;
    }

    /**
     *  Return the boolean value to show whether the channel is actived, which means
     *  the corresponding initument is working under WLAN or internet.
     */
    public boolean isActived(){
        return mNetworkType != NETWORK_TYPE_OFFLINE;
    }

    public boolean isAvailableForNetwork(int type){
        return (mNetworkType & type) != 0;
    }

    private int mNetworkType;

    private String mIpAddress;

    private int mSerialNumber;

    private int mFlag = 0;

    private byte[] mSecureBytes = new byte[1];

    //reserved 1 byte
    private byte[] mPaddingBytes = new byte[1];

    private SparseArray<ITACommandHolder> mCommandCache = new SparseArray<>();

    private SparseArray<Runnable> mTimeCache = new SparseArray<>();

    public void configSecurity(boolean support, boolean encryptData, boolean encryptKey){
        mSecureBytes[0] = (byte)((support? (byte)0x80: 0) | (encryptData? (byte)0x40:0) | (encryptKey?(byte)0x20:0));
    }

    public int getNetworkType(){
        return mNetworkType;
    }

    public void updateIpAddress(String ipAddr){
        mIpAddress = ipAddr;
    }

    public String getIpAddress(){
        return mIpAddress;
    }

    public int getMajorVersion(){
        return mMajorVersion;
    }

    public int getMinorVersion(){
        return mMinorVersion;
    }

    /**
     * Get the next sequence number for the command.
     * @return The sequence number.
     */
    public int sequensor(){
        mSerialNumber++;
        if (mSerialNumber > 0xFFFF)
            mSerialNumber = 1;

        return mSerialNumber;
    }

    /**
     * Get the current sequence number for the command.
     */
    public int getCurrentSequence(){
        return mSerialNumber;
    }

    public int getFlag(){
        return mFlag;
    }

    public boolean isSecurity(){
        byte flag = mSecureBytes[0];
        return (flag & 0x80) != 0 && (flag & 0x40) != 0;
    }

    public boolean usePrivateKey(){
        byte flag = mSecureBytes[0];
        return (flag &0x20) != 0;
    }

    public byte[] getSecurityBytes(){
        return mSecureBytes;
    }

    public byte[] getPaddingBytes() { return mPaddingBytes; }

    /**
     * Keep a copy of the sent command together with its timeout task.
     * @param command The command for a remote device.
     * @param task The extra task needed to be executed when the command is time out.
     */
    public void recordCommand(ITACommandHolder command, Runnable task){
        mCommandCache.put(command.getSerialNumber(), command);
        mTimeCache.put(command.getSerialNumber(), task);
        Log.i("recordCommand", mCommandCache.get(command.getSerialNumber()).getId());
    }

    public ITACommandHolder rememberCommand(int sn){
        ITACommandHolder command = mCommandCache.get(sn);
        if(command == null){
            return null;
        }else{
            return command;
        }
    }

    public Runnable rememberTimeout(int sn){
        Runnable task = mTimeCache.get(sn);
        if(task == null){
            return null;
        }else{
            return task;
        }
    }

    /**
     * Remove the cached command for a given serial number.
     * @param sn The serial number of the command.
     */
    public void forgetCommand(int sn){
        mCommandCache.remove(sn);
        mTimeCache.remove(sn);
    }
}
