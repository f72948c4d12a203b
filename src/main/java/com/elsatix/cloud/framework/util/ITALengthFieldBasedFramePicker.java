/*
 * Picks one length-prefixed frame out of a byte array or an InputStream and stores it in
 * mFrameBuffer laid out as prefix (which holds the length field), data, then suffix (which may
 * hold a check field). The length field is read in the configured byte order with a width of 1, 2,
 * 3, 4 or 8 bytes, and adding mLengthAdjustment gives the data length. parse, pick and
 * pickAndAutoResync each clear the flag mFrameBufferEnabled, fill mFrameBuffer while holding its
 * lock, and set the flag only if decoding finished. The getters copy one section out through
 * getSpecificField and throw IllegalStateException until a decode has succeeded. mBuffer is
 * scratch space for stream reads and the sync search.
 */
package com.elsatix.cloud.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ITALengthFieldBasedFramePicker {

    /**
     * Holds the single decoded frame; its limit marks the end of the frame and it doubles as the
     * lock for decoding.
     */
    private final ByteBuffer mFrameBuffer;
    private final ByteOrder mByteOrder;
    private final int mMaxFrameLength;
    private final int mLengthFieldOffset;
    private final int mLengthFieldLength;
    private final int mLengthAdjustment;
    private final int mLengthFieldEndOffset;
    private final int mPrefixLength;
    private final int mSuffixLength;
    private final int mCheckFieldOffset;
    private final int mCheckFieldLength;
    /**
     * Scratch array of maxFrameLength bytes, reused for every stream read and for the sync search.
     */
    private byte[] mBuffer;
    /**
     * Total frame size, prefixLength + dataLength + suffixLength, after a successful decode.
     */
    private long mFrameLength;
    private int mDataLength;
    /**
     * True only between a finished decode and the start of the next one; the getters check it.
     */
    private boolean mFrameBufferEnabled;

    public ITALengthFieldBasedFramePicker(ByteOrder byteOrder,
                                          int maxFrameLength,
                                          int lengthFieldOffset,
                                          int lengthFieldLength,
                                          int lengthAdjustment) {
        // Ends the prefix right after the length field and uses no suffix or check field.
        this(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
                lengthFieldOffset + lengthFieldLength, 0, 0, 0);
    }

    public ITALengthFieldBasedFramePicker(ByteOrder byteOrder,
                                          int maxFrameLength,
                                          int lengthFieldOffset,
                                          int lengthFieldLength,
                                          int lengthAdjustment,
                                          int prefixLength) {
        // Lets extra header bytes follow the length field up to prefixLength; no suffix.
        this(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
                prefixLength, 0, 0, 0);
    }

    public ITALengthFieldBasedFramePicker(ByteOrder byteOrder,
                                          int maxFrameLength,
                                          int lengthFieldOffset,
                                          int lengthFieldLength,
                                          int lengthAdjustment,
                                          int suffixLength,
                                          int checkFieldLength) {
        // Ends the prefix right after the length field and places the check field at the very
        // start of the suffix.
        this(byteOrder, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
                lengthFieldOffset + lengthFieldLength, suffixLength, 0, checkFieldLength);
    }

    public ITALengthFieldBasedFramePicker(ByteOrder byteOrder,
                                          int maxFrameLength,
                                          int lengthFieldOffset,
                                          int lengthFieldLength,
                                          int lengthAdjustment,
                                          int prefixLength,
                                          int suffixLength,
                                          int checkFieldOffset,
                                          int checkFieldLength) {
        if (byteOrder == null) {
            throw new NullPointerException("byteOrder");
        }

        if (maxFrameLength <= 0) {
            throw new IllegalArgumentException("maxFrameLength must be a positive integer: " + maxFrameLength);
        }

        if (lengthFieldOffset < 0) {
            throw new IllegalArgumentException("lengthFieldOffset must be a non-negative integer: " + lengthFieldOffset);
        }

        if (prefixLength < 0) {
            throw new IllegalArgumentException("prefixLength must be a non-negative integer: " + prefixLength);
        }

        if (suffixLength < 0) {
            throw new IllegalArgumentException("suffixLength must be a non-negative integer: " + suffixLength);
        }

        if (checkFieldOffset < 0) {
            throw new IllegalArgumentException("checkFieldOffset must be a non-negative integer: " + checkFieldOffset);
        }

        if (checkFieldLength < 0) {
            throw new IllegalArgumentException("checkFieldLength must be a non-negative integer: " + checkFieldLength);
        }

        // Requires lengthFieldOffset + lengthFieldLength <= prefixLength; for example offset 2 and
        // width 2 with prefix 3 fail because 2 > 3 - 2. lengthFieldLength itself is not checked
        // here, and a width other than 1, 2, 3, 4 or 8 is only rejected at the first decode.
        if (lengthFieldOffset > prefixLength - lengthFieldLength) {
            throw new IllegalArgumentException(
                    "prefixLength (" + prefixLength + ") " +
                            "must be equal to or greater than lengthFieldOffset (" +
                            lengthFieldOffset + ") + lengthFieldLength (" + lengthFieldLength + ").");
        }
        // Same rule for the check field, which must lie inside the suffix.
        if (checkFieldOffset > suffixLength - checkFieldLength) {
            throw new IllegalArgumentException(
                    "suffixLength (" + suffixLength + ") " +
                            "must be equal to or greater than checkFieldOffset (" +
                            checkFieldOffset + ") + checkFieldLength (" + checkFieldLength + ").");
        }

        // A frame with zero data bytes must still fit, so maxFrameLength >= prefixLength +
        // suffixLength.
        if (maxFrameLength < prefixLength + suffixLength) {
            throw new IllegalArgumentException(
                    "maxFrameLength (" + maxFrameLength + ") " +
                            "must be equal to or greater than " +
                            "prefixLength (" + prefixLength + ") + " +
                            "suffixLength (" + suffixLength + ").");
        }

        mByteOrder = byteOrder;
        mMaxFrameLength = maxFrameLength;
        mLengthFieldOffset = lengthFieldOffset;
        mLengthFieldLength = lengthFieldLength;
        mLengthAdjustment = lengthAdjustment;
        mLengthFieldEndOffset = lengthFieldOffset + lengthFieldLength;
        mPrefixLength = prefixLength;
        mSuffixLength = suffixLength;
        mCheckFieldOffset = checkFieldOffset;
        mCheckFieldLength = checkFieldLength;
        mBuffer = new byte[mMaxFrameLength];
        mFrameBuffer = ByteBuffer.allocate(mMaxFrameLength);
        mFrameBuffer.order(mByteOrder);
    }

    public void parse(byte[] data) {
        parse(data, 0, data.length);
    }

    /**
     * Decodes a frame that is already in memory; frameSize is the number of bytes copied from data
     * starting at offset.
     */
    public void parse(byte[] data, int offset, int frameSize) {
        //加入检查
        if (frameSize > mMaxFrameLength) {
            throw new IllegalArgumentException("The frame is too long. frameLength=" + frameSize + ", maxLength=" + mMaxFrameLength);
        }
        synchronized (mFrameBuffer) {
            mFrameBufferEnabled = false;
            mFrameBuffer.clear();
            // Copies the caller's bytes so later getters do not depend on the source array.
            mFrameBuffer.put(data, offset, frameSize);
            mFrameBuffer.rewind();
            mFrameBuffer.position(mLengthFieldOffset);
            // Reads the length field at lengthFieldOffset. Example: prefix 4 with a 2-byte
            // big-endian length 00 10 at offset 2, adjustment 0 and suffix 2 gives data length 16
            // and frame length 22.
            long realFrameLength = getUnadjustedFrameLength(mFrameBuffer);
            mDataLength = (int) realFrameLength + mLengthAdjustment;

            mFrameLength = mPrefixLength + mDataLength + mSuffixLength;
            // Setting the limit stops getters from reading past the frame. If the computed length
            // is negative or exceeds maxFrameLength, ByteBuffer.limit throws
            // IllegalArgumentException and the flag stays false.
            mFrameBuffer.limit((int) mFrameLength);  //实际的数据范围是 0 ~ limit
            //mFrameBuffer:  prefix,data,['checkOffset',checkLength],suffix
            mFrameBufferEnabled = true;
        }
    }

    /**
     * Expects the stream to be positioned at the first byte of a frame, so no bytes are in the
     * buffer yet.
     */
    public void pick(InputStream is) throws IOException {
        synchronized (mFrameBuffer) {
            mFrameBufferEnabled = false;
            mFrameBuffer.clear();
            decodeWithDirtyBufferLocked(is, 0);
            mFrameBufferEnabled = true;
        }
    }

    /**
     * Reads from the stream until bytesToSync appears, then decodes the frame that starts with
     * that pattern. isStop is read only as passed in, so true skips both the search and the decode
     * and leaves the picker undecoded.
     */
    public void pickAndAutoResync(InputStream is, byte[] bytesToSync, Socket socket, boolean isStop)
            throws IOException, NullPointerException {
        //從 頭頂開始
        //1.遍歷字節
        //2.一直查詢到sync相等的字節
        //3.如果找到則從字實際部分開始記錄
        //4.如果找不到則將遍歷到的字節從buffer頭部開始覆寫
        synchronized (mFrameBuffer) {
            mFrameBufferEnabled = false;
            mFrameBuffer.clear();
            int idx = -1;//buffer中最後寫入的位置
            int index = 0;//指向sync
            int offset = 0;//buffer中當前比較的位置
            int offsetLimit = mBuffer.length - bytesToSync.length;//buffer指針最大上限
            // Leaving this loop for any reason other than isStop, including end of stream, an
            // interrupt or a shutdown input, still goes on to the decode below.
            while (!isStop && socket.getInputStream() != null && !Thread.currentThread().isInterrupted() && !socket.isInputShutdown()) {
                // A new byte is read only when the comparison position has moved past the last
                // stored byte; after a backtrack, bytes already in mBuffer are compared again.
                if (offset > idx) {
                    int read = is.read(); //is.read() == -1 at end of stream, else 0 ~ 255
                    if (read == -1) {
                        break;
                    }
                    mBuffer[++idx] = (byte) read;
                }
                if (mBuffer[offset] == bytesToSync[index]) {
                    index++;
                    if (index >= bytesToSync.length) {
                        break;
                    }
                    offset++;
                } else {
                    // Restarts the comparison one byte after where the partial match began.
                    // Example with pattern A B and stream A A B: offset 0 matches, offset 1 fails,
                    // so offset becomes 1 - 1 + 1 = 1 and index 0; offset 1 then matches A, the
                    // next read B at offset 2 completes the pattern.
                    offset = offset - index + 1;
                    index = 0;
                    // Once the stored bytes reach the point where a full pattern might no longer
                    // fit, the scanned bytes are discarded and storing starts again at mBuffer[0].
                    if (idx >= offsetLimit) {
                        idx = -1;
                        offset = 0;
                    }
                }
            }
            if (!isStop) {
                // The matched pattern becomes bytes 0 to n-1 of the frame, so
                // decodeWithDirtyBufferLocked reads only lengthFieldOffset - n more bytes before
                // the length field.
                mFrameBuffer.put(bytesToSync);
                decodeWithDirtyBufferLocked(is, bytesToSync.length);
                mFrameBufferEnabled = true;
            }
        }
    }

    /**
     * prefixLength here is the number of frame bytes already put into mFrameBuffer, not
     * mPrefixLength. When it is lengthFieldOffset or more, fill reads nothing.
     */
    private void decodeWithDirtyBufferLocked(InputStream is, int prefixLength) throws IOException {
        //out put
        //mFrameBuffer对应的position  0 ~ limit(mMaxFrameLength)
        //mBuffer 对应的position  0 ~ 0 + mLengthFieldOffset
        int readLength = fill(is, mBuffer, 0, mLengthFieldOffset - prefixLength);
        mFrameBuffer.put(mBuffer, 0, readLength);
        decodeAfterSync(is, mBuffer);
    }

    /**
     * 此时长度域之前的数据已写入，接着读取长度域及之后的数据。
     */
    private void decodeAfterSync(InputStream is, byte[] buffer) throws IOException {
        //out put
        //mFrameBuffer对应的position  0 ~ limit(mMaxFrameLength)
        //先读取长度域，实际数据长度
        int readLength = fill(is, buffer, 0, mLengthFieldLength);

        // Mark and reset bring the position back to the start of the length field, so
        // getUnadjustedFrameLength reads the bytes just written and leaves the position after
        // them.
        mFrameBuffer.mark();//mark为position的位置
        //记录 mLengthFieldLength读到的数据
        mFrameBuffer.put(buffer, 0, readLength);
        mFrameBuffer.reset();//重新到回到position的位置

        long frameLength = getUnadjustedFrameLength(mFrameBuffer);

        mDataLength = (int) frameLength + mLengthAdjustment;
        // Data must fit in the space left by prefix and suffix. For example maxFrameLength 64,
        // prefix 4 and suffix 2 allow at most 58 data bytes.
        if (mDataLength > mMaxFrameLength - mPrefixLength - mSuffixLength) {
            ITALogger.e("too long frame data with length=" + frameLength);
            //The frame is refused: the picker stays undecoded and the caller gets the IOException.
            mFrameLength = mLengthFieldOffset + mLengthFieldLength;
            throw new IOException("too long frame data with length=" + frameLength);
        } else {
            //read prefix rest
            int len = mPrefixLength - mLengthFieldEndOffset;
            // Each section is read into buffer from index 0 and appended straight away, so the
            // scratch array only ever has to hold one section.
            readLength = fill(is, buffer, 0, len);
            //[mLengthFieldOffset,mLengthFieldOffset + len) 将长度域之后的prefix全部写入
            mFrameBuffer.put(buffer, 0, readLength);
            len = mDataLength;
            readLength = fill(is, buffer, 0, len);
            //[prefixLength,prefixLength + len)将数据域写入
            mFrameBuffer.put(buffer, 0, readLength);
            len = mSuffixLength;
            readLength = fill(is, buffer, 0, len);
            //最后将suffix写入
            mFrameBuffer.put(buffer, 0, readLength);

            // flip sets the limit to the bytes written, which equals mFrameLength, and moves the
            // position back to 0.
            mFrameBuffer.flip();
            mFrameLength = mPrefixLength + mDataLength + mSuffixLength;
        }
    }

    /**
     * 从读取内容中进行填充，直到填充到 length
     */
    private int fill(InputStream is, byte[] buffer, int startIdx, int maxLength) throws IOException {
        // Returns only after exactly maxLength bytes have been read, or 0 when maxLength is zero
        // or negative.
        int realCount = 0;
        while (realCount < maxLength) {
            //io读取的位置，在buffer的偏移和目标读取位置对应
            int count = is.read(buffer, startIdx + realCount, maxLength - realCount);
            if (count < 0) {
                // End of stream before the section is complete fails the whole decode.
                throw new IOException("End of stream");
            }
            //累计读取的值
            realCount += count;
        }
        return realCount;
    }

    /**
     * Reads the field at the buffer's current position and advances past it; values are unsigned
     * except the 8-byte case, which is a signed long, and callers cast the result to int.
     */
    private long getUnadjustedFrameLength(ByteBuffer buffer) {
        long frameLength;
        switch (mLengthFieldLength) {
            case 1:
                frameLength = buffer.get() & 0xFF;
                break;
            case 2:
                frameLength = buffer.getShort() & 0xFFFF;
                break;
            case 3:
                if (mByteOrder == ByteOrder.BIG_ENDIAN) {
                    // Big-endian 01 02 03 gives 0x01 << 16 | 0x0203 = 66051.
                    frameLength = (buffer.get() & 0xFF) << 16 | buffer.getShort() & 0xFFFF;
                } else {
                    // Little-endian 03 02 01: the short 03 02 reads as 0x0203 and the following
                    // byte 01 is the high byte, again 66051.
                    frameLength = buffer.getShort() & 0xFFFF | (buffer.get() & 0xFF) << 16;
                }
                break;
            case 4:
                frameLength = buffer.getInt() & 0xFFFFFFFFL;
                break;
            case 8:
                frameLength = buffer.getLong();
                break;
            default:
                throw new IllegalArgumentException(
                        "unsupported lengthFieldLength: " + mLengthFieldLength + " (expected: 1, 2, 3, 4, or 8)");
        }

        return frameLength;
    }

    /**
     * Copies len frame bytes starting at startIdx into data at offset. A section that runs past
     * the frame limit makes ByteBuffer.get throw BufferUnderflowException.
     */
    private void getSpecificField(byte[] data, int offset, int startIdx, int len) {
        if (!mFrameBufferEnabled) {
            throw new IllegalStateException("Decoder has not decoded successfully yet");
        }
        if (len + offset > data.length) {
            throw new IllegalArgumentException("There is no enough remaining capacity for requirement, require=" + len);
        }
        // Each getter starts from an absolute index, so the position left by the previous read
        // does not matter.
        mFrameBuffer.rewind();
        mFrameBuffer.position(startIdx);
        mFrameBuffer.get(data, offset, len);
    }

    public int getFrameLength() {
        // After a refused frame this holds the end offset of the length field, not a frame size.
        return (int) mFrameLength;
    }

    /**
     * Each getter returns the number of bytes it copied, so the caller can advance its own offset.
     */
    public int getHeadBytesBeforeLength(byte[] data, int offset) {
        int len = mLengthFieldOffset;
        getSpecificField(data, offset, 0, len);
        return len;
    }

    public int getHeadBytesAfterLength(byte[] data, int offset) {
        int startIdx = mLengthFieldEndOffset;
        int len = mPrefixLength - mLengthFieldEndOffset;
            /*FrameBuffer:
            *   prefix bytes
            *    	[0~mLengthFieldOffset) ↓
            *   	length field[mLengthFieldOffset,mLengthFieldOffset + mLengthFieldLength)
            *   	[mLengthFieldOffset + mLengthFieldLength,mPrefixLength) ----> need
            *    	data[mPrefixLength,mPrefixLength + mDataLength)
            *   suffix bytes
            *   	[mPrefixLength + mDataLength,mPrefixLength + mDataLength + mSuffixLength)
            * */
        getSpecificField(data, offset, startIdx, len);
        return len;
    }

    public int getDataLength() {
        return mDataLength;
    }

    public int getData(byte[] data, int offset) {
        int startIdx = mPrefixLength;
        int len = mDataLength;
        getSpecificField(data, offset, startIdx, len);
        return len;
    }

    public int getCheckBytes(byte[] data, int offset) {
        // The check field sits mCheckFieldOffset bytes into the suffix.
        int startIdx = mPrefixLength + mDataLength + mCheckFieldOffset;
        int len = mCheckFieldLength;
        getSpecificField(data, offset, startIdx, len);
        return len;
    }

    /**
     * The bytes before the check, the check field and the bytes after it together make up the
     * whole suffix.
     */
    public int getSuffixBytesBeforeCheck(byte[] data, int offset) {
        int startIdx = mPrefixLength + mDataLength;
        int len = mCheckFieldOffset;
        getSpecificField(data, offset, startIdx, len);
        return len;
    }

    public int getSuffixBytesAfterCheck(byte[] data, int offset) {
        int startIdx = mPrefixLength + mDataLength + mCheckFieldOffset + mCheckFieldLength;
        int len = mSuffixLength - mCheckFieldOffset - mCheckFieldLength;
        getSpecificField(data, offset, startIdx, len);
        return len;
    }

    public int getPrefixBytes(byte[] data, int offset) {
        int len = mPrefixLength;
        getSpecificField(data, offset, 0, len);
        return len;
    }

    public int getSuffixBytes(byte[] data, int offset) {
        int startIdx = mPrefixLength + mDataLength;
        int len = mSuffixLength;
        getSpecificField(data, offset, startIdx, len);
        return len;
    }

    public int getFrameBytes(byte[] data, int offset) {
        getSpecificField(data, offset, 0, (int) mFrameLength);
        return (int) mFrameLength;
    }
}
