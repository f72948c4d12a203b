package com.elsatix.cloud.framework.util;

import android.app.ActivityManager;
import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers of the framework: hex identities, MD5, the local address and process checks.
 */
public class ITAUtilities {

    private ITAUtilities() {
    }

    /**
     * Returns the bytes as lower-case hex digits, two a byte, with separator between bytes.
     */
    public static String bytesToHexString(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Returns a copy of length bytes of src from offset.
     */
    public static byte[] copyByteArray(byte[] src, int offset, int length) {
        return Arrays.copyOfRange(src, offset, offset + length);
    }

    /**
     * Returns the MD5 digest of the string's UTF-8 bytes.
     */
    public static byte[] encodeMD5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the identity string of the bytes: their hex digits, so {0, 0} gives "0000".
     */
    public static String transformBytesToIdentity(byte[] bytes) {
        return bytesToHexString(bytes, "");
    }

    /**
     * Returns the bytes of an identity string of hex digits; the inverse of transformBytesToIdentity.
     */
    public static byte[] transformIdentityToBytes(String identity) {
        return DataUtil.hexStringToBytes(identity);
    }

    /**
     * Returns this device's first IPv4 address that is not a loopback one, or null if it has none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            ITALogger.e("Failed to read the network interfaces.", e);
        }
        return null;
    }

    /**
     * Returns true when the phone number is made of digits only.
     */
    public static boolean isPhoneNumberAvailable(String phone) {
        return phone.matches("\\d+");
    }

    /**
     * Returns true when a process named processName is running.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
