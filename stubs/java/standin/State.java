/*
 * Stand-in (not the real service): the in-memory state the stand-in cloud and HTTPS servers share in
 * place of the real cloud's accounts, devices, homes and files. It may start from a JSON file of the
 * same shape, described in StandInServer. Callers lock the State object while they use it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class State {
    /** users, devices, homes, share_codes, feedback, update_info; see StandInServer. */
    final JSONObject root;
    /** Uploaded files by "id/name". */
    final Map<String, byte[]> files = new HashMap<>();

    State(JSONObject initial) throws JSONException {
        root = initial == null ? new JSONObject() : initial;
        for (int i = 0; i < arr(root, "users").length(); i++) {
            JSONObject user = root.getJSONArray("users").getJSONObject(i);
            if (user.has("password")) {
                user.put("user_password", md5(user.getString("password")));
                user.remove("password");
            }
            if (!user.has("user_id")) {
                user.put("user_id", nextId("users", "user_id", 1001));
            }
        }
        arr(root, "devices");
        arr(root, "homes");
    }

    /** The hex MD5 of the text's UTF-8 bytes, as the SDK sends passwords. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first object of list root[list] whose field key equals value, or null. */
    JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = arr(root, list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject user(String id) throws JSONException {
        return id == null ? null : find("users", "user_id", id);
    }

    JSONObject device(String id) throws JSONException {
        return find("devices", "device_id", id);
    }

    /** The area with that id in any home, or null. */
    JSONObject area(String id) throws JSONException {
        JSONArray homes = arr(root, "homes");
        for (int i = 0; i < homes.length(); i++) {
            JSONArray areas = arr(homes.getJSONObject(i), "areas");
            for (int j = 0; j < areas.length(); j++) {
                if (areas.getJSONObject(j).optString("area_id").equals(id)) {
                    return areas.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** One more than the largest numeric id field in root[list] (or in all areas), at least first. */
    String nextId(String list, String key, long first) throws JSONException {
        long max = first - 1;
        JSONArray items = arr(root, list);
        for (int i = 0; i < items.length(); i++) {
            max = Math.max(max, items.getJSONObject(i).optLong(key));
            JSONArray areas = items.getJSONObject(i).optJSONArray("areas");
            for (int j = 0; areas != null && j < areas.length(); j++) {
                max = Math.max(max, areas.getJSONObject(j).optLong(key));
            }
        }
        return String.valueOf(max + 1);
    }

    /** The device's history records, oldest (lowest history_id) first. */
    static List<JSONObject> history(JSONObject device) throws JSONException {
        JSONArray records = arr(device, "history");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            list.add(records.getJSONObject(i));
        }
        list.sort(Comparator.comparingLong(record -> record.optLong("history_id")));
        return list;
    }

    /** Appends an empty record, time now, with historyId or else a new id (a millisecond time). */
    static JSONObject addRecord(JSONObject device, String historyId) throws JSONException {
        List<JSONObject> records = history(device);
        long last = records.isEmpty() ? 0 : records.get(records.size() - 1).optLong("history_id");
        long now = System.currentTimeMillis();
        JSONObject record = new JSONObject()
                .put("history_id", historyId != null ? historyId : String.valueOf(Math.max(now, last + 1)))
                .put("time", now / 1000);
        arr(device, "history").put(record);
        return record;
    }

    /** A record's time in seconds: its "time", else the "timestamp" inside one of its values. */
    static long recordTime(JSONObject record) {
        if (record.has("time")) {
            return record.optLong("time");
        }
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            JSONObject value = parse(record.opt(keys.next()));
            if (value != null && value.has("timestamp")) {
                return value.optLong("timestamp");
            }
        }
        return 0;
    }

    /**
     * The temperature readings under key in the device's history, oldest first, each
     * {time in ms, temperature in tenths of a degree, history_id}. A value is a JSON object (or its
     * text) with "temp" in tenths and "timestamp" in seconds (default: the record's time).
     */
    static List<long[]> readings(JSONObject device, String key) throws JSONException {
        List<long[]> list = new ArrayList<>();
        for (JSONObject record : history(device)) {
            JSONObject value = parse(record.opt(key));
            if (value != null && !Double.isNaN(value.optDouble("temp"))) {
                long time = value.optLong("timestamp", recordTime(record)) * 1000;
                list.add(new long[] {time, Math.round(value.optDouble("temp")), record.optLong("history_id")});
            }
        }
        list.sort(Comparator.comparingLong(reading -> reading[0]));
        return list;
    }

    /** The value as a JSON object (it may be one, or its text), or null. */
    static JSONObject parse(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            return value instanceof String ? new JSONObject((String) value) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** o[key] as an array, made empty if absent. */
    static JSONArray arr(JSONObject o, String key) throws JSONException {
        if (o.optJSONArray(key) == null) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    /** o[key] as an object, made empty if absent. */
    static JSONObject obj(JSONObject o, String key) throws JSONException {
        if (o.optJSONObject(key) == null) {
            o.put(key, new JSONObject());
        }
        return o.getJSONObject(key);
    }

    static boolean contains(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) {
            if (a.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Removes every copy of value; true if there was one. */
    static boolean remove(JSONArray a, String value) {
        boolean found = false;
        for (int i = a.length() - 1; i >= 0; i--) {
            if (a.optString(i).equals(value)) {
                a.remove(i);
                found = true;
            }
        }
        return found;
    }
}
