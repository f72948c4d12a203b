/*
 * Stand-in (not the real services) for the app's HTTPS servers, all on one HTTPS listener and
 * computed from the State: the image server 203.0.113.10:8443 (/image?name=&id= returns the file
 * stored for that id, /upload/ stores one as uploadFile posts it, and
 * /IotCloud-background-manager/v1/equipment/temperatureRecord gives the days with temperature
 * records and their status), the record-image server 203.0.113.20:8443 (/image) and the fever
 * statistics server api.fever-stats.example:7081 (/statistic/fever gives fever episodes).
 * Temperatures come from the device's history records under "thermo_temp_00" (or the request's
 * param): {"timestamp": seconds, "temp": tenths of a degree}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

class WebServer implements Closeable {
    private static final String THERMOMETER = "thermo_temp_00";
    /** Status 1 (fever) from 37.5 °C, status 2 (high fever) from 38.5 °C, in tenths of a degree. */
    private static final long FEVER = 375;
    private static final long HIGH_FEVER = 385;
    /** Readings further apart than this belong to different measuring sessions. */
    private static final long SESSION_GAP = 60 * 60 * 1000L;
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private interface Page {
        /** byte[] (a file), JSON (an object or array), or null for 404. */
        Object answer(Map<String, String> params, Map<String, byte[]> parts) throws Exception;
    }

    private final State state;
    private final HttpsServer server;

    WebServer(State state, SSLContext tls, int port) throws IOException {
        this.state = state;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve("/image", (params, parts) -> state.files.get(params.get("id") + "/" + params.get("name")));
        serve("/upload/", this::upload);
        serve("/IotCloud-background-manager/v1/equipment/temperatureRecord", this::temperatureRecord);
        serve("/statistic/fever", this::fever);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Answers path with the page; query and form fields go to params, multipart parts to parts. */
    private void serve(String path, Page page) {
        server.createContext(path, exchange -> {
            int status = 200;
            byte[] out;
            try {
                byte[] body = readAll(exchange.getRequestBody());
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(form(new String(body, StandardCharsets.UTF_8)));
                }
                Object answer;
                synchronized (state) {
                    answer = page.answer(params, multipart(type, body));
                }
                if (answer instanceof byte[]) {
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    out = (byte[]) answer;
                } else if (answer != null) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    out = answer.toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                    out = new byte[0];
                }
            } catch (Exception e) {
                status = 400;
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
    }

    /** Multipart fields type, id and file (as uploadFile sends them): stores file as id/type.png. */
    private Object upload(Map<String, String> params, Map<String, byte[]> parts) throws Exception {
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            params.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
        }
        String name = params.get("type");
        if (parts.get("file") == null || params.get("id") == null || name == null) {
            throw new IOException("needs the fields type, id and file");
        }
        state.files.put(params.get("id") + "/" + (name.contains(".") ? name : name + ".png"), parts.get("file"));
        return new JSONObject().put("result_code", 0);
    }

    /**
     * Form fields deviceId, param, startTime and endTime (ms), queryNum and currentPage: the days
     * (yyyy-MM-dd, local time) with readings, each with the status of its highest reading.
     */
    private Object temperatureRecord(Map<String, String> params, Map<String, byte[]> parts) throws Exception {
        JSONObject device = state.device(params.get("deviceId"));
        if (device == null) {
            return new JSONObject().put("result_code", 12);
        }
        long from = number(params.get("startTime"), 0);
        long to = number(params.get("endTime"), Long.MAX_VALUE);
        String key = params.containsKey("param") ? params.get("param") : THERMOMETER;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        TreeMap<String, Long> highest = new TreeMap<>();
        for (long[] reading : State.readings(device, key)) {
            if (reading[0] >= from && reading[0] < to) {
                highest.merge(day.format(new Date(reading[0])), reading[1], Math::max);
            }
        }
        long count = number(params.get("queryNum"), Integer.MAX_VALUE);
        long skip = (number(params.get("currentPage"), 1) - 1) * count;
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Long> entry : highest.entrySet()) {
            if (skip-- <= 0 && data.length() < count) {
                long status = entry.getValue() >= HIGH_FEVER ? 2 : entry.getValue() >= FEVER ? 1 : 0;
                data.put(new JSONObject().put("timestamp", entry.getKey()).put("status", String.valueOf(status)));
            }
        }
        return new JSONObject().put("result_code", 0).put("data", data);
    }

    /**
     * Query deviceID, startTime and endTime (ms), queryNum, infoId: the measuring sessions starting in
     * that time, newest first, older than the session infoId if it is not 0. A session's infoId is the
     * history_id of its first reading; its fever list holds the runs of readings from 37.5 °C.
     */
    private Object fever(Map<String, String> params, Map<String, byte[]> parts) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject device = state.device(params.get("deviceID"));
        if (device == null) {
            return out;
        }
        List<List<long[]>> sessions = new ArrayList<>();
        long last = Long.MIN_VALUE / 2;
        for (long[] reading : State.readings(device, THERMOMETER)) {
            if (reading[0] - last > SESSION_GAP) {
                sessions.add(new ArrayList<long[]>());
            }
            sessions.get(sessions.size() - 1).add(reading);
            last = reading[0];
        }
        long from = number(params.get("startTime"), 0);
        long to = number(params.get("endTime"), Long.MAX_VALUE);
        long before = number(params.get("infoId"), 0);
        long count = number(params.get("queryNum"), 10);
        for (int i = sessions.size() - 1; i >= 0 && out.length() < count; i--) {
            List<long[]> session = sessions.get(i);
            long start = session.get(0)[0];
            long infoId = session.get(0)[2];
            if (start < from || start > to || before != 0 && infoId >= before) {
                continue;
            }
            long min = Long.MAX_VALUE;
            long max = Long.MIN_VALUE;
            JSONArray fever = new JSONArray();
            JSONObject episode = null;
            for (long[] reading : session) {
                min = Math.min(min, reading[1]);
                max = Math.max(max, reading[1]);
                if (reading[1] < FEVER) {
                    episode = null;
                } else if (episode == null) {
                    episode = new JSONObject().put("feverStartTime", reading[0]).put("feverEndTime", reading[0]);
                    fever.put(episode);
                } else {
                    episode.put("feverEndTime", reading[0]);
                }
            }
            out.put(new JSONObject().put("startstamp", start).put("endstamp", session.get(session.size() - 1)[0])
                    .put("mintemp", min).put("maxtemp", max).put("fever", fever).put("infoId", infoId));
        }
        return out;
    }

    private static long number(String text, long otherwise) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"),
                        URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by name (none for other types). */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) {
                String content = part.substring(end + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
