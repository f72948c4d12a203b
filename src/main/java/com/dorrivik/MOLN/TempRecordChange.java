/*
 * Lets the user edit the symptom tags and the child assignment of one temperature history record,
 * whose fields arrive as intent extras. onCreate ticks the checkboxes from the record's "disease"
 * code array and shows either the record's baby name or a list of the device's children, which
 * refresh_names fetches through ITAMachine and MyHandler turns into clickable rows. Clicking a row
 * sets select_name and select_name_id, which the save button reads. Saving builds one JSON string
 * from all fields and uploads it as the history attachment. When a child row is selected, the same
 * string is also written to that child's childrenThermo0N device argument, and the screen finishes
 * only once that update succeeds.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpLoadHistoryAttachmentResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateDeviceResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempRecordChange extends AppCompatActivity {

    /**
     * Message code that refresh_names posts once show_map is filled, so the rows are built by
     * MyHandler.
     */
    private static final int REFRESH_NAMES = 666;

    /**
     * One Toast reused across errors: the first error creates it, and later errors only swap its
     * text, so messages do not queue up.
     */
    Toast toast;

    /**
     * Set in onCreate so the static closeThis can finish the most recently created instance.
     */
    public static TempRecordChange instance = null;
    /**
     * Box type_0N stands for disease code N-1, so type_01 is "00" and type_09 is "08". The loading
     * loop and the save handler must keep this same offset.
     */
    CheckBox type_02,type_01,type_05,type_04,type_03,type_06,type_07,type_08,type_09;
    ImageView back_button,temp_disease_button;
    TextView title_bar_text;
    Context context;
    /**
     * Written by the failure callbacks and read when a toast is shown. It keeps its previous text
     * when an error code maps to nothing.
     */
    String errorLog;
    String baby_name;

    /**
     * Record fields copied from the intent extras; on save they are sent back unchanged, except
     * that disease is rebuilt from the checkboxes.
     */
    String temp,text,image,disease,history_id,type,timestamp;
    /**
     * The code TabContent02.myHandler reloads on, sent to it when a save goes through.
     */
    private final int REFRESH = 120;
    /**
     * select_name_id -1 means no child row is chosen. Values 0 to 9 are row indexes that also pick
     * the childrenThermo0N key on save.
     */
    String select_name = "null";
    int select_name_id = -1;

    LinearLayout children_names;
    /**
     * Child names keyed "name0" to "name9", rebuilt on each successful query; only keys present in
     * the children JSON are stored.
     */
    Map<String, Object> show_map;

    private final int ERROR_TOAST = 106;
    /**
     * Created in onCreate and used by the ITAMachine callbacks to hand UI work to the thread that
     * created it.
     */
    public static MyHandler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_record_change);
        instance = this;

        initFontScale();
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        type_02 = (CheckBox) findViewById(R.id.type_02);
        type_01 = (CheckBox) findViewById(R.id.type_01);
        type_05 = (CheckBox) findViewById(R.id.type_05);
        type_04 = (CheckBox) findViewById(R.id.type_04);
        type_03 = (CheckBox) findViewById(R.id.type_03);
        type_06 = (CheckBox) findViewById(R.id.type_06);
        type_07 = (CheckBox) findViewById(R.id.type_07);
        type_08 = (CheckBox) findViewById(R.id.type_08);
        type_09 = (CheckBox) findViewById(R.id.type_09);
        back_button = (ImageView) findViewById(R.id.back_button);
        title_bar_text = (TextView) findViewById(R.id.title_bar_text);
        temp_disease_button = (ImageView) findViewById(R.id.temp_disease_button);
        context = this;
        // Must exist before refresh_names runs below, since its callbacks post to it.
        mHandler = new MyHandler();
        children_names = (LinearLayout) findViewById(R.id.children_name);

        Intent myintent = getIntent();
        // Extras must be present and disease must be non-null, because its length is read without
        // a check.
        Bundle b =myintent.getExtras();
        history_id =b.getString("history_id");
        temp =b.getString("temp");
        text =b.getString("text");
        image =b.getString("image");
        disease =b.getString("disease");
        type =b.getString("type");
        timestamp =b.getString("timestamp");
        baby_name =b.getString("baby_name");
        title_bar_text.setText(temp);
        // An empty string skips parsing. Each array entry is matched against "00" to "08", and
        // other codes are ignored; for example ["00","04"] ticks type_01 and type_05. A malformed
        // array only logs the exception and leaves every box unticked.
        if (disease.length()>0){
            try {
                JSONArray type_all = new JSONArray(disease);

                for (int i=0;i<type_all.length();i++){
                    if (type_all.get(i).equals("00")){
                        type_01.setChecked(true);
                    } else if (type_all.get(i).equals("01")){
                        type_02.setChecked(true);
                    } else if (type_all.get(i).equals("02")){
                        type_03.setChecked(true);
                    } else if (type_all.get(i).equals("03")){
                        type_04.setChecked(true);
                    } else if (type_all.get(i).equals("04")){
                        type_05.setChecked(true);
                    } else if (type_all.get(i).equals("05")){
                        type_06.setChecked(true);
                    } else if (type_all.get(i).equals("06")){
                        type_07.setChecked(true);
                    } else if (type_all.get(i).equals("07")){
                        type_08.setChecked(true);
                    }  else if (type_all.get(i).equals("08")){
                        type_09.setChecked(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TempRecordChange.this.finish();
            }
        });
        // A record that already has a baby name shows it as a single row with id -1 and no click
        // listener, and no list is fetched. select_name_id then stays -1, so saving keeps
        // baby_name as it is.
        if (baby_name!=null && baby_name.length()>0){
            TextView nameRow = new TextView(this);
            nameRow.setText(baby_name);
            nameRow.setTextSize(14);
            nameRow.setTextColor(Color.parseColor("#646464"));
            nameRow.setPadding(108,27,0,27);
            nameRow.setId(-1);
            children_names.addView(nameRow);
        } else {
            refresh_names();
        }
        temp_disease_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Codes are added in box order, so the saved array is always ascending, e.g.
                // ["01","07"].
                JSONArray type_all = new JSONArray();

                if (type_01.isChecked()){
                    type_all.put("00");
                }
                if (type_02.isChecked()){
                    type_all.put("01");
                }
                if (type_03.isChecked()){
                    type_all.put("02");
                }
                if (type_04.isChecked()){
                    type_all.put("03");
                }
                if (type_05.isChecked()){
                    type_all.put("04");
                }
                if (type_06.isChecked()){
                    type_all.put("05");
                }
                if (type_07.isChecked()){
                    type_all.put("06");
                }
                if (type_08.isChecked()){
                    type_all.put("07");
                }
                if (type_09.isChecked()){
                    type_all.put("08");
                }

                JSONObject jsonObj = new JSONObject();
                try {
                    // disease is stored as a JSON array, while every other field is a string
                    // copied from the extras.
                    jsonObj.put("disease",type_all );
                    jsonObj.put("image",image);
                    jsonObj.put("timestamp",timestamp);
                    jsonObj.put("temp", temp);
                    jsonObj.put("type", type);
                    jsonObj.put("text", text);
                    // A chosen child row replaces the record's baby name; otherwise the name from
                    // the intent is written back.
                    if (select_name_id != -1) {
                        jsonObj.put("baby_name", select_name);
                    } else {
                        jsonObj.put("baby_name", baby_name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The same JSON text goes into the attachment upload and, when a child is chosen,
                // into the per-child device argument.
                final String result = jsonObj.toString();
                // Runs alongside the device update below and does not hold up finish(). Its
                // success signal goes to TabContent02 regardless of MainActivity.recordsTabOpened.
                ITAMachine.upLoadHistoryAttachment(MainActivity.deviceId, history_id, result, new ITAUpLoadHistoryAttachmentResultCallback() {
                    @Override
                    public void onSuccess() {
                        TabContent02.myHandler.sendEmptyMessage(REFRESH);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        // errorLog changes only when the code maps to a message other than null or
                        // "null". The toast is shown directly here rather than through mHandler.
                        if (ErrorCodeReturn.ErrorCodeReturn(errorCode)!=null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")){
                            errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                        }
                        if (toast==null) {
                            toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(errorLog);
                        }
                        toast.show();
                    }
                });

                Map<String, Object> device = new HashMap<>();
                Log.d("moln``````", "" + select_name_id);
                // With no child chosen there is no device update: the records tab is refreshed
                // only if it is open, and the screen closes at once, without waiting for the
                // attachment upload.
                if (select_name_id == -1) {
                    if (MainActivity.recordsTabOpened == 1) {
                        TabContent02.myHandler.sendEmptyMessage(REFRESH);
                    }
                    finish();
                } else if (select_name_id == 0) {
                    // The key suffix is select_name_id padded to two digits, e.g. id 3 writes
                    // "childrenThermo03".
                    device.put("childrenThermo00", result);
                } else if (select_name_id == 1) {
                    device.put("childrenThermo01", result);
                } else if (select_name_id == 2) {
                    device.put("childrenThermo02", result);
                } else if (select_name_id == 3) {
                    device.put("childrenThermo03", result);
                } else if (select_name_id == 4) {
                    device.put("childrenThermo04", result);
                } else if (select_name_id == 5) {
                    device.put("childrenThermo05", result);
                } else if (select_name_id == 6) {
                    device.put("childrenThermo06", result);
                } else if (select_name_id == 7) {
                    device.put("childrenThermo07", result);
                } else if (select_name_id == 8) {
                    device.put("childrenThermo08", result);
                } else if (select_name_id == 9) {
                    device.put("childrenThermo09", result);
                }

                // Here finish waits for the device update. On failure the screen stays open, so
                // the user can retry, and a toast is posted if the code has a message.
                if (select_name_id != -1) {
                    ITAMachine.updateDevice(MainActivity.deviceId, device, new ITAUpdateDeviceResultCallback() {
                        @Override
                        public void onSuccess(String deviceId, String requestNo) {
                            if (MainActivity.recordsTabOpened == 1) {
                                TabContent02.myHandler.sendEmptyMessage(REFRESH);
                            }
                            finish();
                        }

                        @Override
                        public void onFail(String deviceId,int errCode, String requestNo) {
                            if (ErrorCodeReturn.ErrorCodeReturn(errCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")) {
                                errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
                                mHandler.sendEmptyMessage(ERROR_TOAST);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries only the "children" argument for the current device. With deviceId "None_Device" no
     * query is made, REFRESH_NAMES is never posted, and the list stays empty.
     */
    public void refresh_names(){
        List<String> argumentNames = new ArrayList<>();
        argumentNames.add("children");
        if (!MainActivity.deviceId.equals("None_Device")) {
            ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId, argumentNames, "0", "1", "1", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                @Override
                public void onSuccess(String message, List<Bundle> bundleData) {
                    show_map = new HashMap<>();
                    JSONObject childrenJson = null;
                    // Only the first returned bundle is read. An empty result or an empty children
                    // string leaves show_map empty, and the no-child row is still posted.
                    if (bundleData.size() > 0) {
                        if (bundleData.get(0).getString("children").length() > 0) {
                            try {
                                childrenJson = new JSONObject(bundleData.get(0).getString("children"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (childrenJson != null) {
                                try {
                                    // Each name key is copied only if present. A JSON error
                                    // partway through keeps the names copied so far.
                                    if (childrenJson.has("name0")) {
                                        show_map.put("name0", childrenJson.getString("name0"));
                                    }
                                    if (childrenJson.has("name1")) {
                                        show_map.put("name1", childrenJson.getString("name1"));
                                    }
                                    if (childrenJson.has("name2")) {
                                        show_map.put("name2", childrenJson.getString("name2"));
                                    }
                                    if (childrenJson.has("name3")) {
                                        show_map.put("name3", childrenJson.getString("name3"));
                                    }
                                    if (childrenJson.has("name4")) {
                                        show_map.put("name4", childrenJson.getString("name4"));
                                    }
                                    if (childrenJson.has("name5")) {
                                        show_map.put("name5", childrenJson.getString("name5"));
                                    }
                                    if (childrenJson.has("name6")) {
                                        show_map.put("name6", childrenJson.getString("name6"));
                                    }
                                    if (childrenJson.has("name7")) {
                                        show_map.put("name7", childrenJson.getString("name7"));
                                    }
                                    if (childrenJson.has("name8")) {
                                        show_map.put("name8", childrenJson.getString("name8"));
                                    }
                                    if (childrenJson.has("name9")) {
                                        show_map.put("name9", childrenJson.getString("name9"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                    }
                    // Posted on every success, even with no names, so the no-child row always
                    // appears.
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

    public static void closeThis() {
        // Finishes whichever instance was created last; nothing here checks that one exists.
        instance.finish();
    }

    /**
     * Pins text scaling to 1.0 whatever the system font size: scaledDensity is reset to density,
     * e.g. density 2.0 gives scaledDensity 2.0, so 14sp text draws like 14dp.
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
     * Created in onCreate on the UI thread, so messages posted from callbacks are handled there.
     * It builds the child rows and shows error toasts.
     */
    final class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REFRESH_NAMES:
                    // "no specific child" entry followed by one selectable entry per child name
                    TextView noChildRow = new TextView(TempRecordChange.this);
                    noChildRow.setText("无指定");
                    noChildRow.setTextSize(14);
                    noChildRow.setTextColor(Color.parseColor("#646464"));
                    noChildRow.setPadding(108,27,0,27);
                    // Id -1 marks the no-child row; the child rows get resource ids child_01 to
                    // child_10.
                    noChildRow.setId(-1);
                    children_names.addView(noChildRow);
                    noChildRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears every row's highlight before marking the clicked one, so at
                            // most one row is highlighted.
                            for (int i=0;i<children_names.getChildCount();i++){
                                children_names.getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
                            }
                            view.setBackgroundColor(Color.parseColor("#eeeeee"));
                            // Clearing the choice makes the save handler fall back to the record's
                            // baby_name and skip the device update.
                            select_name = "";
                            select_name_id = -1;
                        }
                    });
                    // Builds one row per entry, reading keys name0 upward. For example, three
                    // names give rows for name0, name1 and name2 with ids child_01 to child_03.
                    // show_map holds at most ten keys, so i never passes 9.
                    for (int i=0;i<show_map.size();i++){
                        TextView tv = new TextView(TempRecordChange.this);
                        String name = show_map.get("name"+i).toString();
                        tv.setText(name);
                        tv.setTextSize(14);
                        tv.setTextColor(Color.parseColor("#646464"));
                        tv.setPadding(108,27,0,27);
                        // Row index i gets id child_(i+1); the click handler below maps that id
                        // back to i.
                        if (i == 0){
                            tv.setId(R.id.child_01);
                            children_names.addView(tv);
                        } else if (i == 1){
                            tv.setId(R.id.child_02);
                            children_names.addView(tv);
                        } else if (i == 2){
                            tv.setId(R.id.child_03);
                            children_names.addView(tv);
                        } else if (i == 3){
                            tv.setId(R.id.child_04);
                            children_names.addView(tv);
                        } else if (i == 4){
                            tv.setId(R.id.child_05);
                            children_names.addView(tv);
                        } else if (i == 5){
                            tv.setId(R.id.child_06);
                            children_names.addView(tv);
                        } else if (i == 6){
                            tv.setId(R.id.child_07);
                            children_names.addView(tv);
                        } else if (i == 7){
                            tv.setId(R.id.child_08);
                            children_names.addView(tv);
                        } else if (i == 8){
                            tv.setId(R.id.child_09);
                            children_names.addView(tv);
                        } else if (i == 9){
                            tv.setId(R.id.child_10);
                            children_names.addView(tv);
                        }
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (int i=0;i<children_names.getChildCount();i++){
                                    children_names.getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
                                }
                                view.setBackgroundColor(Color.parseColor("#eeeeee"));
                                // The row's displayed text becomes the name saved with the record.
                                select_name = ((TextView) view).getText().toString();
                                // Reverses the id mapping, child_01 to 0 up to child_10 to 9, so
                                // the index matches the childrenThermo0N key used on save.
                                if (view.getId() == R.id.child_01){
                                    select_name_id = 0;
                                } else if (view.getId() == R.id.child_02){
                                    select_name_id = 1;
                                } else if (view.getId() == R.id.child_03){
                                    select_name_id = 2;
                                } else if (view.getId() == R.id.child_04){
                                    select_name_id = 3;
                                } else if (view.getId() == R.id.child_05){
                                    select_name_id = 4;
                                } else if (view.getId() == R.id.child_06){
                                    select_name_id = 5;
                                } else if (view.getId() == R.id.child_07){
                                    select_name_id = 6;
                                } else if (view.getId() == R.id.child_08){
                                    select_name_id = 7;
                                } else if (view.getId() == R.id.child_09){
                                    select_name_id = 8;
                                } else if (view.getId() == R.id.child_10){
                                    select_name_id = 9;
                                }  else if (view.getId() == -1){
                                    select_name_id = -1;
                                }
                            }
                        });
                    }
                    break;
                case ERROR_TOAST:
                    if (toast==null) {
                        // Built with MainActivity.context rather than this activity, then reused
                        // with new text for later errors.
                        toast = Toast.makeText(MainActivity.context, errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
            }
        }
    }
}
