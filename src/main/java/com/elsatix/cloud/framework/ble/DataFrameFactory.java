/*
 * Builds and parses BLE DataFrame objects. pack sets the length field to the payload size plus
 * PACKET_HEAD_COUNT. unpack reads the magic and version bytes, then the length, id and serial as
 * shorts, and keeps the bytes after PACKET_HEAD_COUNT as the payload.
 */
package com.elsatix.cloud.framework.ble;

import com.google.protobuf.ByteString;
import com.elsatix.cloud.framework.obj.DataFrame;
import com.elsatix.cloud.framework.util.DataUtil;

public class DataFrameFactory
{
    // 帧头长度为8字节
    public static DataFrame pack(int id, short serial, ByteString content)
    {
        // shortValue keeps only the low 16 bits, so an integer id of 70000 is stored as 4464.
        return new DataFrame(1, Integer.valueOf(content.size() + DataFrame.PACKET_HEAD_COUNT).shortValue(),
                Integer.valueOf(id).shortValue(),
                serial, content);
    }
    public static DataFrame pack(int id,short serial,byte [] content)
    {
        return new DataFrame(1, Integer.valueOf(content.length + DataFrame.PACKET_HEAD_COUNT).shortValue(), Integer.valueOf(id).shortValue(),
                serial, ByteString.copyFrom(content));
    }

    public static DataFrame unpack(ByteString content)
    {
        int cursor = 0;

        // Empty content makes data[0] below throw ArrayIndexOutOfBoundsException.
        byte [] data = content.toByteArray();

        // 获取Magic
        int magic = DataUtil.byteToInt(data[cursor++]);

        // 获取Version
        int version=DataUtil.byteToInt(data[cursor++]);

        // 获取length
        short length = DataUtil.getShort(data,cursor++);
        // The cursor++ in each read plus this += 1 steps over both bytes of every short, so the
        // cursor moves from 2 to 4 to 6 and ends at 8.
        cursor+=1;
        // 获取id
        short id = DataUtil.getShort(data,cursor++);
        cursor+=1;
        // 获取serial
        short serial = DataUtil.getShort(data,cursor++);
        cursor+=1;
        ByteString payload = content.substring(DataFrame.PACKET_HEAD_COUNT);
        return new DataFrame(magic,version,length,id,serial, payload);
    }
}
