/*
 * Stand-in (not the real device) for the MOLN hub on the local network, which can't be had here. It
 * listens on one UDP port of 127.0.0.1 for what the SDK sends to devices:
 * - the device search (ITACloudLocalService, to <moln.device.host>:<moln.device.port>, default
 *   255.255.255.255:8888): a frame FA FA, 16-bit total length, flag, then, encrypted as for the cloud
 *   (CloudServer), tag 0x7110, serial, 2 flag bytes, {"device_key":"..."}. It answers the sender
 *   with the plaintext frame FA FA, length, 0, tag 0x7110, the serial, id 00 00, {"device_id":"<its id>"}.
 * - Wi-Fi provisioning (EasyLinkAPI, EsptouchTask, to <moln.provision.host>:<moln.provision.port>):
 *   {"ssid","password",...}. It keeps the network and answers the sender {"bssid":"<its MAC>"}.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class HubStandIn implements Closeable {
    private static final int SEARCH = 0x7110;

    private final DatagramSocket socket;
    private final String deviceId;
    private final String bssid;
    private volatile JSONObject network;

    public HubStandIn(String deviceId, String bssid, int port) throws SocketException {
        this.deviceId = deviceId;
        this.bssid = bssid;
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        CloudServer.daemon("standin-hub", this::serve);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The network ({"ssid","password",...}) provisioning last gave the hub, or null. */
    public JSONObject network() {
        return network;
    }

    @Override
    public void close() {
        socket.close();
    }

    private void serve() {
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                socket.receive(packet);
                byte[] answer = answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (answer != null) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** The answer to a datagram, or null for none. */
    private byte[] answer(byte[] data) throws IOException {
        try {
            if (data.length > 5 && (data[0] & 0xFF) == 0xFA && (data[1] & 0xFF) == 0xFA) {
                byte[] plain = CloudServer.decrypt(Arrays.copyOfRange(data, 5, data.length));
                if (plain.length < 6 || ((plain[0] & 0xFF) << 8 | plain[1] & 0xFF) != SEARCH) {
                    return null;
                }
                byte[] json = new JSONObject().put("device_id", deviceId).toString().getBytes(StandardCharsets.UTF_8);
                int length = 11 + json.length;
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(new byte[] {(byte) 0xFA, (byte) 0xFA, (byte) (length >> 8), (byte) length, 0,
                        (byte) (SEARCH >> 8), (byte) SEARCH, plain[2], plain[3], 0, 0});
                frame.write(json);
                return frame.toByteArray();
            }
            JSONObject request = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (!request.has("ssid")) {
                return null;
            }
            network = request;
            return new JSONObject().put("bssid", bssid).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }
}
