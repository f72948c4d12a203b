/*
 * Holds per-device channel state keyed by a MAC string: a short sequence counter, an
 * authentication method, a device key, two AES byte arrays and a cache of sent DataFrames.
 * isEncrypt reports true only after the auth method is set to 1 and both AES arrays are set.
 */
package com.elsatix.cloud.framework.protocol;

import android.util.Log;
import android.util.SparseArray;

import com.google.protobuf.ByteString;
import com.elsatix.cloud.framework.obj.DataFrame;

public class ITABLEChannelInfo {

    private String deviceMac;
    //序列号
    private short mSerialNumber;
    //是否加密
    private boolean hasEncrypt;

    /**
     * Defaults to 2, so isEncrypt stays false until setmAuthMethod(1) is called.
     */
    private int mAuthMethod = 2;

    private ByteString mDeviceKey;

    private byte[] mAesApp;

    private byte[] mAesDevice;

    /**
     * Keyed by each frame's getSeq(); recording a second frame with the same sequence replaces the
     * first.
     */
    private SparseArray<DataFrame> mCommandCache;

    public ITABLEChannelInfo(String deviceMac) {
        mCommandCache = new SparseArray<>();
        this.deviceMac = deviceMac;
    }

    /**
     * Pre-increments the stored counter, so a fresh channel's first call returns 1;
     * setmSerialNumber changes where counting resumes.
     */
    public short sequensor(){
        mSerialNumber++;
        if (mSerialNumber > 0xFFFF)
            mSerialNumber = 1;

        return mSerialNumber;
    }

    public short getCurrentSequence(){
        return mSerialNumber;
    }

    public void setmSerialNumber(short serialNumber) {
        this.mSerialNumber = serialNumber;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void configSecurity(boolean support, byte[] key, boolean privateKey) {
    }

    public int getmAuthMethod() {
        return mAuthMethod;
    }

    public void setmAuthMethod(int authMethod) {
        this.mAuthMethod = authMethod;
    }

    public boolean isEncrypt(){
        // All three conditions are needed, so one AES array alone still yields false.
        return mAuthMethod == 1 && mAesApp != null && mAesDevice != null;
    }

    public ByteString getmDeviceKey() {
        return mDeviceKey;
    }

    public void setmDeviceKey(ByteString deviceKey) {
        this.mDeviceKey = deviceKey;
    }

    public byte[] getmAesApp() {
        return mAesApp;
    }

    public void setmAesApp(byte[] aesApp) {
        this.mAesApp = aesApp;
    }

    public byte[] getmAesDevice() {
        return mAesDevice;
    }

    public void setmAesDevice(byte[] aesDevice) {
        this.mAesDevice = aesDevice;
    }

    public void recordCommand(DataFrame command){
        mCommandCache.put(command.getSeq(), command);
        // Reads the entry back from the cache just stored, logging its content under the
        // recordCommand tag.
        Log.i("recordCommand", mCommandCache.get(command.getSeq()).getContent().toString());
    }
}
