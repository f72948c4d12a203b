package com.elsatix.cloud.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import org.junit.Test;

public class ITALengthFieldBasedFramePickerTest {

    /** The TCP connection's layout: 2 head bytes, a 2-byte length that counts the whole frame. */
    @Test
    public void picksBackToBackFramesFromAStream() throws Exception {
        ITALengthFieldBasedFramePicker picker =
                new ITALengthFieldBasedFramePicker(ByteOrder.BIG_ENDIAN, 1024, 2, 2, -4);
        byte[] stream = {(byte) 0xA5, 0x5A, 0, 7, 'a', 'b', 'c', (byte) 0xA5, 0x5A, 0, 5, 'z'};
        ByteArrayInputStream in = new ByteArrayInputStream(stream);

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
}
