/*
 * Builds one care-record JSON from the form and hands it to save(), which this class sends as the
 * device's "daily" argument. Subclasses change the screen through three hooks: layout() picks the
 * content view, fill() seeds timestamp, image, baby_name and the edit texts before the rest of
 * onCreate reads them, and save() picks where the JSON goes; both save paths end in saved() or
 * failed(). The child names come from the latest "children" argument, fetched asynchronously and
 * turned into clickable rows by MyHandler on the UI thread.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateDeviceResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding a care record (喂药, 喂奶 or 换尿不湿, with notes and a child). The record JSON is
 * written as the device argument "daily", whose history TabContent02 lists. UserRecordChange edits
 * a record with the same form.
 */
public class UserRecordUpload extends AppCompatActivity {

    private static final int REFRESH_NAMES = 666;
    private static final int ERROR_TOAST = 106;
    /**
     * Same value as the literal 120 that TabContent02.myHandler reloads on.
     */
    private final int REFRESH = 120;
    /**
     * Row ids for children name0..name9; a row's position here is its select_name_id.
     */
    private static final int[] CHILD_IDS = {R.id.child_01, R.id.child_02, R.id.child_03, R.id.child_04,
            R.id.child_05, R.id.child_06, R.id.child_07, R.id.child_08, R.id.child_09, R.id.child_10};

    public static UserRecordUpload instance = null;
    /**
     * Static and replaced by each onCreate, so it belongs to the newest form; callbacks started by
     * an older form post to it too.
     */
    public static MyHandler mHandler;

    Toast toast;
    Context context;
    /**
     * Null until a failure or an empty Save sets it; ERROR_TOAST is only posted after it has been
     * set.
     */
    String errorLog;
    ImageView back_button;
    TextView finish_button,record_time;
    RadioGroup record_type_group;
    EditText nursing_edit,diapers_edit,drug_edit,text_edit;
    LinearLayout children_names;
    /**
     * Filled by refresh_names with the name0..name9 keys found in the latest "children" JSON; null
     * until the first successful reply.
     */
    Map<String, Object> show_map;

    /**
     * -1 while no child row is chosen ("无指定"), 0..9 after one is; baby_name is kept then.
     */
    String select_name = "";
    int select_name_id = -1;
    /**
     * timestamp is seconds since the epoch as a string; image and baby_name stay "" unless fill()
     * sets them.
     */
    String timestamp, image = "", baby_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() is overridable, so a subclass's layout is inflated here, and every findViewById
        // below needs its ids in that layout too.
        setContentView(layout());
        instance = this;

        initFontScale();
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        back_button = (ImageView) findViewById(R.id.back_button);
        finish_button = (TextView) findViewById(R.id.finish_button);
        record_time = (TextView) findViewById(R.id.record_time);
        record_type_group = (RadioGroup) findViewById(R.id.record_type_group);
        nursing_edit = (EditText) findViewById(R.id.nursing_edit);
        diapers_edit = (EditText) findViewById(R.id.diapers_edit);
        drug_edit = (EditText) findViewById(R.id.drug_edit);
        text_edit = (EditText) findViewById(R.id.text_edit);
        children_names = (LinearLayout) findViewById(R.id.children_name);
        context = this;
        mHandler = new MyHandler();
        // Runs after the views are found and before baby_name is checked below, because a subclass
        // sets baby_name and the edit texts here.
        fill();

        // The "+" tab gives no type; the record-type popup gives "喂药", "喂奶" or "换尿不湿".
        String type = getIntent().getStringExtra("type");
        // Any other or missing type keeps whichever button the layout checks, possibly none.
        if ("喂药".equals(type)) {
            record_type_group.check(R.id.record_type_drug);
        } else if ("喂奶".equals(type)) {
            record_type_group.check(R.id.record_type_nursing);
        } else if ("换尿不湿".equals(type)) {
            record_type_group.check(R.id.record_type_diapers);
        }

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // As in TempRecordChange: a record that names a child only shows that name.
        if (baby_name.length() > 0) {
            TextView nameRow = new TextView(this);
            nameRow.setText(baby_name);
            nameRow.setTextSize(14);
            nameRow.setTextColor(Color.parseColor("#646464"));
            nameRow.setPadding(108,27,0,27);
            // Id -1 matches no CHILD_IDS entry and this row gets no click listener, so
            // select_name_id stays -1 and the kept baby_name is saved.
            nameRow.setId(-1);
            children_names.addView(nameRow);
        } else {
            refresh_names();
        }

        finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nursing = nursing_edit.getText().toString().trim();
                String diapers = diapers_edit.getText().toString().trim();
                String drug = drug_edit.getText().toString().trim();
                String text = text_edit.getText().toString().trim();
                // Emptiness is judged on trimmed text, so a form holding only spaces is refused
                // with a toast.
                if (nursing.length() == 0 && diapers.length() == 0 && drug.length() == 0 && text.length() == 0) {
                    errorLog = "请输入记录内容";
                    mHandler.sendEmptyMessage(ERROR_TOAST);
                    return;
                }

                // With no button checked, type stays "" and the record is still saved.
                String type = "";
                if (record_type_group.getCheckedRadioButtonId() == R.id.record_type_drug) {
                    type = "喂药";
                } else if (record_type_group.getCheckedRadioButtonId() == R.id.record_type_nursing) {
                    type = "喂奶";
                } else if (record_type_group.getCheckedRadioButtonId() == R.id.record_type_diapers) {
                    type = "换尿不湿";
                }

                // Same keys TabContent02 reads from a "daily" value; there is no temp, so the row
                // opens UserRecordChange.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("type", type);
                    // JSONObject.put with a null value removes the key, so a null timestamp leaves
                    // "timestamp" out of the record entirely.
                    jsonObj.put("timestamp", timestamp);
                    jsonObj.put("text", text);
                    jsonObj.put("image", image);
                    // A chosen child row saves its shown name, e.g. tapping the name2 row sets
                    // select_name_id 2 and saves that name; with 无指定 or nothing chosen the
                    // passed-in name is kept, "" for a new record.
                    jsonObj.put("baby_name", select_name_id != -1 ? select_name : baby_name);
                    jsonObj.put("nursing", nursing);
                    jsonObj.put("diapers", diapers);
                    jsonObj.put("drug", drug);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException above is only printed; the keys put before it are still saved.
                save(jsonObj.toString());
            }
        });
    }

    int layout() {
        return R.layout.activity_user_record_upload;
    }

    /**
     * The record is dated when the screen opens, in seconds as TabContent02 reads it.
     */
    void fill() {
        Date now = new Date();
        // Integer division drops the milliseconds: 1700000000123 ms becomes "1700000000", and the
        // shown minute comes from the same Date.
        timestamp = String.valueOf(now.getTime() / 1000);
        record_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
    }

    /**
     * Writes the record as the device argument "daily"; on success TabContent02 reloads.
     */
    void save(String record) {
        // Only the "daily" key is sent in this update.
        Map<String, Object> device = new HashMap<>();
        device.put("daily", record);
        ITAMachine.updateDevice(MainActivity.deviceId, device, new ITAUpdateDeviceResultCallback() {
            @Override
            public void onSuccess(String deviceId, String requestNo) {
                saved();
            }

            @Override
            public void onFail(String deviceId, int errCode, String requestNo) {
                failed(errCode);
            }
        });
    }

    void saved() {
        // The flag guards the records tab's static handler, where REFRESH reloads the list; this
        // screen finishes either way.
        if (MainActivity.recordsTabOpened == 1) {
            TabContent02.myHandler.sendEmptyMessage(REFRESH);
        }
        finish();
    }

    void failed(int errCode) {
        // A code mapped to null or the text "null" gives no toast, so that failure leaves the form
        // open without a message.
        if (ErrorCodeReturn.ErrorCodeReturn(errCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")) {
            errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
            mHandler.sendEmptyMessage(ERROR_TOAST);
        }
    }

    /**
     * Fetches the latest "children" argument into show_map (name0..name9), then posts REFRESH_NAMES.
     * Nothing is queried while deviceId is "None_Device".
     */
    public void refresh_names(){
        List<String> argumentNames = new ArrayList<>();
        argumentNames.add("children");
        if (!MainActivity.deviceId.equals("None_Device")) {
            ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId, argumentNames, "0", "1", "1", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                @Override
                public void onSuccess(String message, List<Bundle> bundleData) {
                    // A fresh map per reply, so names do not pile up across calls; an empty reply
                    // or bad JSON leaves it empty.
                    show_map = new HashMap<>();
                    if (bundleData.size() > 0 && bundleData.get(0).getString("children") != null
                            && bundleData.get(0).getString("children").length() > 0) {
                        try {
                            JSONObject childrenJson = new JSONObject(bundleData.get(0).getString("children"));
                            // Only name0..name9 are read, one per CHILD_IDS slot:
                            // {"name0":"A","name3":"B"} fills two entries and the other slots stay
                            // out.
                            for (int i = 0; i < CHILD_IDS.length; i++) {
                                if (childrenJson.has("name" + i)) {
                                    show_map.put("name" + i, childrenJson.getString("name" + i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Posted even when no names were found, so the 无指定 row is still added; on
                    // failure, or with "None_Device", no rows appear.
                    mHandler.sendEmptyMessage(REFRESH_NAMES);
                }

                @Override
                public void onFail(String deviceId, int errCode) {
                    if (ErrorCodeReturn.ErrorCodeReturn(errCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")) {
                        errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
                        mHandler.sendEmptyMessage(ERROR_TOAST);
                    }
                }
            });
        }
    }

    /**
     * Adds one selectable name row; id -1 is the "无指定" row, otherwise one of CHILD_IDS.
     */
    private void addNameRow(String name, int id) {
        TextView tv = new TextView(this);
        tv.setText(name);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#646464"));
        tv.setPadding(108,27,0,27);
        // The view id is how the click handler maps a row back to its slot.
        tv.setId(id);
        children_names.addView(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row is reset to white first, so at most one row is highlighted.
                for (int i=0;i<children_names.getChildCount();i++){
                    children_names.getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                view.setBackgroundColor(Color.parseColor("#eeeeee"));
                select_name = ((TextView) view).getText().toString();
                // Reset before the search, so the 无指定 row, whose id matches no CHILD_IDS entry,
                // clears the choice.
                select_name_id = -1;
                for (int i = 0; i < CHILD_IDS.length; i++) {
                    if (view.getId() == CHILD_IDS[i]) {
                        select_name_id = i;
                    }
                }
            }
        });
    }

    /**
     * Needs an onCreate to have run first, since instance starts as null.
     */
    public static void closeThis() {
        instance.finish();
    }

    /**
     * Forces fontScale to 1.0 and sets scaledDensity equal to density, so sp equals dp.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.0; // 0.85 小, 1 标准大小, 1.15 大， 1.3 更大,
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Created in onCreate on the UI thread; callbacks post here instead of touching views.
     */
    final class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_NAMES:
                    // Rows are appended, not replaced, so each REFRESH_NAMES adds a full set; in
                    // this class refresh_names is only called from onCreate.
                    addNameRow("无指定", -1);
                    for (int i = 0; i < CHILD_IDS.length; i++) {
                        // Slots are added in index order, so rows follow name0..name9 whatever
                        // order the JSON had.
                        if (show_map.containsKey("name" + i)) {
                            addNameRow(show_map.get("name" + i).toString(), CHILD_IDS[i]);
                        }
                    }
                    break;
                case ERROR_TOAST:
                    // One Toast is reused and its text replaced, so repeated errors do not queue
                    // new toasts.
                    if (toast==null) {
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
            }
        }
    }
}
