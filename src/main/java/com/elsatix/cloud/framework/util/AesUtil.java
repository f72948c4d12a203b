/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS5 padding, using the same key bytes as
 * both the cipher key and the initialization vector. The byte-array encrypt and decrypt hold all
 * the cipher work; the other overloads only convert ByteString or String keys to byte arrays, or
 * join an app part and a device part into one 16-byte key, and then delegate to them.
 * generateAesAppRandom returns 8 random bytes, which together with an 8-byte device part fills
 * that 16-byte key exactly.
 */
package com.elsatix.cloud.framework.util;

import com.google.protobuf.ByteString;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static final String CHARSET = "utf-8";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static final String TAG = AesUtil.class.getSimpleName();


    /**
     * Draws 8 bytes from SecureRandom on each call; nothing is cached between calls.
     */
    public static byte[] generateAesAppRandom() {

        int length = 8;
        byte[] seed = new byte[length];
        Random r = new SecureRandom();
        r.nextBytes(seed);
        return seed;
    }

    /**
     * AES加密模式: CBC，填充方式: PKCS5Padding，密钥同时作为iv向量
     *
     * @param key  密钥
     * @param data 明文数据
     * @return 密文数据
     * @throws IllegalArgumentException if the key cannot be used (for example, not 16 bytes)
     */
    public static byte[] encrypt(byte[] key, byte[] data) {
        // Returns null when key or data is null. Because the key is also passed as the IV and an
        // AES IV must be 16 bytes, cipher.init only accepts 16-byte keys; any other length ends in
        // the IllegalArgumentException below.
        byte[] res = null;
        if (key != null && data != null) {
            try {
                SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                IvParameterSpec iv = new IvParameterSpec(key);
                //"算法/模式/补码方式"
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
                res = cipher.doFinal(data);
                // Logs the whole ciphertext as a hex string through DataUtil.
                ITALogger.i(TAG, byteToStr(res));
            } catch (NoSuchAlgorithmException | NoSuchPaddingException |
                     BadPaddingException | InvalidKeyException | IllegalBlockSizeException |
                     InvalidAlgorithmParameterException e) {
                // Every cipher failure becomes an unchecked IllegalArgumentException, so encrypt
                // never returns null for non-null input.
                throw new IllegalArgumentException(e);
            }
        }
        return res;
    }

    public static ByteString encrypt(byte[] key, ByteString data) {
        return ByteString.copyFrom(encrypt(key, data.toByteArray()));
    }

    public static ByteString encrypt(ByteString key, byte[] data) {
        return ByteString.copyFrom(encrypt(key.toByteArray(), data));
    }

    public static byte[] encrypt(String key, byte[] data) {
        return encrypt(strToByte(key), data);
    }

    /**
     * The two parts are copied back to back into a zero-filled 16-byte key: 8 + 8 bytes fill it, 6
     * + 8 leave the last two bytes zero, and a total above 16 makes System.arraycopy throw
     * IndexOutOfBoundsException.
     */
    public static byte[] encrypt(byte[] aesApp, byte[] aesDevice, byte[] data) {
        byte[] aesKey = new byte[16];
        System.arraycopy(aesApp, 0, aesKey, 0, aesApp.length);
        System.arraycopy(aesDevice, 0, aesKey, aesApp.length, aesDevice.length);
        return encrypt(aesKey, data);
    }

    /**
     * AES解密模式
     *
     * @param key  密钥
     * @param data 密文数据
     * @return 解密之后的明文数据, or null if the data cannot be decrypted with the key
     */
    public static byte[] decrypt(byte[] key, byte[] data) {
        // Unlike encrypt, decrypt returns null both for null arguments and for any cipher failure,
        // for example a wrong key giving bad padding or ciphertext that is not a multiple of 16
        // bytes.
        byte[] res = null;
        if (key != null && data != null) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                //"算法/模式/补码方式"
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(key));
                res = cipher.doFinal(data);
                ITALogger.i(TAG, "decrypted " + res.length + " bytes");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException |
                     IllegalBlockSizeException | InvalidKeyException |
                     InvalidAlgorithmParameterException e) {
                // The failure is only printed, and res stays null for the caller to test.
                e.printStackTrace();
            }
        }
        return res;
    }

    public static ByteString decrypt(byte[] key, ByteString data) {
        byte[] res = decrypt(key, data.toByteArray());
        // Passes a null result on as null rather than wrapping it.
        return res == null ? null : ByteString.copyFrom(res);
    }

    public static byte[] decrypt(ByteString key, ByteString data) {
        return decrypt(key.toByteArray(), data.toByteArray());
    }

    /**
     * Builds the key the same way as the three-argument encrypt, so the same app and device parts
     * must be used on both sides.
     */
    public static byte[] decrypt(byte[] aesApp, byte[] aesDevice, byte[] data) {
        byte[] aesKey = new byte[16];
        System.arraycopy(aesApp, 0, aesKey, 0, aesApp.length);
        System.arraycopy(aesDevice, 0, aesKey, aesApp.length, aesDevice.length);
        return decrypt(aesKey, data);
    }

    /**
     * Encodes the text as UTF-8; on the encoding exception it returns null.
     */
    private static byte[] strToByte(String text) {
        byte[] bytes = null;
        try {
            bytes = text.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private static String byteToStr(byte[] bytes) {
        return DataUtil.byteToHexString(bytes);
    }

    /**
     * Seeds a SHA1PRNG generator with the seed and lets a 128-bit AES KeyGenerator draw from it,
     * returning the raw encoded key bytes.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey sKey = kgen.generateKey();
        return sKey.getEncoded();
    }
}
