/*
 * Implements the UDP flavour of the socket connection. onConnect binds one DatagramSocket to the
 * given local port and ignores the remote address. The receive thread reads datagrams into a
 * 204800-byte packet and drops those sent from this device's own IP. Each send goes through that
 * same socket to the "ipAddress" and "senderPort" of the Bundle.
 */
package com.elsatix.cloud.framework.network;

import android.os.Bundle;

import com.elsatix.cloud.framework.util.ITALogger;
import com.elsatix.cloud.framework.util.ITAUtilities;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class ITAUdpSocketConnection extends ITASocketConnection {


    /**
     * Input socket for receiving message.
     */
    private DatagramSocket mInputSocket;

    /**
     * Local address.
     */
    private String mLocalIPAddress;

    /**
     * Output socket using to send messages.
     */
    private DatagramSocket mOutputSocket;

    /**
     * Receive packet used to receive message on the channel.
     */
    private DatagramPacket mReceivePacket;
    /**
     * Reused for every send; setData and setSocketAddress replace its contents each time.
     */
    private DatagramPacket mSendPacket;

    public ITAUdpSocketConnection(Callback callback, String name) {
        super(callback, name);
    }

    @Override
    protected void onSocketServerInterrupted() {
        // Closing the socket makes a blocked receive throw. mKeepRunning is already false at that
        // point, so the receive loop does not report ERR_IO.
        shutdownInputStream();
    }

    @Override
    protected void onSocketServerStarted() {
        // Datagrams longer than 204800 bytes are cut to the buffer length.
        mReceivePacket = new DatagramPacket(new byte[204800], 204800);
    }

    @Override
    protected void onSocketServerFinished() {
        // The receive thread closes the socket itself, so onDisconnect leaves the input socket
        // alone.
        shutdownInputStream();
        mReceivePacket = null;
    }

    private void shutdownInputStream() {
        if (mInputSocket != null) {
            mInputSocket.close();
            mInputSocket = null;
        }
    }

    @Override
    protected boolean onConnect(String remoteAddress, int port) {
        boolean result = false;
        try {
            mInputSocket = new DatagramSocket(port);
            mSendPacket = new DatagramPacket(new byte[0], 0);
            // Kept for waitForResponse to filter out this device's own datagrams.
            mLocalIPAddress = ITAUtilities.getLocalIpAddress();
            result = true;
        } catch (SocketException e) {
            ITALogger.e("SocketException Failed to create the socket on specific port " + port, e);
            // add 1 to the port number to try otherwise local port.
            result = onConnect(remoteAddress, port + 1);
        } catch (Exception e) {
            ITALogger.e("Exception Failed to create the socket on specific port " + port, e);
        }
        return result;
    }

    @Override
    protected void onDisconnect() {
        if (mOutputSocket != null) {
            mOutputSocket.close();
        }

        mOutputSocket = null;
        mSendPacket = null;
    }

    @Override
    protected Bundle waitForResponse() throws IOException {
        Bundle results = null;
        if (mInputSocket != null) {
            mInputSocket.receive(mReceivePacket);

            // avoid local data.
            if (!mReceivePacket.getAddress().getHostAddress().equals(mLocalIPAddress)) {
                byte[] data = ITAUtilities.copyByteArray(mReceivePacket.getData(),
                        mReceivePacket.getOffset(), mReceivePacket.getLength());
                results = new Bundle();
                results.putByteArray("cmdBytes", data);
                // The sender's address is also the key under which the receive loop refreshes a
                // heartbeat.
                results.putString("ipAddress", mReceivePacket.getAddress().getHostAddress());
            }
        }

        return results;
    }

    @Override
    protected void onDeliverCommand(Bundle bundle) throws IOException {
        byte[] cmd = bundle.getByteArray("cmdBytes");
        String address = bundle.getString("ipAddress");
        // The port defaults to 8888 when the Bundle has no "senderPort".
        int port = bundle.getInt("senderPort", 8888);

        ITALogger.debug("udp send cmd={ " + ITAUtilities.bytesToHexString(cmd, " ")
                + "} to desitination={ " + address + ":" + port
                + "}.");

        if (cmd == null) {
            ITALogger.e("meet an empty command");
        } else {
            mSendPacket.setData(cmd);
            mSendPacket.setSocketAddress(new InetSocketAddress(address, port));

            try {
                // Sending from the bound socket means replies come back to that port. Send errors
                // are only logged and not rethrown, so handleCommandDeliver raises no ERR_IO for
                // them.
                mInputSocket.send(mSendPacket);
            } catch (IOException e) {
                ITALogger.debug("Failed to deliver cmd through UDP: { "
                        + ITAUtilities.bytesToHexString(cmd, " ") + " }", e);
            }
        }
    }

}
