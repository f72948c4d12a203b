/*
 * Stand-in for com.elsatix.cloud.espressif.esptouch.EsptouchTask of Espressif's EspTouch Wi-Fi
 * provisioning library (an outside library that no package registry serves here). It does not
 * encode the network into packet lengths as EspTouch does; it sends it in plain UDP datagrams.
 *
 * Request: once a second until an answer, interrupt() or enough results, one datagram to
 * <moln.provision.host>:<moln.provision.port> (system properties, default 255.255.255.255:7001)
 * holding a UTF-8 JSON object (the format EasyLinkAPI sends too):
 *   {"ssid":"<network name>","password":"<password>","bssid":"<AP BSSID, left out when unknown>"}
 * Answer: a device that has taken the network replies to the datagram's source address and port
 * with a UTF-8 JSON object {"bssid":"<the device's BSSID>"}. Each new BSSID is one successful
 * result, whose getInetAddress is the address the answer came from; other datagrams are ignored.
 */
package com.elsatix.cloud.espressif.esptouch;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EsptouchTask implements IEsptouchTask
{
    private static final String TAG = "EsptouchTask";

    private final byte[] mData;
    private volatile boolean mIsCancelled;
    private volatile DatagramSocket mSocket;
    private IEsptouchListener mListener;

    /**
     * @param isSsidHidden not used: the network name is always sent
     */
    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
                        Context context)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("ssid", apSsid);
            json.put("password", apPassword);
            json.put("bssid", apBssid);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        mData = json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void interrupt()
    {
        mIsCancelled = true;
        DatagramSocket socket = mSocket;
        if (socket != null)
        {
            socket.close();
        }
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener)
    {
        mListener = listener;
    }

    @Override
    public boolean isCancelled()
    {
        return mIsCancelled;
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException
    {
        return executeForResults(1).get(0);
    }

    /**
     * Blocks until expectTaskResultCount devices have answered or {@link #interrupt()} is called.
     *
     * @return the successful results, or one unsuccessful result if there is none
     */
    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException
    {
        List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
        Set<String> bssids = new HashSet<String>();
        DatagramSocket socket = null;
        try
        {
            socket = new DatagramSocket();
            mSocket = socket;
            if (mIsCancelled)
            {
                socket.close();
            }
            socket.setBroadcast(true);
            socket.setSoTimeout(1000);
            DatagramPacket request = new DatagramPacket(mData, mData.length,
                    InetAddress.getByName(System.getProperty("moln.provision.host", "255.255.255.255")),
                    Integer.getInteger("moln.provision.port", 7001));
            byte[] buffer = new byte[1024];
            while (!mIsCancelled && results.size() < expectTaskResultCount)
            {
                socket.send(request);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try
                {
                    socket.receive(answer);
                    String bssid = new JSONObject(new String(answer.getData(), 0, answer.getLength(),
                            StandardCharsets.UTF_8)).getString("bssid");
                    if (bssids.add(bssid))
                    {
                        IEsptouchResult result = new Result(true, false, bssid, answer.getAddress());
                        results.add(result);
                        if (mListener != null)
                        {
                            mListener.onEsptouchResultAdded(result);
                        }
                    }
                }
                catch (SocketTimeoutException e)
                {
                    // no answer yet: send again
                }
                catch (JSONException e)
                {
                    Log.w(TAG, "ignoring answer from " + answer.getAddress(), e);
                }
            }
        }
        catch (IOException e)
        {
            if (!mIsCancelled)
            {
                Log.w(TAG, "provisioning failed", e);
            }
        }
        finally
        {
            if (socket != null)
            {
                socket.close();
            }
        }
        if (results.isEmpty())
        {
            results.add(new Result(false, mIsCancelled, null, null));
        }
        return results;
    }

    private static class Result implements IEsptouchResult
    {
        private final boolean mIsSuc;
        private final boolean mIsCancelled;
        private final String mBssid;
        private final InetAddress mInetAddress;

        Result(boolean isSuc, boolean isCancelled, String bssid, InetAddress inetAddress)
        {
            mIsSuc = isSuc;
            mIsCancelled = isCancelled;
            mBssid = bssid;
            mInetAddress = inetAddress;
        }

        @Override
        public boolean isSuc()
        {
            return mIsSuc;
        }

        @Override
        public boolean isCancelled()
        {
            return mIsCancelled;
        }

        @Override
        public String getBssid()
        {
            return mBssid;
        }

        @Override
        public InetAddress getInetAddress()
        {
            return mInetAddress;
        }
    }
}
