package com.elsatix.cloud.framework.protocol;

import android.support.v4.util.ArrayMap;

/**
 * The key data cache for the communication between framework and initument.
 */
public class ITAKeyCache{

    public ITAKeyCache(){
        mIpKeyCache = new ArrayMap<>();
    }

    /**
     * The public key for communication encryption when inituments send the data
     * for the first time.
     */
    private static final byte[] sPublicKey = "ABCDEF0123456789".getBytes();
    private final static String PUBLIC_SECURE_KEY = "ABCDEF0123456789";
    private final static String DEFAULT_IV_STR = "0123456789ABCDEF";
    private static final byte[] sIV = DEFAULT_IV_STR.getBytes();

    /** A cache to store the devices' (ip address)-(key bytes) pair. */
    private final ArrayMap<String, byte[]> mIpKeyCache;


    /**
     * Get the key bytes for a device with its network address.
     * @param ip The ip address of a device.
     * @return The key bytes for the initument.
     */
    public byte[] getKeyWithIp(String ip){
        return mIpKeyCache.get(ip);
    }

    /**
     * Update the key for an initument according to its network address.
     * @param ip The network address of an initument.
     * @param sec The secure key for the initument.
     */
    public void update(String ip, byte[] sec){
        mIpKeyCache.put(ip, sec);
    }

    /**
     * Release key cache for an initument at the ip address.
     * @param ip The network address of the initument.
     */
    public void release(String ip){
        mIpKeyCache.remove(ip);
    }

    /**
     * Clear all key cache.
     */
    public void releaseAll(){
        mIpKeyCache.clear();
    }

    /**
     * Return the public key bytes for encryption between the framework and the inituments.
     * Framework and inituments can only encrypt the UDP packet with the public key if both
     * of them do not distribute the unique encryption key.
     *
     * @return The public key bytes for encryption.
     */
    public byte[] getPublicKey(){
        return sPublicKey;
    }

    /**
     * Return the default IV used to encrypt and decrypt data packet in the UDP
     * communication between the framework and the corresponded inituments.
     * @return The default IV bytes for cipher.
     */
    public byte[] getDefaultIV(){
        return sIV;
    }
}
