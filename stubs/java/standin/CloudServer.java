/*
 * Stand-in (not the real service) for the SDK's cloud server (TLS, port 17777 in the SDK). It reads
 * the client's frames (FA FA, 16-bit total length, flag, then a body encrypted with AES/CBC/PKCS5 under
 * ITAKeyCache's public key and IV: tag, serial, 2 flag bytes, JSON) and answers each request from the
 * State with a plaintext frame (FA FA, length, 0, tag, serial, id 00 00, JSON) that echoes tag and
 * serial. It answers heartbeats (tag 0) with an empty body, and when an account logs in from another
 * install it sends the older connection the "another login" frame (0x0108).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

class CloudServer implements Closeable {
    /** ITAKeyCache's public key and default IV. */
    private static final byte[] KEY = "ABCDEF0123456789".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
    /** Tags answered on a connection with no logged-in user; any other gets result code 3. */
    private static final Set<Integer> OPEN = new HashSet<>(Arrays.asList(0x0102, 0x0103, 0x0104, 0x0107,
            0x0109, 0x0113, 0x0116, 0x0117, 0x0604, 0x1101, 0x1111, 0x2101, 0x2111, 0x2117, 0x2120,
            0x3001, 0x3101, 0x3124, 0x4100));
    /** Tags whose request names a device (device_id) that must exist; otherwise result code 12. */
    private static final Set<Integer> DEVICE = new HashSet<>(Arrays.asList(0x010C, 0x1100, 0x1103, 0x1110,
            0x2101, 0x2110, 0x2111, 0x2114, 0x3001, 0x3100, 0x3101, 0x3104, 0x3105, 0x3123, 0x3124, 0x3126, 0x3131,
            0x4100, 0xF110));

    private final State state;
    private final ServerSocket server;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    CloudServer(State state, SSLContext tls, int port) throws IOException {
        this.state = state;
        server = tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon("standin-cloud", this::accept);
    }

    int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Connection connection : connections) {
            connection.socket.close();
        }
    }

    static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                Connection connection = new Connection(server.accept());
                connections.add(connection);
                daemon("standin-cloud-connection", connection::serve);
            }
        } catch (IOException e) {
            // closed
        }
    }

    private class Connection {
        final Socket socket;
        /** The user logged in on this connection, and the install (UUID) it logged in from. */
        String userId;
        String uuid;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                int previous = 0;
                while (true) {
                    int b = in.readUnsignedByte();
                    if (previous != 0xFA || b != 0xFA) {
                        previous = b;
                        continue;
                    }
                    previous = 0;
                    int length = in.readUnsignedShort();
                    in.readUnsignedByte(); // flag: 0 although the body is encrypted
                    byte[] body = new byte[Math.max(0, length - 5)];
                    in.readFully(body);
                    byte[] plain = decrypt(body);
                    if (plain.length < 6) {
                        continue;
                    }
                    int tag = (plain[0] & 0xFF) << 8 | plain[1] & 0xFF;
                    int serial = (plain[2] & 0xFF) << 8 | plain[3] & 0xFF;
                    String text = new String(plain, 6, plain.length - 6, StandardCharsets.UTF_8);
                    send(tag, serial, tag == 0 ? "" : answer(this, tag, text));
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                connections.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        synchronized void send(int tag, int serial, String json) throws IOException {
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            int length = 11 + data.length;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(new byte[] {(byte) 0xFA, (byte) 0xFA, (byte) (length >> 8), (byte) length, 0,
                    (byte) (tag >> 8), (byte) tag, (byte) (serial >> 8), (byte) serial, 0, 0});
            frame.write(data);
            socket.getOutputStream().write(frame.toByteArray());
            socket.getOutputStream().flush();
        }

        /** A frame the client did not ask for, with serial 0. */
        void push(int tag, JSONObject json) {
            try {
                send(tag, 0, json.toString());
            } catch (IOException ignored) {
            }
        }
    }

    /** The body decrypted, or as it is if it is not a whole number of AES blocks or fails to decrypt. */
    static byte[] decrypt(byte[] body) {
        if (body.length > 0 && body.length % 16 == 0) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
                return cipher.doFinal(body);
            } catch (GeneralSecurityException e) {
                // plaintext
            }
        }
        return body;
    }

    private String answer(Connection c, int tag, String text) {
        try {
            JSONObject q = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (state) {
                return handle(c, tag, q).toString();
            }
        } catch (JSONException e) {
            return "{\"result_code\":5}";
        }
    }

    /** The reply to request q with that tag (tags and fields as the SDK's send and solve methods use them). */
    private JSONObject handle(Connection c, int tag, JSONObject q) throws JSONException {
        JSONObject u = state.user(c.userId);
        if (u == null && !OPEN.contains(tag)) {
            return code(3);
        }
        String uid = c.userId;
        JSONObject d = state.device(q.optString("device_id"));
        if (d == null && DEVICE.contains(tag)) {
            return tag == 0x3124 ? code(12).put("msg_type", q.optString("msg_type")) : code(12);
        }
        String did = d == null ? null : d.getString("device_id");
        JSONObject other;
        switch (tag) {
            case 0x0102: // app authorisation; data goes to getUpdateInfo()
                return q.optString("SDK_KEY").isEmpty() ? code(9) : ok(State.obj(state.root, "update_info"));
            case 0x0103: // register with an e-mail address
            case 0x0113: // register with an SMS code
                return register(q, tag == 0x0113);
            case 0x0104:
                return login(c, q);
            case 0x0105: // log out
                c.userId = null;
                return code(0);
            case 0x0106: // modify the password
                if (!u.getString("user_password").equalsIgnoreCase(q.optString("old_password"))) {
                    return code(6);
                }
                u.put("user_password", q.optString("new_password"));
                return code(0);
            case 0x0107: // reset by e-mail: only checks the account
                return code(user(q) == null ? 19 : 0);
            case 0x0116: // set a new password
            case 0x0117: // reset with an SMS code
                other = user(q);
                if (other == null) {
                    return code(19);
                }
                if (tag == 0x0117 && !smsCodeValid(other.getString("user_name"), q.optString("sms_code"))) {
                    return code(7);
                }
                other.put("user_password", q.optString("new_password"));
                return code(0);
            case 0x0604: // virtual login
                other = state.user(q.optString("user_id"));
                if (other == null) {
                    return code(19);
                }
                c.userId = other.getString("user_id");
                return code(0);
            case 0x2116: // user info by phone
                other = user(q);
                if (other == null) {
                    return code(19);
                }
                return ok(select(State.obj(other, "info"), q.optJSONArray("id"), true)
                        .put("user_id", other.getString("user_id")));
            case 0x2120: // is the phone registered
                return ok(new JSONObject().put("register_status", user(q) == null ? "0" : "1"));
            case 0x3102: // update user info ({"data":{..}}) or upload the user configuration
            case 0x3002: // upload the user configuration
                for (Iterator<String> keys = q.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.equals("data")) {
                        merge(State.obj(u, "info"), q.getJSONObject(key));
                    } else if (key.equals(uid)) {
                        merge(State.obj(u, "custom"), q.getJSONObject(key));
                    } else if (!key.equals("user_id")) {
                        State.obj(u, "info").put(key, q.get(key));
                    }
                }
                u.put("user_version", String.valueOf(u.optInt("user_version") + 1));
                return ok(new JSONObject().put("user_version", u.getString("user_version")));
            case 0x2112: // user configuration
                JSONObject config = new JSONObject(State.obj(u, "info").toString()).put(uid, State.obj(u, "custom"));
                return ok(new JSONObject().put("user_version", u.optString("user_version", "0"))
                        .put("user_friends", State.arr(u, "friends").toString()).put("user_config", config));
            case 0x1102: // user binds user
            case 0x1112: // user unbinds user
                if (state.user(q.optString("user_id")) == null) {
                    return code(19);
                }
                return code(bind(State.arr(u, "friends"), q.optString("user_id"), tag == 0x1102));

            case 0x1100: // bind a device
                if (!add(State.arr(u, "devices"), did)) {
                    return code(8);
                }
                return ok(pick(d, "device_id", "device_mac", "device_online", "device_brand", "device_key"));
            case 0x1110: // unbind a device
                return code(State.remove(State.arr(u, "devices"), did) ? 0 : 13);
            case 0x2100: // bound devices
                return ok(devices(u, State.arr(u, "devices")));
            case 0x2107: // favourites: bound devices whose custom property "favorite" is "1"
                JSONArray favourites = new JSONArray();
                for (int i = 0; i < State.arr(u, "devices").length(); i++) {
                    String id = State.arr(u, "devices").getString(i);
                    if ("1".equals(State.obj(config(u, id), "user_data").optString("favorite"))) {
                        favourites.put(id);
                    }
                }
                return ok(devices(u, favourites));
            case 0x1101: // host device binds guest device
            case 0x1111: // ... unbinds
                JSONArray pair = q.optJSONArray("device_id");
                other = pair == null ? null : state.device(pair.optString(0));
                if (other == null || state.device(pair.optString(1)) == null) {
                    return code(12);
                }
                return code(bind(State.arr(other, "guests"), pair.optString(1), tag == 0x1101));
            case 0x2101: // a device's guest devices
                JSONArray guests = new JSONArray();
                for (int i = 0; i < State.arr(d, "guests").length(); i++) {
                    guests.put(new JSONObject().put("device_id", State.arr(d, "guests").getString(i)));
                }
                return ok(guests);
            case 0x0109: // device by QR code (its qrcode, device_id or device_mac)
                other = state.find("devices", "qrcode", q.optString("qrcode"));
                other = other != null ? other : state.device(q.optString("qrcode"));
                other = other != null ? other : state.find("devices", "device_mac", q.optString("qrcode"));
                return other == null ? code(12) : ok(pick(other, "device_release", "device_brand",
                        "device_iot_type", "device_connect", "device_key", "device_open", "device_id", "device_mac",
                        "bluetooth_key"));
            case 0x2117: // device id by MAC and key
                other = state.find("devices", "device_mac", q.optString("device_mac"));
                if (other == null || !other.optString("device_key").equals(q.optString("device_key"))) {
                    return code(12);
                }
                return ok(pick(other, "device_id"));
            case 0x010C: // non-functional properties: the device's own fields
                return ok(select(d, q.optJSONArray("id"), false));
            case 0x2114: // all of the user's configuration of the device
                return ok(strings(config(u, did)));
            case 0x2111: // device properties (also "connect device"); 20 with the last values if offline
                return code(online(d) ? 0 : 20)
                        .put("data", select(State.obj(d, "properties"), q.optJSONArray("id"), false));
            case 0x3101: // update properties ({"data":{..}}) or upload device data ({"data":[{id,value}]})
            case 0x3001: // upload device data
            case 0x4100: // control the device
            case 0x3124: // Bluetooth device properties ({"data":[{id or key,value}]})
                if (tag == 0x4100 && !online(d)) {
                    return code(20);
                }
                JSONObject values = q.optJSONObject("data");
                if (values == null) {
                    values = new JSONObject();
                    JSONArray list = q.optJSONArray("data");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        values.put(item.optString("id", item.optString("key")), item.optString("value"));
                    }
                }
                if (tag == 0x3101 || tag == 0x3001) { // every property write is kept in the history too, where the app reads it back
                    merge(State.addRecord(d, null), values);
                }
                merge(State.obj(d, "properties"), values);
                if (values.has("hub_lightController") || values.has("hub_lightColor")) {
                    hubLight(d, values);
                }
                notifySubscribers(d);
                return tag == 0x3124 ? code(0).put("msg_type", q.optString("msg_type")) : code(0);
            case 0x2110: // history records
                return ok(history(d, q));
            case 0x3104: // history attachment; a new history_id makes a new record
                other = null;
                for (JSONObject record : State.history(d)) {
                    if (record.getString("history_id").equals(q.optString("history_id"))) {
                        other = record;
                    }
                }
                (other != null ? other : State.addRecord(d, q.optString("history_id")))
                        .put("attachment", q.optString("attachment"));
                return code(0);
            case 0x3106: // mark records read
                JSONArray read = q.optJSONArray("history_id");
                for (int i = 0; read != null && i < read.length(); i++) {
                    add(State.arr(u, "read"), q.optString("type") + "/" + read.getString(i));
                }
                return code(0);
            case 0x2113: // records of one type from all bound devices, with is_read
                List<JSONObject> messages = new ArrayList<>();
                String type = q.optString("type");
                for (int i = 0; i < State.arr(u, "devices").length(); i++) {
                    JSONObject device = state.device(State.arr(u, "devices").getString(i));
                    for (JSONObject record : device == null ? new ArrayList<JSONObject>() : State.history(device)) {
                        String isRead = State.contains(State.arr(u, "read"), type + "/"
                                + record.getString("history_id")) ? "1" : "0";
                        if (record.has(type) && (!q.optString("is_read").matches("[01]")
                                || q.optString("is_read").equals(isRead))) {
                            messages.add(strings(record).put("device_id", device.getString("device_id"))
                                    .put("is_read", isRead));
                        }
                    }
                }
                return ok(page(messages, q));
            case 0xF110: // sums of one property's values over time ranges
                JSONArray ranges = q.optJSONArray("time");
                JSONArray sums = new JSONArray();
                for (int i = 0; ranges != null && i < ranges.length(); i++) {
                    long from = time(ranges.getJSONObject(i).optString("start"));
                    long to = time(ranges.getJSONObject(i).optString("end"));
                    double sum = 0;
                    for (JSONObject record : State.history(d)) {
                        long at = State.recordTime(record) * 1000;
                        sum += at >= from && at <= to ? record.optDouble(q.optString("id"), 0) : 0;
                    }
                    sums.put(String.valueOf(Math.round(sum)));
                }
                return ok(sums);
            case 0x3123: // upload the user's device configuration
            case 0x3105: // custom device properties of the user
            case 0x3100: // a family member's access to a device
            case 0x3131: // subscribe to a device's changes
                other = tag == 0x3100 ? state.user(q.optString("dst_user_id")) : u;
                if (other == null) {
                    return code(19);
                }
                if (tag == 0x3131) {
                    bind(State.arr(u, "subscribed"), did, "1".equals(q.optString("is_subscribe")));
                    return code(0);
                }
                if (tag == 0x3100) {
                    config(other, did).put("device_hide", q.optString("device_hide"))
                            .put("device_control", q.optString("device_control"));
                    return ok(pick(d, "device_id"));
                }
                if (tag == 0x3105) {
                    JSONObject custom = new JSONObject(q.toString());
                    custom.remove("user_id");
                    custom.remove("device_id");
                    merge(State.obj(config(u, did), "user_data"), custom);
                    return code(0);
                }
                JSONObject userConfig = q.optJSONObject("user_config");
                merge(config(u, did), userConfig != null ? userConfig : new JSONObject());
                d.put("device_version", String.valueOf(d.optInt("device_version") + 1));
                return ok(pick(d, "device_version"));
            case 0x3125: // feedback
            case 0x3126: // device feedback; one with no text is refused
                JSONObject advice = State.parse(q.opt("app_advice"));
                if ((advice != null ? advice.optString("content") : q.optString(tag == 0x3125 ? "app_advice" : "fault_detail"))
                        .trim().isEmpty()) {
                    return code(5);
                }
                State.arr(state.root, "feedback").put(new JSONObject(q.toString())
                        .put("time", System.currentTimeMillis() / 1000));
                return code(0);
            case 0x010A: // share code for {id: value}, valid "times" times
                JSONObject codes = State.obj(state.root, "share_codes");
                String shareCode;
                do {
                    shareCode = String.format(Locale.US, "%06d", random.nextInt(1000000));
                } while (codes.has(shareCode));
                codes.put(shareCode, new JSONObject().put("user_id", uid).put("id", q.optString("id"))
                        .put("value", q.optString("value")).put("times", q.optInt("times", 1)));
                return ok(new JSONObject().put("share_code", shareCode));
            case 0x010B: // use a share code: a device_id binds the device, a home_id joins the home
                JSONObject share = State.obj(state.root, "share_codes").optJSONObject(q.optString("share_code"));
                if (share == null) {
                    return code(5);
                }
                String key = share.getString("id");
                String value = share.getString("value");
                if (key.equals("device_id") && state.device(value) != null) {
                    add(State.arr(u, "devices"), value);
                }
                other = state.find("homes", "home_id", value);
                if (key.equals("home_id") && other != null) {
                    add(State.arr(other, "members"), uid);
                }
                share.put("times", share.optInt("times") - 1);
                if (share.optInt("times") <= 0) {
                    State.obj(state.root, "share_codes").remove(q.optString("share_code"));
                }
                return ok(new JSONObject().put("user_id", share.getString("user_id")).put(key, value));
            default:
                return homes(u, tag, q);
        }
    }

    /** Homes, areas and family members (tags 0x8100-0x8121, 0x2102-0x2105, 0x1103). */
    private JSONObject homes(JSONObject u, int tag, JSONObject q) throws JSONException {
        String uid = u.getString("user_id");
        JSONObject home = state.find("homes", "home_id", q.optString("home_id"));
        JSONObject area = state.area(q.optString("area_id"));
        switch (tag) {
            case 0x8100: // add a home
                home = new JSONObject().put("home_id", state.nextId("homes", "home_id", 1)).put("owner", uid)
                        .put("members", new JSONArray().put(uid)).put("areas", new JSONArray());
                State.arr(state.root, "homes").put(merge(home, pick(q, "home_name", "home_type", "home_default")));
                return ok(pick(home, "home_id", "home_name", "home_type"));
            case 0x2103: // the user's homes
                JSONArray list = new JSONArray();
                for (int i = 0; i < State.arr(state.root, "homes").length(); i++) {
                    JSONObject h = State.arr(state.root, "homes").getJSONObject(i);
                    if (State.contains(State.arr(h, "members"), uid)) {
                        list.put(pick(h, "home_id", "home_name", "home_type", "home_default", "owner"));
                    }
                }
                return ok(list);
            case 0x8101: // add an area to a home
                if (home == null) {
                    return code(5);
                }
                area = new JSONObject().put("area_id", state.nextId("homes", "area_id", 1))
                        .put("devices", new JSONArray());
                State.arr(home, "areas").put(merge(area, pick(q, "area_name", "area_type", "area_default")));
                return ok(pick(area, "area_id", "area_name", "area_type"));
            case 0x1103: // add a device to an area (5 if there is no such area)
                JSONObject device = state.device(q.optString("device_id"));
                if (area == null) {
                    return code(5);
                }
                add(State.arr(area, "devices"), device.getString("device_id"));
                add(State.arr(u, "devices"), device.getString("device_id"));
                config(u, device.getString("device_id")).put("device_name", q.optString("device_name"))
                        .put("device_open", q.optString("device_open"));
                return ok(pick(device, "device_id", "device_connect", "device_key").put("area_id", q.optString("area_id"))
                        .put("home_id", q.optString("home_id")).put("device_name", q.optString("device_name")));
            case 0x2105: // devices in an area
                return area == null ? code(5) : ok(devices(u, State.arr(area, "devices")));
            case 0x8111: // remove an area
            case 0x8121: // update an area
                if (area == null) {
                    return code(5);
                }
                if (tag == 0x8121) {
                    merge(area, pick(q, "area_name", "area_type", "area_default"));
                    return code(0);
                }
                for (int i = 0; i < State.arr(state.root, "homes").length(); i++) {
                    JSONArray areas = State.arr(State.arr(state.root, "homes").getJSONObject(i), "areas");
                    for (int j = areas.length() - 1; j >= 0; j--) {
                        if (areas.getJSONObject(j) == area) {
                            areas.remove(j);
                        }
                    }
                }
                return ok(pick(area, "area_id"));
            default:
                break;
        }
        if (home == null) {
            return code(5);
        }
        switch (tag) {
            case 0x2104: // areas of a home
                JSONArray areas = new JSONArray();
                for (int i = 0; i < State.arr(home, "areas").length(); i++) {
                    areas.put(pick(State.arr(home, "areas").getJSONObject(i), "area_id", "area_name", "area_type",
                            "area_default"));
                }
                return ok(areas);
            case 0x2102: // family members of a home
                JSONArray members = new JSONArray();
                for (int i = 0; i < State.arr(home, "members").length(); i++) {
                    JSONObject member = state.user(State.arr(home, "members").getString(i));
                    if (member != null) {
                        members.put(pick(member, "user_id", "user_name")
                                .put("user_nickname", State.obj(member, "info").optString("user_nickname")));
                    }
                }
                return ok(members);
            default:
                break;
        }
        if (!home.optString("owner").equals(uid)) {
            return code(9);
        }
        switch (tag) {
            case 0x8110: // remove a home
                JSONArray homes = State.arr(state.root, "homes");
                for (int i = homes.length() - 1; i >= 0; i--) {
                    if (homes.getJSONObject(i) == home) {
                        homes.remove(i);
                    }
                }
                return ok(pick(home, "home_id"));
            case 0x8120: // update a home
                merge(home, pick(q, "home_name", "home_type", "home_default"));
                return code(0);
            case 0x8112: // remove a family member
                if (!State.remove(State.arr(home, "members"), q.optString("dst_user_id"))) {
                    return code(19);
                }
                return ok(pick(q, "dst_user_id"));
            default:
                return code(5);
        }
    }

    private JSONObject register(JSONObject q, boolean sms) throws JSONException {
        String name = q.optString("user_name").trim();
        String phone = sms ? name : q.optString("user_phone").trim();
        String email = q.optString("user_email").trim();
        if (name.isEmpty() || q.optString("user_password").isEmpty()) {
            return code(5);
        }
        if (state.find("users", "user_name", name) != null) {
            return code(sms ? 24 : 22);
        }
        if (!phone.isEmpty() && (state.find("users", "user_name", phone) != null || taken("user_phone", phone))) {
            return code(24);
        }
        if (!email.isEmpty() && taken("user_email", email)) {
            return code(23);
        }
        if (sms && !smsCodeValid(name, q.optString("sms_code"))) {
            return code(7);
        }
        JSONObject info = new JSONObject().put("user_phone", phone);
        if (!email.isEmpty()) {
            info.put("user_email", email);
        }
        State.arr(state.root, "users").put(new JSONObject().put("user_id", state.nextId("users", "user_id", 1001))
                .put("user_name", name).put("user_zone", q.optString("user_zone"))
                .put("user_password", q.optString("user_password")).put("user_version", "0").put("info", info));
        return ok(new JSONObject().put("user_name", name));
    }

    private boolean taken(String field, String value) throws JSONException {
        JSONArray users = State.arr(state.root, "users");
        for (int i = 0; i < users.length(); i++) {
            if (State.obj(users.getJSONObject(i), "info").optString(field).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The code matches the last one the SMS stand-in (cn.smssdk.SMSSDK) issued for the phone, which it
     * writes to <moln.sms.dir>/<phone>.code (default directory java.io.tmpdir).
     */
    private static boolean smsCodeValid(String phone, String code) {
        File file = new File(System.getProperty("moln.sms.dir", System.getProperty("java.io.tmpdir")),
                phone + ".code");
        try {
            String issued = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            return !issued.isEmpty() && issued.equals(code.trim());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Logs the user in on this connection. Other connections of the same user are logged out, and
     * those from another install (UUID) get the "another login" frame.
     */
    private JSONObject login(Connection c, JSONObject q) throws JSONException {
        JSONObject u = user(q);
        if (u == null) {
            return code(19);
        }
        if (!u.getString("user_password").equalsIgnoreCase(q.optString("user_password"))) {
            return code(6);
        }
        String uid = u.getString("user_id");
        String uuid = q.optString("UUID");
        for (Connection other : connections) {
            if (other != c && uid.equals(other.userId)) {
                other.userId = null;
                if (!uuid.equals(other.uuid)) {
                    other.push(0x0108, new JSONObject());
                }
            }
        }
        c.userId = uid;
        c.uuid = uuid;
        return ok(pick(u, "user_id", "user_name").put("user_version", u.optString("user_version", "0")));
    }

    /**
     * Logs the account in as a client of another install (UUID) would, with its own password: the
     * account's connections get the "another login" frame.
     */
    void loginFromAnotherInstall(String userName) throws JSONException {
        synchronized (state) {
            JSONObject u = state.find("users", "user_name", userName);
            login(new Connection(null), new JSONObject().put("user_name", userName)
                    .put("user_password", u.getString("user_password")).put("UUID", "another install"));
        }
    }

    /** The account named by the request's user_name (a phone number or a registered name), or null. */
    private JSONObject user(JSONObject q) throws JSONException {
        return state.find("users", "user_name", q.optString("user_name").trim());
    }

    /**
     * The hub carries out a night-light command (hub_lightController "1" on, "0" off; hub_lightColor
     * "1" white, "2" yellow, "3" blue) and reports its light state hub_lightState "<on> <colour>"
     * ("1 2") in a new history record, where the app reads it.
     */
    private static void hubLight(JSONObject d, JSONObject command) throws JSONException {
        String[] now = (State.obj(d, "properties").optString("hub_lightState", "0 1") + " 1").split(" ");
        JSONObject report = new JSONObject().put("hub_lightState", command.optString("hub_lightController", now[0])
                + " " + command.optString("hub_lightColor", now[1]));
        merge(State.addRecord(d, null), report);
        merge(State.obj(d, "properties"), report);
    }

    /** Sends {"device_id","device_data":properties} (0xA100) to connections whose user subscribed to it. */
    private void notifySubscribers(JSONObject d) throws JSONException {
        JSONObject message = pick(d, "device_id").put("device_data", State.obj(d, "properties"));
        for (Connection connection : connections) {
            JSONObject u = state.user(connection.userId);
            if (u != null && State.contains(State.arr(u, "subscribed"), d.getString("device_id"))) {
                connection.push(0xA100, message);
            }
        }
    }

    /**
     * The records with history_id, their time as "timestamp" ("yyyy-MM-dd HH:mm:ss", local time) and the
     * requested ids (all keys if none), in a time range if given.
     */
    private JSONArray history(JSONObject d, JSONObject q) throws JSONException {
        JSONArray ids = q.optJSONArray("id");
        long from = time(q.optString("start_time"));
        long to = q.has("end_time") ? time(q.optString("end_time")) : Long.MAX_VALUE;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : State.history(d)) {
            long at = State.recordTime(record) * 1000;
            JSONObject item = ids == null || ids.length() == 0 ? strings(record) : new JSONObject();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (record.has(ids.getString(i))) {
                    item.put(ids.getString(i), record.get(ids.getString(i)).toString());
                }
            }
            if (item.length() > 0 && at >= from && at <= to) {
                found.add(item.put("history_id", record.getString("history_id"))
                        .put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(at)));
            }
        }
        return page(found, q);
    }

    /** The device uploads readings ({"<id>": "<value>", ...}) as with 0x3101: a new history record, time now. */
    void deviceUploads(String deviceId, JSONObject values) throws JSONException {
        synchronized (state) {
            JSONObject d = state.device(deviceId);
            merge(State.addRecord(d, null), values);
            merge(State.obj(d, "properties"), values);
            notifySubscribers(d);
        }
    }

    /** A copy of the state as it stands. */
    JSONObject state() throws JSONException {
        synchronized (state) {
            return new JSONObject(state.root.toString());
        }
    }

    /**
     * One page of records (oldest first): query_num of them after the cursor history_id ("0": from the
     * end), going to older ones for direction "1" (newest first) and newer ones for "0".
     */
    private static JSONArray page(List<JSONObject> records, JSONObject q) {
        long cursor = q.optLong("history_id");
        boolean older = !"0".equals(q.optString("direction", "1"));
        int count = q.optInt("query_num", 10);
        JSONArray out = new JSONArray();
        for (int i = 0; i < records.size() && out.length() < count; i++) {
            JSONObject record = records.get(older ? records.size() - 1 - i : i);
            long id = record.optLong("history_id");
            if (cursor == 0 || (older ? id < cursor : id > cursor)) {
                out.put(record);
            }
        }
        return out;
    }

    /** "yyyy-MM-dd'T'HH:mm:ss" (local time, as the SDK sends it) in ms, or 0 if absent or unreadable. */
    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private JSONArray devices(JSONObject u, JSONArray ids) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject d = state.device(ids.getString(i));
            if (d == null) {
                continue;
            }
            JSONObject config = config(u, d.getString("device_id"));
            list.put(pick(d, "device_id", "device_brand", "device_mac", "device_online", "device_key",
                    "device_nickname", "device_version", "device_iot_type")
                    .put("user_config", pick(config, "device_name", "device_area", "isPush", "device_hide",
                            "device_control").put("user_data", State.obj(config, "user_data"))));
        }
        return list;
    }

    /** The user's configuration of the device (name, area, isPush, user_data, ...). */
    private static JSONObject config(JSONObject u, String deviceId) throws JSONException {
        return State.obj(State.obj(u, "device_config"), deviceId);
    }

    private static boolean online(JSONObject d) {
        return !"0".equals(d.optString("device_online", "1"));
    }

    /** Adds value to the list unless it is there; true if it was added. */
    private static boolean add(JSONArray list, String value) {
        if (State.contains(list, value)) {
            return false;
        }
        list.put(value);
        return true;
    }

    /** Adds (bind) or removes a value: 0, or 8 if already there, 13 if not there. */
    private static int bind(JSONArray list, String value, boolean bind) {
        if (bind) {
            return add(list, value) ? 0 : 8;
        }
        return State.remove(list, value) ? 0 : 13;
    }

    /** The keys of source as strings ("" if absent). */
    private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, source.has(key) ? source.get(key).toString() : "");
        }
        return out;
    }

    /** The requested ids of source as strings (missing ones "" if blanks), or all its plain values if none or "all". */
    private static JSONObject select(JSONObject source, JSONArray ids, boolean blanks) throws JSONException {
        if (ids == null || ids.length() == 0 || (ids.length() == 1 && "all".equals(ids.getString(0)))) {
            return strings(source);
        }
        JSONObject out = new JSONObject();
        for (int i = 0; i < ids.length(); i++) {
            if (source.has(ids.getString(i)) || blanks) {
                out.put(ids.getString(i), source.has(ids.getString(i)) ? source.get(ids.getString(i)).toString() : "");
            }
        }
        return out;
    }

    /** A copy of the object's values as strings, leaving out arrays (lists kept by the stand-in). */
    private static JSONObject strings(JSONObject source) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!(source.get(key) instanceof JSONArray) && !key.equals("properties") && !key.equals("time")) {
                out.put(key, source.get(key).toString());
            }
        }
        return out;
    }

    private static JSONObject merge(JSONObject target, JSONObject source) throws JSONException {
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
        return target;
    }

    private static JSONObject code(int resultCode) throws JSONException {
        return new JSONObject().put("result_code", resultCode);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return code(0).put("data", data);
    }
}
