package com.elsatix.cloud.framework.util;

/**
 * Byte helpers for the BLE frames: hex strings and big-endian shorts.
 */
public class DataUtil {

    private DataUtil() {
    }

    /**
     * Returns the bytes as lower-case hex digits with no separator.
     */
    public static String byteToHexString(byte[] bytes) {
        return ITAUtilities.bytesToHexString(bytes, "");
    }

    /**
     * Returns the bytes that the hex string spells, two digits a byte.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Returns the byte as an unsigned value, 0 to 255.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Reads a big-endian short from src at offset.
     */
    public static short getShort(byte[] src, int offset) {
        return (short) (((src[offset] & 0xFF) << 8) | (src[offset + 1] & 0xFF));
    }

    /**
     * Writes value big-endian into dst at offset.
     */
    public static void putShort(byte[] dst, short value, int offset) {
        dst[offset] = (byte) (value >> 8);
        dst[offset + 1] = (byte) value;
    }
}
