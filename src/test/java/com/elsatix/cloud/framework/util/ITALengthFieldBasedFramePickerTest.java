/*
 * Tests ITALengthFieldBasedFramePicker with the same layout the TCP connection uses. Plain pick
 * reads back-to-back frames from one stream. pickAndAutoResync skips stray bytes up to the sync
 * head and throws IOException on a frame whose length field is over the picker's maximum.
 */
package com.elsatix.cloud.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ITALengthFieldBasedFramePickerTest {

    /** The TCP connection's layout: 2 head bytes, a 2-byte length that counts the whole frame. */
    @Test
    public void picksBackToBackFramesFromAStream() throws Exception {
        // With the length field at offset 2 and two bytes wide, the adjustment of -4 turns a
        // length of 7 into 3 data bytes, "abc", while the frame length stays 7.
        ITALengthFieldBasedFramePicker picker =
                new ITALengthFieldBasedFramePicker(ByteOrder.BIG_ENDIAN, 1024, 2, 2, -4);
        // Frame one has length 7 (head, length, "abc"); frame two has length 5 (head, length,
        // "z").
        byte[] stream = {(byte) 0xA5, 0x5A, 0, 7, 'a', 'b', 'c', (byte) 0xA5, 0x5A, 0, 5, 'z'};
        ByteArrayInputStream in = new ByteArrayInputStream(stream);

        // Each pick consumes exactly one frame, leaving the stream at the start of the next.
        picker.pick(in);
        byte[] data = new byte[picker.getDataLength()];
        picker.getData(data, 0);
        assertArrayEquals("abc".getBytes(), data);
        assertEquals(7, picker.getFrameLength());

        picker.pick(in);
        data = new byte[picker.getDataLength()];
        picker.getData(data, 0);
        assertArrayEquals("z".getBytes(), data);
    }

    /** The TCP connection's way: skip to the sync head, then read the frame; a 0xFF byte is data, not the end. */
    @Test
    public void resyncsPastA0xFFByteAndRefusesAFrameLongerThanItsMaximum() throws Exception {
        ITALengthFieldBasedFramePicker picker =
                new ITALengthFieldBasedFramePicker(ByteOrder.BIG_ENDIAN, 16, 2, 2, -4);
        byte[] sync = {(byte) 0xFA, (byte) 0xFA};
        // 0xFF 0x01 precede the first sync head and must be skipped; the second frame declares 30
        // bytes, more than the maximum of 16.
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {(byte) 0xFF, 0x01,
                (byte) 0xFA, (byte) 0xFA, 0, 7, 'a', 'b', 'c', (byte) 0xFA, (byte) 0xFA, 0, 30, 'x'});
        // The socket's input stream is the same in, so the picker reads from one source either
        // way.
        Socket socket = new Socket() {
            @Override public InputStream getInputStream() { return in; }
        };

        picker.pickAndAutoResync(in, sync, socket, false);
        byte[] frame = new byte[picker.getFrameLength()];
        // getFrameBytes returns head and length bytes too, unlike getData, which returns only the
        // data.
        picker.getFrameBytes(frame, 0);
        assertArrayEquals(new byte[] {(byte) 0xFA, (byte) 0xFA, 0, 7, 'a', 'b', 'c'}, frame);

        try {
            picker.pickAndAutoResync(in, sync, socket, false);
            fail("a 30-byte frame was picked by a 16-byte picker");
        } catch (IOException expected) {
        }
    }
}
