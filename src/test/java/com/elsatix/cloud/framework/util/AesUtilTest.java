package com.elsatix.cloud.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {

    /** The BLE session cipher: a round trip logs no plaintext, and failures are told, not crashed on or passed as data. */
    @Test
    public void roundTripsAndReportsUnreadablePacketsAndUnusableKeys() {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] secret = "session key 4242".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = AesUtil.encrypt(key, secret);
        assertArrayEquals(secret, AesUtil.decrypt(key, sealed));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AesUtil.TAG)) {
            assertFalse(item.msg, item.msg.contains(DataUtil.byteToHexString(secret)));
        }
        // a packet sealed with another key fails its padding: null, as the byte[] overload gives
        assertNull(AesUtil.decrypt("fedcba9876543210".getBytes(StandardCharsets.UTF_8), ByteString.copyFrom(sealed)));
        try {
            AesUtil.encrypt("a short key", secret);
            fail("a key of 11 bytes gave cipher text");
        } catch (IllegalArgumentException expected) {
        }
    }
}
