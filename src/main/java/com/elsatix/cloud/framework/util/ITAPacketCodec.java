package com.elsatix.cloud.framework.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher for the data frames, for example ("AES", "CBC/PKCS5PADDING"), with the IV
 * set by setIV. encrypt and decrypt return null on failure.
 */
public class ITAPacketCodec {

    private final String mAlgorithm;

    private final String mTransformation;

    private byte[] mIV;

    public ITAPacketCodec(String algorithm, String blockMode) {
        mAlgorithm = algorithm;
        mTransformation = algorithm + "/" + blockMode;
    }

    public void setIV(byte[] iv) {
        mIV = iv;
    }

    public byte[] encrypt(byte[] data, byte[] key) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key);
    }

    public byte[] decrypt(byte[] data, byte[] key) {
        return doFinal(Cipher.DECRYPT_MODE, data, key);
    }

    private byte[] doFinal(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(mTransformation);
            cipher.init(mode, new SecretKeySpec(key, mAlgorithm), new IvParameterSpec(mIV));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException: a null or empty key.
            ITALogger.e("Failed to " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " the data.", e);
            return null;
        }
    }
}
