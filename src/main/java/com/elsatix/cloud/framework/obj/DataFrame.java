/*
 * Holds one packet as an 8-byte header plus a protobuf ByteString body and turns it into wire
 * bytes. Build it with either constructor, read fields through the getters, then call toByteArray
 * to get the header followed by the body.
 */
package com.elsatix.cloud.framework.obj;

import com.google.protobuf.ByteString;
import com.elsatix.cloud.framework.util.DataUtil;

public class DataFrame {
	public static final byte PACKET_HEAD_COUNT = 8;
	private static final char PACKET_HEAD_MAGIC = 0xFA;
	
	/**
	 * The five-argument constructor leaves this default of 0xFA in place.
	 */
	private int magic = PACKET_HEAD_MAGIC;
	private int version;
	private short length;
	private short cmdId;
	private short seq;
	private ByteString content;
	
	public DataFrame(int magic, int version, short length, short cmdId, short seq, ByteString content) {
		this.magic = magic;
		this.version = version;
		this.length = length;
		this.cmdId = cmdId;
		this.seq = seq;
		this.content = content;
	}
	
	public DataFrame(int version, short length, short cmdId, short seq, ByteString content) {
		this.version = version;
		this.length = length;
		this.cmdId = cmdId;
		this.seq = seq;
		this.content = content;
	}
	
	public int getMagic() {
		return magic;
	}
	
	public int getVersion() {
		return version;
	}
	
	public short getLength() {
		return length;
	}
	
	public short getCmdId() {
		return cmdId;
	}

	public short getSeq() {
		return seq;
	}
	
	public ByteString getContent() {
		return content;
	}
	
	public byte[] toByteArray() {
		byte[] contentBytes = content.toByteArray();
		// The array is the header plus the body, so a 5-byte body gives a 13-byte array; a null
		// content throws NullPointerException on the line above.
		byte[] dst = new byte[PACKET_HEAD_COUNT + contentBytes.length];
		
		// The casts keep only the low 8 bits of magic and version.
		dst[0] = (byte)magic;
		dst[1] = (byte)version;
		// length is written as supplied, not computed from the body size; cmdId and seq follow at
		// offsets 4 and 6.
		DataUtil.putShort(dst, length, 2);
		DataUtil.putShort(dst, cmdId, 4);
		DataUtil.putShort(dst, seq, 6);
		System.arraycopy(contentBytes, 0, dst, PACKET_HEAD_COUNT, contentBytes.length);
		
		return dst;
	}
	
	@Override
	public String toString() {
		return "DataFrame{" +
				" magic=" + magic + 
				", version=" + version +
				", length=" + length +
				", cmdId=" + cmdId +
				", seq=" + seq +
				", content=" + content + "}";
	}
}
