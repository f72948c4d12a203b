/*
 * Shows a paged list of fever statistic records for the current device, fetched with GET requests
 * to the fever statistics endpoint and bound to the list through a SimpleAdapter. MyHandler runs
 * on the main thread. Its REFRESH, REFRESH_DATE and LOAD_MORE cases start a worker thread that
 * calls sendGETRequest and turns the JSON array into row maps in listset. The worker then posts
 * REFRESH_MSG or LOAD_MORE_MSG back, so list and the adapter are changed on the main thread.
 * Paging state lives in startTime, endTime and historyId, which each parsed record moves to
 * itself, so a load-more continues from the last loaded record. Success or failure of each fetch
 * is sent to MyListener2.mHandler.
 */
package com.dorrivik.MOLN;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.imageUtil.HttpsHelper;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most of the state sits in static fields, so the handler, its worker threads and any later
 * instance of this screen share the same list, batch, cursor and scroll position.
 */
public class NanoTimeList extends Activity {


    static Date startdate, enddate;
    public static long timestamp1, timestamp2;
    /**
     * Paging cursor sent as infoId. A refresh resets it to "0", and each parsed record sets it to
     * that record's infoId, so after a batch it holds the last record's id and the next load-more
     * continues from there.
     */
    static String historyId = null;
    /**
     * REFRESH, REFRESH_DATE, LOAD_MORE, REFRESH_MSG, LOAD_MORE_MSG and ERROR_TOAST are handled by
     * MyHandler below. REFRESH_SUCCESS, REFRESH_FAIL, LOAD_MORE_SUCCESS and LOAD_MORE_FAIL are
     * only sent from here to MyListener2.mHandler.
     */
    public static final int LOAD_MORE_SUCCESS = 0x0076;
    private static final int REFRESH_SUCCESS = 0x0077;
    private static final int REFRESH = 0x0078;
    private static final int LOAD_MORE = 0x0079;
    protected static final int LOAD_MORE_FAIL = 0x007b;
    protected static final int REFRESH_FAIL = 0x007a;
    private static final int ERROR_TOAST = 0x006a;
    private static final int REFRESH_DATE = 0x0087;
    ImageView back_button;
    static Context context;
    /**
     * One reused toast. The first error creates it and later errors only change its text, so quick
     * repeated errors replace the message instead of stacking new toasts.
     */
    static Toast toast = null;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there. Worker threads post to
     * it to get list changes back onto the main thread.
     */
    public static MyHandler myHandler;
    public static final int LOAD_MORE_MSG = 0x007c;
    private static final int REFRESH_MSG = 0x007d;
    /**
     * Row to scroll to after an update: 0 after a refresh, or the old row count after a load-more
     * so the first new row shows. Being static, it carries over to a new instance of this screen.
     */
    private static int now_location = 0;
    private static boolean isFirstIn = true;
    private static final int INITHOLIDAY = 0x008a;
    /**
     * Text for the next ERROR_TOAST. Worker threads set it just before they send that message.
     */
    static String errorLog = "";
    /**
     * Query window in epoch milliseconds. A refresh sets it to the 90 days before now. Each parsed
     * record then moves endTime to its startstamp and startTime to 90 days earlier, and that is
     * the window the next load-more asks for.
     */
    long startTime, endTime;
    static boolean cansend = true, moresend = false;
    static PullableListView listView;
    static SimpleAdapter adapter;
    /**
     * Rows of the latest batch, built on a worker thread and replaced on every non-empty response.
     * REFRESH_MSG and LOAD_MORE_MSG copy it into list.
     */
    static List<Map<String, Object>> listset;
    /**
     * Backing list the adapter holds. After onCreate it is only changed in place with clear and
     * addAll on the main thread, because assigning a new list would leave the adapter showing the
     * old one.
     */
    private static List<Map<String, Object>> list;
    static String responseCode;
    PullToRefreshLayout ptr1;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nano_time_list);
        context = this;
        initFontScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
        myHandler = new MyHandler();
        //绑定控件
        back_button = (ImageView) findViewById(R.id.back_button);
        // The back arrow closes this screen the same way the back key does.
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NanoTimeList.this.finish();
            }
        });
        // From here on context is the application context, which the adapter and the error toast
        // use. It stays valid after this activity finishes.
        context = getApplicationContext();
        ptr1 = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        // MyListener2 receives the pull callbacks, and its mHandler is where MyHandler reports
        // refresh and load-more results.
        ptr1.setOnRefreshListener(new MyListener2());
        listView = (PullableListView) findViewById(R.id.myList1);
        list = new ArrayList<Map<String, Object>>();
        // Each from-key binds to the view id at the same index. The row maps built in MyHandler
        // must use these keys exactly as spelled here, including nano_cicle_bg and
        // feveer_end_time, or that view gets no data.
        adapter = new SimpleAdapter(context, list, R.layout.nano_time_list, new String[]{"start_time", "end_time", "min_temp", "max_temp", "nano_cicle_bg", "fever_start_time", "feveer_end_time", "fever_time_line", "fever_time_text", "history_id", "nano_time_day"}, new int[]{R.id.start_time, R.id.end_time, R.id.min_temp, R.id.max_temp, R.id.nano_circle_bg, R.id.fever_start_time, R.id.fever_end_time, R.id.fever_time_line, R.id.fever_time_text, R.id.history_id, R.id.nano_time_day});
        listView.setAdapter(adapter);
        // Restores the static scroll position kept in now_location.
        listView.setSelection(now_location);
        bundle = new Bundle();


        // Starts a refresh as soon as the screen opens, so the first page loads without a pull
        // gesture.
        ptr1.autoRefresh();
        ptr1.canPullDown_self = true;

    }


    /**
     * Converts a local "yyyy-MM-dd HH:mm:ss" time to epoch seconds as a string by keeping the
     * first 10 digits of the millisecond value, e.g. 1496505600000 gives "1496505600". This equals
     * dividing by 1000 only while the millisecond value has 13 digits. Input that cannot be parsed
     * returns null. Only ParseException is caught, so a value with fewer than 10 digits makes
     * substring throw.
     */
    public static String getTime(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            re_time = str.substring(0, 10);
        } catch (ParseException e) {
        }
        return re_time;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键关闭当前页面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            NanoTimeList.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //定义HttpURLConnection进行http请求方法
    private static String sendGETRequest(String path,
                                         Map<String, String> params) throws Exception {
        // Builds path?key=value&... with each value URL-encoded as UTF-8 and keys left as they
        // are. Pairs follow the map's iteration order, which a HashMap does not fix. With null or
        // empty params the URL ends in a bare "?".
        StringBuilder sb = new StringBuilder();
        // 使用StringBuilder对象 构建出：path?key=value&key2=value2的字符串。
        sb.append(path).append("?");
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) //   获得params对象的键值对的set集合
            {
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
                sb.append("&");
            }
            // Drops the "&" left after the last pair, e.g. {queryNum=10, infoId=0} gives
            // "queryNum=10&infoId=0", in either order.
            sb.deleteCharAt(sb.length() - 1);
        }
        URL url = new URL(sb.toString());
        HttpURLConnection conn = HttpsHelper.openConnection(url.toString());
        // Gives up connecting after 5000 ms. The timeout is thrown to the caller, whose catch
        // reports the fetch as failed.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");

        // Only HTTP 200 returns the body. Any other status returns "[]", which callers parse as an
        // empty array and report as no data.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb2 = new StringBuilder();
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // Each line gets a trailing newline, which the JSON parser skips as
                    // whitespace.
                    sb2.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb2.toString();
        }
        return "[]";
    }


    //使用hashMap形成地址数据格式
    static Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // Sends one query with a fixed device id and a fixed time window, and only logs the
            // response and its length. Nothing is parsed or shown.
            Map<String, String> params = new HashMap<>();
            params.put("deviceID", "0076000000000006");
            params.put("startTime", "1496505600000");
            params.put("endTime", "1501776000000");
            params.put("queryNum", "10");
            params.put("infoId", "0");
            String path = ServerAddress.fever() + "/statistic/fever";
            try {
                String get_result = sendGETRequest(path, params);
                Log.d("MOLNaaaaaa======", get_result);
                Log.d("MOLNaaaaaa======", get_result.length() + "");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Sets fontScale to 1 and makes scaledDensity equal to density, so sp text sizes render like
     * dp and the rows ignore the user's system font size setting.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1; //0.85 small size, 1 standard size,1.15 big size, 1.3 bigger size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Non-static inner handler, so its worker threads can write the activity's startTime and
     * endTime. The fetch cases do network work off the main thread, and the *_MSG cases apply the
     * results on it.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows errorLog as the worker set it before sending this message.
                case ERROR_TOAST:
                    if (toast == null)
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    else
                        toast.setText(errorLog);
                    toast.show();
                    break;
                // Same fetch as REFRESH below, differing only in the toast text for an empty
                // result. It restarts paging over the 90 days before now.
                case REFRESH_DATE:
                    // Reset on the main thread before the worker starts, so this query starts over
                    // instead of continuing from the last load-more.
                    historyId = "0";
                    // With no bound device ("None_Device") no request is sent, and the refresh
                    // ends as failed at once.
                    if (!MainActivity.deviceId.equals("None_Device")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> params = new HashMap<>();
                                params.put("deviceID", MainActivity.deviceId);
                                long time = System.currentTimeMillis();
                                // 90 days is 90*24*3600*1000 = 7,776,000,000 ms. The int part
                                // 90*24*3600 = 7,776,000 fits in an int, and the final 1000L makes
                                // the product a long, so it does not overflow.
                                startTime = time - 90 * 24 * 3600 * 1000L;
                                endTime = time;
                                String startTime_str = String.valueOf(startTime);
                                String endTime_str = String.valueOf(endTime);
                                params.put("startTime", startTime_str);
                                params.put("endTime", endTime_str);
                                params.put("queryNum", "10");
                                params.put("infoId", historyId);
                                try {
                                    String path = ServerAddress.fever() + "/statistic/fever";
                                    String get_result = sendGETRequest(path, params);
                                    // A non-200 status arrives here as "[]" and takes the empty
                                    // branch.
                                    JSONArray jsonArray = new JSONArray(get_result);
                                    Log.d("MOLNaaaaaa======", startTime_str);
                                    Log.d("MOLNaaaaaa======", endTime_str);
                                    if (jsonArray.length() > 0) {
                                        // A new list for each batch. Rows are added here and read
                                        // later by REFRESH_MSG on the main thread.
                                        listset = new ArrayList<Map<String, Object>>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            // Any missing key or wrong type makes getLong, getInt
                                            // or getJSONArray throw. The outer catch then drops
                                            // the whole batch and ends the refresh as failed.
                                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                                            Date start = new Date(jsonObject.getLong("startstamp"));
                                            // Both formats use the device's default time zone.
                                            // nano_time_day is the day heading and start_time the
                                            // clock time of the record's start.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                                            String nano_time_day = sdf.format(start);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                                            String start_time = sdf1.format(start);
                                            map.put("start_time", start_time);
                                            map.put("nano_time_day", nano_time_day);

                                            Date end = new Date(jsonObject.getLong("endstamp"));
                                            String end_time = sdf1.format(end);
                                            map.put("end_time", end_time);

                                            // Temperatures arrive as integers and are divided by
                                            // 10, e.g. 372 gives 37.2.
                                            float minTemp = jsonObject.getInt("mintemp") / 10.0f;
                                            float maxTemp = jsonObject.getInt("maxtemp") / 10.0f;
                                            map.put("min_temp", minTemp);
                                            map.put("max_temp", maxTemp);

                                            // Only the first fever entry is shown. A non-empty
                                            // array selects the fever circle and fills in its
                                            // start and end times. An empty one selects the normal
                                            // circle with blank times and the no-fever label.
                                            JSONArray fever_datas = jsonObject.getJSONArray("fever");
                                            if (fever_datas.length() > 0) {
                                                map.put("nano_cicle_bg", R.drawable.fever_circle_bg);
                                                JSONObject feverObject = new JSONObject(fever_datas.get(0).toString());
                                                Date feverStart = new Date(feverObject.getLong("feverStartTime"));
                                                String fever_start_time = sdf1.format(feverStart);
                                                map.put("fever_start_time", fever_start_time);

                                                Date feverEnd = new Date(feverObject.getLong("feverEndTime"));
                                                String fever_end_time = sdf1.format(feverEnd);
                                                map.put("feveer_end_time", fever_end_time);

                                                map.put("fever_time_line", "-");
                                                map.put("fever_time_text", "发烧时间");
                                            } else {
                                                map.put("nano_cicle_bg", R.drawable.normal_circle_bg);
                                                map.put("fever_start_time", "");
                                                map.put("feveer_end_time", "");
                                                map.put("fever_time_line", "");
                                                map.put("fever_time_text", "未发烧");
                                            }
                                            // Moves the window to this record. After the loop,
                                            // endTime is the last record's start and startTime is
                                            // 90 days before it, e.g. startstamp 1501776000000
                                            // gives startTime 1494000000000.
                                            endTime = jsonObject.getLong("startstamp");
                                            startTime = endTime - 90 * 24 * 3600 * 1000L;

                                            map.put("history_id", jsonObject.getLong("infoId"));
                                            // historyId follows the same record, so cursor and
                                            // window both name the last parsed record. If a later
                                            // record fails to parse, the batch is dropped but the
                                            // cursor stays on the last good record.
                                            historyId = String.valueOf(jsonObject.getLong("infoId"));
                                            listset.add(map);
                                        }
                                        // Hands the batch to the main thread, which replaces the
                                        // rows and then reports success.
                                        myHandler.sendEmptyMessage(REFRESH_MSG);
                                    } else {
                                        // An empty array ends the refresh as failed. errorLog is
                                        // set before ERROR_TOAST is sent, so the toast shows the
                                        // no-data text.
                                        MyListener2.mHandler.sendEmptyMessage(REFRESH_FAIL);
                                        errorLog = "没有获取到数据";
                                        myHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Network, status or JSON errors end the refresh as failed
                                    // without a toast.
                                    MyListener2.mHandler.sendEmptyMessage(REFRESH_FAIL);
                                }
                            }
                        }).start();
                    } else {
                        MyListener2.mHandler.sendEmptyMessage(REFRESH_FAIL);
                    }
                    break;
                // Same steps as REFRESH_DATE above. Only the toast text for an empty result
                // differs.
                case REFRESH:
                    historyId = "0";
                    if (!MainActivity.deviceId.equals("None_Device")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> params = new HashMap<>();
                                params.put("deviceID", MainActivity.deviceId);
                                long time = System.currentTimeMillis();
                                startTime = time - 90 * 24 * 3600 * 1000L;
                                endTime = time;
                                String startTime_str = String.valueOf(startTime);
                                String endTime_str = String.valueOf(endTime);
                                params.put("startTime", startTime_str);
                                params.put("endTime", endTime_str);
                                params.put("queryNum", "10");
                                params.put("infoId", historyId);
                                try {
                                    String path = ServerAddress.fever() + "/statistic/fever";
                                    String get_result = sendGETRequest(path, params);
                                    JSONArray jsonArray = new JSONArray(get_result);
                                    Log.d("MOLNaaaaaa======", startTime_str);
                                    Log.d("MOLNaaaaaa======", endTime_str);
                                    if (jsonArray.length() > 0) {
                                        listset = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Map<String, Object> map = new HashMap<>();
                                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                                            Date start = new Date(jsonObject.getLong("startstamp"));
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                                            String nano_time_day = sdf.format(start);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                                            String start_time = sdf1.format(start);
                                            map.put("start_time", start_time);
                                            map.put("nano_time_day", nano_time_day);

                                            Date end = new Date(jsonObject.getLong("endstamp"));
                                            String end_time = sdf1.format(end);
                                            map.put("end_time", end_time);

                                            float minTemp = jsonObject.getInt("mintemp") / 10.0f;
                                            float maxTemp = jsonObject.getInt("maxtemp") / 10.0f;
                                            map.put("min_temp", minTemp);
                                            map.put("max_temp", maxTemp);

                                            JSONArray fever_datas = jsonObject.getJSONArray("fever");
                                            if (fever_datas.length() > 0) {
                                                map.put("nano_cicle_bg", R.drawable.fever_circle_bg);
                                                JSONObject feverObject = new JSONObject(fever_datas.get(0).toString());
                                                Date feverStart = new Date(feverObject.getLong("feverStartTime"));
                                                String fever_start_time = sdf1.format(feverStart);
                                                map.put("fever_start_time", fever_start_time);

                                                Date feverEnd = new Date(feverObject.getLong("feverEndTime"));
                                                String fever_end_time = sdf1.format(feverEnd);
                                                map.put("feveer_end_time", fever_end_time);

                                                map.put("fever_time_line", "-");
                                                map.put("fever_time_text", "发烧时间");
                                            } else {
                                                map.put("nano_cicle_bg", R.drawable.normal_circle_bg);
                                                map.put("fever_start_time", "");
                                                map.put("feveer_end_time", "");
                                                map.put("fever_time_line", "");
                                                map.put("fever_time_text", "未发烧");
                                            }
                                            endTime = jsonObject.getLong("startstamp");
                                            startTime = endTime - 90 * 24 * 3600 * 1000L;

                                            map.put("history_id", jsonObject.getLong("infoId"));
                                            historyId = String.valueOf(jsonObject.getLong("infoId"));
                                            listset.add(map);
                                        }
                                        myHandler.sendEmptyMessage(REFRESH_MSG);
                                    } else {
                                        MyListener2.mHandler.sendEmptyMessage(REFRESH_FAIL);
                                        // An empty result here shows a fetch-failed message
                                        // instead of the no-data text REFRESH_DATE uses.
                                        errorLog = "错误信息：获取数据失败";
                                        myHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MyListener2.mHandler.sendEmptyMessage(REFRESH_FAIL);
                                }
                            }
                        }).start();
                    } else {
                        MyListener2.mHandler.sendEmptyMessage(REFRESH_FAIL);
                    }
                    break;
                // Runs on the main thread. It replaces all rows with the new batch and scrolls
                // back to the top.
                case REFRESH_MSG:
                    now_location = 0;
                    // clear and addAll keep the same list object the adapter holds, so
                    // notifyDataSetChanged sees the new rows.
                    list.clear();
                    list.addAll(listset);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(now_location);
                    // Success is reported only after the new rows are in the adapter.
                    MyListener2.mHandler.sendEmptyMessage(REFRESH_SUCCESS);
                    break;
                // Continues from the cursor the last parsed record left and resets neither
                // historyId nor the window. Until a record has been parsed, historyId is null, and
                // encoding it in sendGETRequest throws, which ends as LOAD_MORE_FAIL.
                case LOAD_MORE:
                    if (!MainActivity.deviceId.equals("None_Device")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> params = new HashMap<>();
                                params.put("deviceID", MainActivity.deviceId);
                                // These read the values written by the previous batch's loop, so
                                // the window ends at the last parsed record's start.
                                String startTime_str = String.valueOf(startTime);
                                String endTime_str = String.valueOf(endTime);
                                params.put("startTime", startTime_str);
                                params.put("endTime", endTime_str);
                                params.put("queryNum", "10");
                                params.put("infoId", historyId);
                                try {
                                    String path = ServerAddress.fever() + "/statistic/fever";
                                    String get_result = sendGETRequest(path, params);
                                    JSONArray jsonArray = new JSONArray(get_result);
                                    Log.d("MOLNaaaaaa======", startTime_str);
                                    Log.d("MOLNaaaaaa======", endTime_str);
                                    if (jsonArray.length() > 0) {
                                        listset = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Map<String, Object> map = new HashMap<>();
                                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                                            Date start = new Date(jsonObject.getLong("startstamp"));
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                                            String nano_time_day = sdf.format(start);
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                                            String start_time = sdf1.format(start);
                                            map.put("start_time", start_time);
                                            map.put("nano_time_day", nano_time_day);

                                            Date end = new Date(jsonObject.getLong("endstamp"));
                                            String end_time = sdf1.format(end);
                                            map.put("end_time", end_time);

                                            float minTemp = jsonObject.getInt("mintemp") / 10.0f;
                                            float maxTemp = jsonObject.getInt("maxtemp") / 10.0f;
                                            map.put("min_temp", minTemp);
                                            map.put("max_temp", maxTemp);

                                            JSONArray fever_datas = jsonObject.getJSONArray("fever");
                                            if (fever_datas.length() > 0) {
                                                map.put("nano_cicle_bg", R.drawable.fever_circle_bg);
                                                JSONObject feverObject = new JSONObject(fever_datas.get(0).toString());
                                                Date feverStart = new Date(feverObject.getLong("feverStartTime"));
                                                String fever_start_time = sdf1.format(feverStart);
                                                map.put("fever_start_time", fever_start_time);

                                                Date feverEnd = new Date(feverObject.getLong("feverEndTime"));
                                                String fever_end_time = sdf1.format(feverEnd);
                                                map.put("feveer_end_time", fever_end_time);

                                                map.put("fever_time_line", "-");
                                                map.put("fever_time_text", "发烧时间");
                                            } else {
                                                map.put("nano_cicle_bg", R.drawable.normal_circle_bg);
                                                map.put("fever_start_time", "");
                                                map.put("feveer_end_time", "");
                                                map.put("fever_time_line", "");
                                                map.put("fever_time_text", "未发烧");
                                            }
                                            endTime = jsonObject.getLong("startstamp");
                                            startTime = endTime - 90 * 24 * 3600 * 1000L;

                                            map.put("history_id", jsonObject.getLong("infoId"));
                                            historyId = String.valueOf(jsonObject.getLong("infoId"));
                                            listset.add(map);
                                        }
                                        // The new rows are appended on the main thread through
                                        // LOAD_MORE_MSG.
                                        myHandler.sendEmptyMessage(LOAD_MORE_MSG);
                                    } else {
                                        // An empty page ends the load-more as failed with a
                                        // no-more-data toast. The cursor is unchanged, so another
                                        // pull repeats the same query.
                                        MyListener2.mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                                        errorLog = "没有更多数据";
                                        myHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MyListener2.mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                                }
                            }
                        }).start();
                    } else {
                        MyListener2.mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                    }
                    break;
                // Takes the old row count before appending, so the selection lands on the first
                // new row. With 10 rows and a batch of 10, rows 10 to 19 are added and row 10 is
                // selected.
                case LOAD_MORE_MSG:
                    now_location = list.size();
                    list.addAll(listset);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(now_location);
                    // Success goes to the listener only after the appended rows are in the
                    // adapter.
                    MyListener2.mHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                    break;
            }
        }
    }
}
