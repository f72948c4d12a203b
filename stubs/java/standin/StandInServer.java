/*
 * Stand-in (not the real services) for the servers the app and its SDK talk to, which cannot be
 * reached from here: the cloud (CloudServer, TLS) and the app's HTTPS servers (WebServer), both on
 * 127.0.0.1 with state in memory (State). TLS uses the self-signed key store stubs/standin.p12
 * (password "standin", certificate for 127.0.0.1 and localhost).
 *
 * Command line: [--cloud-port N] (default 17777) [--https-port N] (default 8443; 0 picks a free port)
 *               [--state FILE] [--keystore FILE] (default stubs/standin.p12)
 *               [--hub DEVICE_ID] (a hub on the local network, HubStandIn, with that id and the
 *               state's device_mac for it, on a free UDP port of 127.0.0.1)
 *
 * The state file is a JSON object; every part is optional:
 *   {"users": [{"user_name": "13800000000", "password": "plain text" (or "user_password": its hex
 *                MD5), "user_id": "1001", "user_zone": "86", "user_version": "0",
 *                "info": {"user_nickname": "...", ...}, "devices": ["<device_id>", ...],
 *                "device_config": {"<device_id>": {"device_name": "...", "user_data": {...}}}}],
 *    "devices": [{"device_id": "...", "device_mac": "...", "device_key": "...", "device_brand": "...",
 *                 "device_online": "1", "device_version": "0", "device_iot_type": "...", "qrcode": "...",
 *                 "properties": {"<id>": "<value>", ...},
 *                 "history": [{"history_id": "1", "time": <seconds> (default: a value's "timestamp"),
 *                              "<id>": "<value text>" or {...}, "attachment": "...", ...}]}],
 *    "homes": [{"home_id": "1", "home_name": "...", "owner": "1001", "members": ["1001"],
 *               "areas": [{"area_id": "1", "area_name": "...", "devices": ["<device_id>"]}]}],
 *    "update_info": {"app_version_a": "...", ...}}
 * A temperature reading is a history value {"timestamp": <seconds>, "temp": <tenths of a degree>}
 * under "thermo_temp_00". The home screen's readings are history values "nano_temp_00" (body
 * temperature in tenths of a degree, "368"), "sport_num_00" (activity count) and "hub_environment"
 * ("<room temperature in tenths> <humidity %>", "235 55"); history replies give each record's time
 * as "timestamp" ("yyyy-MM-dd HH:mm:ss", local time). A hub's night light is the property and
 * history value "hub_lightState" ("<on 1/0> <colour 1 white, 2 yellow, 3 blue>", "1 2"); a write of
 * "hub_lightController" or "hub_lightColor" changes it as the hub would report it.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements Closeable {
    public static final String KEYSTORE_PASSWORD = "standin";

    private final CloudServer cloud;
    private final WebServer web;
    private final String keystore;
    private HubStandIn hub;

    private StandInServer(CloudServer cloud, WebServer web, String keystore) {
        this.cloud = cloud;
        this.web = web;
        this.keystore = keystore;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args);
        StringBuilder settings = new StringBuilder();
        for (Map.Entry<String, String> setting : server.clientSettings().entrySet()) {
            settings.append(" -D").append(setting.getKey()).append('=').append(setting.getValue());
        }
        System.out.println("Stand-in cloud on 127.0.0.1:" + server.cloudPort() + ", HTTPS on 127.0.0.1:"
                + server.httpsPort() + ". Client settings:" + settings);
        Thread.currentThread().join(); // serves until the process is stopped
    }

    /** Starts the servers with the command-line options; close() stops them. */
    public static StandInServer start(String... args) throws IOException, GeneralSecurityException, JSONException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        String keystore = new File(option(options, "keystore", "stubs/standin.p12")).getAbsolutePath();
        String stateFile = options.get("state");
        State state = new State(stateFile == null ? null
                : new JSONObject(new String(Files.readAllBytes(new File(stateFile).toPath()), StandardCharsets.UTF_8)));

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        CloudServer cloud = new CloudServer(state, tls, Integer.parseInt(option(options, "cloud-port", "17777")));
        WebServer web = new WebServer(state, tls, Integer.parseInt(option(options, "https-port", "8443")));
        StandInServer server = new StandInServer(cloud, web, keystore);
        if (options.containsKey("hub")) {
            JSONObject device = state.device(options.get("hub"));
            server.hub = new HubStandIn(options.get("hub"), device == null ? "" : device.optString("device_mac"), 0);
        }
        return server;
    }

    private static String option(Map<String, String> options, String name, String otherwise) {
        return options.containsKey(name) ? options.get(name) : otherwise;
    }

    public int cloudPort() {
        return cloud.port();
    }

    public int httpsPort() {
        return web.port();
    }

    /**
     * The system properties that point the SDK (moln.cloud.host, moln.cloud.port) and the app
     * (moln.image.server, moln.record.server, moln.fever.server) at these servers and make them
     * trust its certificate (moln.trust.store, moln.trust.store.password); the SDK's device search
     * and Wi-Fi provisioning go to 127.0.0.1 (moln.device.host, moln.provision.host), to the hub's
     * port if there is one (moln.device.port, moln.provision.port).
     */
    public Map<String, String> clientSettings() {
        Map<String, String> settings = new LinkedHashMap<>();
        String https = "https://127.0.0.1:" + httpsPort();
        settings.put("moln.cloud.host", "127.0.0.1");
        settings.put("moln.cloud.port", String.valueOf(cloudPort()));
        settings.put("moln.trust.store", keystore);
        settings.put("moln.trust.store.password", KEYSTORE_PASSWORD);
        settings.put("moln.image.server", https);
        settings.put("moln.record.server", https);
        settings.put("moln.fever.server", https);
        settings.put("moln.device.host", "127.0.0.1");
        settings.put("moln.provision.host", "127.0.0.1");
        if (hub != null) {
            settings.put("moln.device.port", String.valueOf(hub.port()));
            settings.put("moln.provision.port", String.valueOf(hub.port()));
        }
        return settings;
    }

    /** The account logs in from another install, as a second client would (the app gets "another login"). */
    public void loginFromAnotherInstall(String userName) throws JSONException {
        cloud.loginFromAnotherInstall(userName);
    }

    /** The device uploads readings ({"<id>": "<value>", ...}): a new history record, as a hub sends one. */
    public void deviceUploads(String deviceId, JSONObject values) throws JSONException {
        cloud.deviceUploads(deviceId, values);
    }

    /** A copy of the state as it stands (the format above, with "feedback": [{user_id, app_advice, qq, time}]). */
    public JSONObject state() throws JSONException {
        return cloud.state();
    }

    /** The hub stand-in (--hub), or null. */
    public HubStandIn hub() {
        return hub;
    }

    @Override
    public void close() throws IOException {
        cloud.close();
        web.close();
        if (hub != null) {
            hub.close();
        }
    }
}
