package com.elsatix.cloud.framework.protocol;

import android.os.Bundle;

import com.elsatix.cloud.framework.config.ITAParameters;
import com.elsatix.cloud.framework.util.ITALogger;
import com.elsatix.cloud.framework.util.ITAPacketCodec;
import com.elsatix.cloud.framework.util.ITAUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The factory packing commands into data frames and restoring commands from them.
 */
public class ITADataFrameFactory{
    private ITAKeyCache mKeyCache;
    private ITAPacketCodec mCodec;
    private ByteArrayOutputStream mByteBuffer;

    /**
     * Generate a frame to store the data for communication.
     */
    public ITADataFrameFactory(final ITAKeyCache cache){
        mKeyCache = cache;
        mCodec = new ITAPacketCodec("AES", "CBC/PKCS5PADDING");
        mCodec.setIV(mKeyCache.getDefaultIV());
        mByteBuffer = new ByteArrayOutputStream();
    }

    /**
     * Return a byte array representing the command.
     * @param channel The ITAChannelInfo data.
     * @param command The command object needed to be encoded.
     * @return A byte array representing the commander holder object.
     */
    public byte[] pack(ITAChannelInfo channel, ITACommandHolder command){
        return pack(channel, command, channel.getIpAddress());
    }

    /**
     * Return a byte array representing the command.
     * @param channel The ITAChannelInfo data.
     * @param command The command object needed to be encoded.
     * @param ipAddr The IP address used to pick the private encryption key.
     * @return A byte array representing the commander holder object.
     */
    public byte[] pack(ITAChannelInfo channel, ITACommandHolder command, String ipAddr){
        synchronized (mByteBuffer) {
            mByteBuffer.reset();
            if(channel.getCurrentSequence() == 0){
                command.setSerialNumber(channel.sequensor());
            }

            ByteArrayOutputStream bbuf = mByteBuffer;
            ITALogger.debug("comand to send with tag=" + Integer.toHexString(command.getTag()) + ", data="
                    + new String(command.getData()));
            try {
                bbuf.write(command.getTag() >> 8);
                bbuf.write(command.getTag());
                bbuf.write(command.getSerialNumber()>>8);
                bbuf.write(command.getSerialNumber());
            bbuf.write(command.getFlag());
                bbuf.write(channel.getPaddingBytes());
            bbuf.write(command.getData());

                byte[] packet = bbuf.toByteArray();

                int length = packet.length;
                byte[] result = null;

                if(channel.isSecurity()){
                    byte[] key = channel.usePrivateKey()
                            ? mKeyCache.getKeyWithIp(ipAddr)
                            : mKeyCache.getPublicKey();
                    result = encryptDataFrame(packet, key);
                }else{
                    result = packet;
                }

                if(result == null){
                    // Error occurred in the pack.
                    ITALogger.e("encrypt data error.");
                    throw new IOException();
                }

                bbuf.reset();
                bbuf.write(ITAParameters.SYNC_HEAD);
                // Payload length plus 5 header bytes
                length = result.length + 5;
                bbuf.write(length >> 8);
                bbuf.write(length);
                bbuf.write(channel.getFlag());

                bbuf.write(result);

                return bbuf.toByteArray();
            } catch (IOException e) {
                ITALogger.e("Fail to generate a data frame.", e);
                return null;
            }
        }
    }

    /**
     * Encrypt the send binary bytes with the given key.
     * @param data A byte array stores the binary data.
     * @param key The key bytes applied to encrypt the packet based on the current key cache.
     * @return The encrypted bytes.
     */
    private byte[] encryptDataFrame(byte[] data, byte[] key){
        return mCodec.encrypt(data, key);
    }

    /**
     * Parse the command bytes stored in the bundle into a command holder, which is put
     * back into the bundle.
     *
     * @param inout The bundle object carrying the command bytes in and the command out.
     * @return True if the data packet was parsed.
     */
    public boolean unpack(final Bundle inout){
        boolean success;
        try {
            byte[] cmdBytes = inout.getByteArray("cmdBytes");
            inout.getString("ipAddress");
            ByteBuffer cmdBuf = ByteBuffer.wrap(cmdBytes);
            ITALogger.debug("Decrypted data={"
                    +ITAUtilities.bytesToHexString(cmdBytes, " ")+"}, length=" + cmdBytes.length);
            getProtocolVersion(cmdBuf);
                    ITACommandHolder holder = restoreCommandHolder(cmdBuf);
                    inout.putParcelable("command", holder);
                    inout.remove("cmdBytes");
                    success = true;
        } catch (Exception e) {
            ITALogger.w("Illegal data packet");
            success = false;
        }

        return success;
    }

    /**
     * Skip the UDP data packet length, flag and IHM flag bytes.
     * @param cmdBuf The ByteBuffer instance stores command data.
     * @throws IllegalArgumentException
     */
    private void skipHeaderBytes(ByteBuffer cmdBuf) throws IllegalArgumentException{
        cmdBuf.position(cmdBuf.position() + 4);
    }

    /**
     * Return the protocol version number of the data packet, which is stored as a 2-bytes
     * short integer.
     * @param cmdBuf The ByteBuffer instance stores command data.
     * @return The protocol version number.
     */
    private int getProtocolVersion(ByteBuffer cmdBuf){
        return cmdBuf.getShort();
    }

    /**
     * Test whether the UDP data frame is encrypted.
     * @param flag The security flag of the data frame.
     * @return True for encrypted data frame.
     */
    private boolean testFrameEncrypted(int flag){
        return (flag & ~0x7f) != 0 && (flag & 0x40) !=0;
    }

    /**
     * Return the byte array stored the encrypted key data.
     * @param flag The security flag of the data frame.
     * @param ip The ip address of the device.
     * @return The private key for the ip address, or the public key.
     */
    private byte[] pickSecureKey(int flag, String ip){
        return (flag & 0x20) != 0 ? mKeyCache.getKeyWithIp(ip) : mKeyCache.getPublicKey();
    }

    /**
     * Return the decrypted ByteBuffer instance carrying the command data. The original
     * data is encrypted by the secured key.
     * @param cmdBuf The ByteBuffer carrying the original command bytes.
     * @param key The secured key.
     * @return A ByteBuffer instance with decrypted and readable command data.
     */
    private ByteBuffer decryptFrameToBuffer(ByteBuffer cmdBuf, byte[] key){
        byte[] data = new byte[cmdBuf.remaining()];
        cmdBuf.get(data);
        byte[] decodeBytes = mCodec.decrypt(data, key);
        return ByteBuffer.wrap(decodeBytes);
    }

    /**
     * Return a command holder for the data packet.
     * @param cmdBuf The ByteBuffer object stored the command data.
     * @return A command holder for the received data packet.
     */
    private ITACommandHolder restoreCommandHolder(ByteBuffer cmdBuf){
        byte[] idBytes = new byte[2];
        int len = (int)cmdBuf.getShort() & 0xFFFF;

        int flag = (int)cmdBuf.get() & 0xFF;

        int tag = (int)cmdBuf.getShort() & 0xFFFF;
        int sn = (int)cmdBuf.getShort() & 0xFFFF;
        cmdBuf.get(idBytes);

        ITACommandHolder holder = new ITACommandHolder(ITAUtilities.transformBytesToIdentity(idBytes));
        holder.setSerialNumber(sn);
        holder.setFlag(flag);
        holder.setTag(tag);

        byte[] bytes = new byte[cmdBuf.remaining()];
        cmdBuf.get(bytes);
        holder.setData(bytes);

        return holder;
    }

}
