/*
 * Stand-in for com.elsatix.cloud.easylink.EasyLinkAPI of MXCHIP's EasyLink Wi-Fi provisioning
 * library (an outside vendor library that no package registry serves). It does not encode the
 * network into packet lengths as EasyLink does; it sends it in plain UDP datagrams instead.
 *
 * From startEasyLink until stopEasyLink, a daemon thread sends once a second, to
 * <moln.provision.host>:<moln.provision.port> (system properties, default 255.255.255.255:7001),
 * one datagram holding a UTF-8 JSON object:
 *   {"ssid":"<network name>","password":"<password>","extra":"<4th argument, left out when null>"}
 * EsptouchTask sends the same format to the same place. Nothing is read back: the SDK finds the
 * device afterwards with its own UDP search.
 */
package com.elsatix.cloud.easylink;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class EasyLinkAPI {
    private static final String TAG = "EasyLinkAPI";

    private Thread mSender;

    public EasyLinkAPI(Context context) {
    }

    /** Starts sending the network; returns at once. A running send is stopped first. */
    public synchronized void startEasyLink(Context context, String ssid, String password, String extra) {
        stopEasyLink();
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", ssid);
            json.put("password", password);
            json.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        final byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        Log.i(TAG, "start sending ssid " + ssid);
        mSender = new Thread("easylink") {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    DatagramPacket packet = new DatagramPacket(data, data.length,
                            InetAddress.getByName(System.getProperty("moln.provision.host", "255.255.255.255")),
                            Integer.getInteger("moln.provision.port", 7001));
                    while (!isInterrupted()) {
                        socket.send(packet);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    // stopped
                } catch (IOException e) {
                    Log.w(TAG, "send failed", e);
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        };
        mSender.setDaemon(true);
        mSender.start();
    }

    /** Stops sending; safe to call when nothing is sent. */
    public synchronized void stopEasyLink() {
        if (mSender != null) {
            mSender.interrupt();
            mSender = null;
        }
    }
}
