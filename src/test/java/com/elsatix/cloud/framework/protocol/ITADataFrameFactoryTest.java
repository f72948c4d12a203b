/*
 * Tests ITADataFrameFactory for channel "0000". Packing must give a frame with the 0xFA 0xFA head
 * and a big-endian total length, and a body that decrypts with the test's AES key and IV to tag,
 * serial, flag and JSON. Unpacking a plain reply frame must give back its command in the Bundle,
 * and a frame too short to hold a header must be refused. An ITACommandHolder must also survive a
 * Parcel round trip with all its fields.
 */
package com.elsatix.cloud.framework.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame and cipher rules of the cloud channel "0000", as the service packs and unpacks. */
@RunWith(RobolectricTestRunner.class)
public class ITADataFrameFactoryTest {

    private static ITAChannelInfo cloudChannel() {
        ITAChannelInfo channel = new ITAChannelInfo("0000");
        channel.configSecurity(true, true, false);
        return channel;
    }

    @Test
    public void requestIsFramedAndItsBodyEncryptedWithThePublicKey() throws Exception {
        ITAChannelInfo channel = cloudChannel();
        // The first serial is consumed, so the command takes the second one, which the decrypted
        // header must carry as 2.
        channel.sequensor();
        ITACommandHolder cmd = new ITACommandHolder("0000");
        cmd.setTag(0x0104);
        cmd.setSerialNumber(channel.sequensor());
        cmd.setData("{\"user_name\":\"13800000000\"}".getBytes("UTF-8"));

        byte[] frame = new ITADataFrameFactory(new ITAKeyCache()).pack(channel, cmd, "cloudStubAddress");

        assertEquals((byte) 0xfa, frame[0]);
        assertEquals((byte) 0xfa, frame[1]);
        // Bytes 2 and 3 hold the length big-endian and count the whole frame, head included.
        assertEquals(frame.length, ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("ABCDEF0123456789".getBytes(), "AES"),
                new IvParameterSpec("0123456789ABCDEF".getBytes()));
        // Encryption starts at byte 5, after the two head bytes, two length bytes and one more
        // byte; the plaintext is tag, serial and flag (two bytes each), then the JSON.
        ByteBuffer inner = ByteBuffer.wrap(aes.doFinal(Arrays.copyOfRange(frame, 5, frame.length)));
        assertEquals(0x0104, inner.getShort());
        assertEquals(2, inner.getShort());
        inner.getShort(); // command flag, padding
        byte[] json = new byte[inner.remaining()];
        inner.get(json);
        assertEquals("{\"user_name\":\"13800000000\"}", new String(json, "UTF-8"));
    }

    @Test
    public void replyFrameUnpacksToItsCommandAndGarbageIsRefused() throws Exception {
        byte[] json = "{\"result_code\":0}".getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 11 is the 5-byte outer header plus the 6-byte inner header; this reply body is not
        // encrypted.
        int length = 11 + json.length;
        // Inner bytes 0x01 0x04 give tag 0x0104, 0x00 0x07 give serial 7, and 0x00 0x00 give the
        // flag.
        out.write(new byte[]{(byte) 0xfa, (byte) 0xfa, (byte) (length >> 8), (byte) length, 0,
                0x01, 0x04, 0x00, 0x07, 0x00, 0x00});
        out.write(json);
        Bundle inout = new Bundle();
        inout.putByteArray("cmdBytes", out.toByteArray());
        ITADataFrameFactory factory = new ITADataFrameFactory(new ITAKeyCache());

        // unpack returns true and puts the parsed ITACommandHolder under "command" in the same
        // Bundle.
        assertTrue(factory.unpack(inout));
        ITACommandHolder cmd = inout.getParcelable("command");
        assertEquals(0x0104, cmd.getTag());
        assertEquals(7, cmd.getSerialNumber());
        assertEquals("0000", cmd.getId());
        assertArrayEquals(json, cmd.getData());

        Bundle garbage = new Bundle();
        // Three bytes stop inside the length field, so unpack must return false rather than throw.
        garbage.putByteArray("cmdBytes", new byte[]{(byte) 0xfa, (byte) 0xfa, 0});
        assertFalse(factory.unpack(garbage));
    }

    /** A command crosses components in a Bundle, that is as a parcel. */
    @Test
    public void aParcelledCommandKeepsItsFields() {
        ITACommandHolder cmd = new ITACommandHolder("0000");
        // Each field is set to a non-default value, so a field lost in the parcel shows up in the
        // string.
        cmd.setReply("INA");
        cmd.setReserved("extra");
        cmd.setTag(0x0104);
        cmd.setSerialNumber(7);
        cmd.setFlag(2);
        cmd.setData(new byte[] {1, 2, 3});
        cmd.setUniversal(true);
        cmd.setmExtraNumber(5);
        Parcel parcel = Parcel.obtain();
        cmd.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ITACommandHolder copy = ITACommandHolder.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // Tag 0x0104 appears as 260 because the string is built in decimal.
        assertEquals("0000 INA extra 260 7 2 [1, 2, 3] true 5", copy.getId() + " " + copy.getReply() + " "
                + copy.getReserved(null) + " " + copy.getTag() + " " + copy.getSerialNumber() + " " + copy.getFlag()
                + " " + Arrays.toString(copy.getData()) + " " + copy.isUniversal() + " " + copy.getmExtraNumber());
    }
}
