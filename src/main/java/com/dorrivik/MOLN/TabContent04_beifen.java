/*
 * Shows the status of a hub and two attached devices, nano and thermo: connection icons, animated
 * battery bars and the hub's Wi-Fi name, plus buttons that open each device's settings page.
 * onCreate requests the hub_devinfo property for MainActivity.deviceId through
 * ITAMachine.getDeviceProperty. The callbacks parse that JSON into plain fields and post REFRESH
 * to mHandler, which copies the fields into the views. When deviceId is "None_Device", no request
 * is sent and REFRESH runs on the field defaults, so every icon shows disconnected and both bars
 * show 0%. A failed request also posts ERROR_TOAST to show errorLog.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAGetDevicePropertyResultCallback;
import com.elsatix.cloud.framework.config.ITAProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TabContent04_beifen extends AppCompatActivity {

    ImageView hub_setting;
    ImageView nano_setting;
    ImageView thermo_setting;
    ImageView back_button;

    ImageView nano_connect_state;
    ImageView thermo_connect_state;
    ImageView hub_connect_state;

    /**
     * Static, so it keeps its value across instances; onFail overwrites it only when
     * ErrorCodeReturn yields usable text, otherwise the toast repeats the previous message or
     * shows an empty string.
     */
    static String errorLog = "";

    float now_thermo_battery = 0;
    float now_nano_battery = 0;

    ImageView nano_battery_now;
    ImageView thermo_battery_now;

    TextView nano_battery_text;
    TextView thermo_battery_text;

    TextView hub_wifi_name_text;



    Context context;
    private static final int ERROR_TOAST = 106;
    private static final int REFRESH = 120;

    /**
     * Static and replaced in each onCreate; the request callbacks reach the UI only through it.
     */
    static MyHandler mHandler;
    Toast toast = null;
    /**
     * Written by the property callbacks and read only in REFRESH; the defaults of 0 and "" render
     * as disconnected, 0% and a blank Wi-Fi name.
     */
    int nano_connect = 0;
    int nano_batt = 0;
    int thermo_connect = 0;
    int thermo_batt = 0;
    String wifi_ssid = "";
    /**
     * In REFRESH, 0 shows the hub as disconnected and any other value shows it as connected.
     */
    int hub_connect = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_content04_beifen);
        hub_wifi_name_text = (TextView) findViewById(R.id.hub_wifi_name_text);

        //设备狀態
        hub_setting = (ImageView) findViewById(R.id.hub_bg);
        nano_setting = (ImageView) findViewById(R.id.nano_bg);
        thermo_setting = (ImageView) findViewById(R.id.thermo_bg);

        nano_battery_now = (ImageView) findViewById(R.id.nano_battery_now);
        thermo_battery_now = (ImageView) findViewById(R.id.thermo_battery_now);

        nano_battery_text = (TextView) findViewById(R.id.nano_battery_text);
        thermo_battery_text = (TextView) findViewById(R.id.thermo_battery_text);

        thermo_connect_state = (ImageView) findViewById(R.id.thermo_connect_state);
        nano_connect_state = (ImageView) findViewById(R.id.nano_connect_state);
        hub_connect_state = (ImageView) findViewById(R.id.hub_connect_state);

        initFontScale();

        back_button = (ImageView) findViewById(R.id.back_button);

        mHandler = new MyHandler();
        context = this;

        back_button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hub_setting.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(TabContent04_beifen.this,HubSetting.class);
                startActivity(mainIntent);
            }
        });

        nano_setting.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(TabContent04_beifen.this,NanoSetting.class);
                startActivity(mainIntent);
            }
        });

        thermo_setting.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent mainIntent = new Intent(TabContent04_beifen.this,ThermoSetting.class);
                startActivity(mainIntent);
            }
        });
        // Only the hub_devinfo key is requested; it carries the status of both devices and the
        // Wi-Fi name in one JSON string.
        List<String> keysList = new ArrayList<String>();
        keysList.add("hub_devinfo");
        // equals is called on MainActivity.deviceId, so it must be non-null here.
        if(!MainActivity.deviceId.equals("None_Device")){
        ITAMachine.getDeviceProperty(MainActivity.deviceId, keysList, new ITAGetDevicePropertyResultCallback() {
            @Override
            public void onSuccess(String deviceId, Bundle property, String requestNo) {
                String hub_devinfo = property.getString("hub_devinfo");
                try {
                    // Each getInt or getString throws JSONException if its key is missing or has
                    // the wrong type; then REFRESH is not posted, and any fields parsed before the
                    // failing key keep their new values without being shown.
                    JSONObject hub_devinfo_Json = new JSONObject(hub_devinfo);
                    nano_connect = hub_devinfo_Json.getInt("nano_connect");
                    nano_batt = hub_devinfo_Json.getInt("nano_batt");
                    thermo_connect = hub_devinfo_Json.getInt("thermo_connect");
                    thermo_batt = hub_devinfo_Json.getInt("thermo_batt");
                    wifi_ssid = hub_devinfo_Json.getString("wifi_ssid");
                    // The hub counts as connected only after all five values have parsed.
                    hub_connect = 1;
                    mHandler.sendEmptyMessage(REFRESH);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String deviceId, int errCode, String requestNo, Bundle property) {
                // The text from ErrorCodeReturn is used only when it is neither null nor the
                // string "null"; otherwise errorLog keeps its old value.
                if (ErrorCodeReturn.ErrorCodeReturn(errCode)!= null && !ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null"))
                    errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
                // Only CODE_DEV_OFFLINE clears hub_connect; other failures leave it as it was.
                if(errCode == ITAProtocol.CODE_DEV_OFFLINE){
                    hub_connect = 0;
                }
                // A failed request may still carry device data; it is parsed the same way as on
                // success, but hub_connect is not set to 1 here.
                String hub_devinfo = property.getString("hub_devinfo");
                try {
                    JSONObject hub_devinfo_Json = new JSONObject(hub_devinfo);
                    nano_connect = hub_devinfo_Json.getInt("nano_connect");
                    nano_batt = hub_devinfo_Json.getInt("nano_batt");
                    thermo_connect = hub_devinfo_Json.getInt("thermo_connect");
                    thermo_batt = hub_devinfo_Json.getInt("thermo_batt");
                    wifi_ssid = hub_devinfo_Json.getString("wifi_ssid");
                    mHandler.sendEmptyMessage(REFRESH);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posted after any REFRESH and even when parsing fails, so the error toast appears
                // in every failure case.
                mHandler.sendEmptyMessage(ERROR_TOAST);
            }
        });
        }else{
            mHandler.sendEmptyMessage(REFRESH);
        }
    }

    /**
     * A Handler created in onCreate runs handleMessage on the UI thread, so it can update views
     * the callbacks must not touch.
     */
    public class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            ScaleAnimation nano_sa, thermo_sa;
            switch (msg.what) {
                case REFRESH:
                    hub_wifi_name_text.setText(wifi_ssid);

                    int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    nano_battery_now.measure(w, h);
                    nano_battery_now.getMeasuredWidth();
                    // A negative battery value is shown as an empty bar and "0%".
                    if(nano_batt<0){
                        nano_sa = new ScaleAnimation(0.0f, 0.00f,
                                1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        nano_battery_text.setText("0%");
                    }else{
                        // The bar scales horizontally from 0 to batt/100, pivoting on its left
                        // edge so it grows rightward; nano_batt 75 ends at 0.75 of the full width
                        // with the text "75%".
                        nano_sa = new ScaleAnimation(0.0f, ((float)nano_batt/100),
                                1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        nano_battery_text.setText(nano_batt+"%");
                    }
                    nano_sa.setDuration(500);// 动画时间
                    // Without fill-after, the view would snap back to full width when the 500 ms
                    // animation ends.
                    nano_sa.setFillAfter(true);
                    nano_battery_now.setAnimation(nano_sa);
                    // setAnimation only attaches the animation; startNow makes it start at once.
                    nano_sa.startNow();

                    // Same rule as the nano bar: negative means empty and "0%".
                    if(thermo_batt<0){
                        thermo_sa = new ScaleAnimation(0.0f, 0.00f,
                                1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        thermo_battery_text.setText("0%");
                    }else{
                        thermo_sa = new ScaleAnimation(0.0f, ((float)thermo_batt/100),
                                1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        thermo_battery_text.setText(thermo_batt+"%");
                    }
                    thermo_sa.setDuration(500);// 动画时间
                    thermo_sa.setFillAfter(true);
                    thermo_battery_now.setAnimation(thermo_sa);
                    thermo_sa.startNow();

                    // Only the exact value 1 counts as connected for the devices, unlike the hub
                    // check below, where any non-zero value does.
                    if(nano_connect == 1){
                        nano_connect_state.setImageResource(R.drawable.already_connect);

                    }else{
                        nano_connect_state.setImageResource(R.drawable.none_connect);
                    }

                    if(thermo_connect == 1){
                        thermo_connect_state.setImageResource(R.drawable.already_connect);
                    }else{
                        thermo_connect_state.setImageResource(R.drawable.none_connect);
                    }

                    if(hub_connect == 0){
                        hub_connect_state.setImageResource(R.drawable.none_connect);
                    }else{
                        hub_connect_state.setImageResource(R.drawable.already_connect);
                    }



                    break;
                case ERROR_TOAST:
                    // One Toast is created on the first error and reused afterwards, with only its
                    // text replaced.
                    if (toast == null) {
                        toast = Toast.makeText(context, errorLog,
                                Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Pins the font scale to 1 and sets scaledDensity equal to density, so sp sizes match dp sizes
     * whatever the system font setting is; density 2.0 gives scaledDensity 2.0.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration,
                metrics);
    }

}
