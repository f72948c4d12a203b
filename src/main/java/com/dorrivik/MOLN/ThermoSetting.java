/*
 * Asks the cloud SDK for the hub's "hub_devinfo" property, parses its JSON for one sensor's
 * connect flag and battery level, and hands them to a Handler to show. The sensor name, layout and
 * view ids are instance fields, so a subclass can set them in an initializer block, which runs
 * before onCreate reads them. SDK callbacks only write connect, batt and errorLog and post REFRESH
 * or ERROR_TOAST; only the handler touches views.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAGetDevicePropertyResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The thermo (thermometer): its connection and battery from the hub's "hub_devinfo" (the
 * thermo_connect and thermo_batt fields).
 */
public class ThermoSetting extends AppCompatActivity {
    /**
     * Set by every onCreate, including a NanoSetting's through super.onCreate, so it can hold a
     * NanoSetting.
     */
    public static ThermoSetting instance = null;
    ImageView back_button;
    ImageView connect_state;
    TextView battery_text;
    /**
     * The sensor whose hub_devinfo fields (<sensor>_connect, <sensor>_batt) the screen shows, and
     * its layout and views; NanoSetting sets its own.
     */
    String sensor = "thermo";
    int layout = R.layout.activity_thermo_setting;
    int connectView = R.id.thermo_connect_state;
    int batteryView = R.id.thermo_battery_text;
    Context context;
    MyHandler mHandler;
    Toast toast = null;
    String errorLog = "";
    /**
     * Last parsed values; they stay 0 (not connected, 0%) until a hub_devinfo reply is read.
     */
    int connect = 0;
    int batt = 0;
    private static final int ERROR_TOAST = 106;
    private static final int REFRESH = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout already holds the subclass's value here, because field initializers and
        // initializer blocks run in the constructor, before onCreate.
        setContentView(layout);
        instance = this;
        context = this;
        // Created on the UI thread in onCreate, so its messages run there; it has to exist before
        // the request below, whose callbacks post to it.
        mHandler = new MyHandler();
        initFontScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        back_button = (ImageView) findViewById(R.id.back_button);
        connect_state = (ImageView) findViewById(connectView);
        battery_text = (TextView) findViewById(batteryView);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The single key asked for; the reply carries hub_devinfo as a JSON string in the Bundle.
        List<String> keysList = new ArrayList<String>();
        keysList.add("hub_devinfo");
        // With "None_Device" nothing is asked and the defaults are shown (not connected, 0%).
        if (!MainActivity.deviceId.equals("None_Device")) {
            ITAMachine.getDeviceProperty(MainActivity.deviceId, keysList, new ITAGetDevicePropertyResultCallback() {
                @Override
                public void onSuccess(String deviceId, Bundle property, String requestNo) {
                    readDevinfo(property);
                }

                @Override
                public void onFail(String deviceId, int errCode, String requestNo, Bundle property) {
                    // A code that ErrorCodeReturn maps to null or the text "null" leaves errorLog
                    // as it was, so the toast posted below repeats the previous text, or is empty
                    // on the first failure.
                    if (ErrorCodeReturn.ErrorCodeReturn(errCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")) {
                        errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
                    }
                    // An offline hub (20) still returns the last values it reported.
                    if (property != null && property.getString("hub_devinfo") != null) {
                        readDevinfo(property);
                    }
                    // Posted on every failure, after any values the property carried have been
                    // read.
                    mHandler.sendEmptyMessage(ERROR_TOAST);
                }
            });
        } else {
            mHandler.sendEmptyMessage(REFRESH);
        }
    }

    /**
     * For sensor "thermo" and {"thermo_connect":1,"thermo_batt":80} this sets connect 1 and batt
     * 80, shown as the connected icon and "80%". Bad JSON or a missing key prints the
     * JSONException and posts no REFRESH; if only the battery key is missing, connect is already
     * updated but not shown yet.
     */
    private void readDevinfo(Bundle property) {
        try {
            JSONObject hub_devinfo_Json = new JSONObject(property.getString("hub_devinfo"));
            connect = hub_devinfo_Json.getInt(sensor + "_connect");
            batt = hub_devinfo_Json.getInt(sensor + "_batt");
            mHandler.sendEmptyMessage(REFRESH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs an onCreate to have run first; since NanoSetting's onCreate also sets this field, this
     * can finish a NanoSetting.
     */
    public static void closeThis() {
        instance.finish();
    }

    /**
     * Runs on the main thread: REFRESH redraws both views from connect and batt, and ERROR_TOAST
     * shows errorLog.
     */
    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    // Only 1 counts as connected; 0 or any other value shows the not-connected
                    // icon.
                    if (connect == 1) {
                        connect_state.setImageResource(R.drawable.already_connect);
                    } else {
                        connect_state.setImageResource(R.drawable.none_connect);
                    }
                    // A negative level is shown as "0%", as on the device page.
                    if (batt < 0) {
                        battery_text.setText("0%");
                    } else {
                        battery_text.setText(batt + "%");
                    }
                    break;
                case ERROR_TOAST:
                    // One Toast is reused and its text replaced, so repeated errors update the
                    // same toast instead of queueing new ones.
                    if (toast == null) {
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pins fontScale to 1 and scaledDensity to density, so sp equals dp on this screen.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
}
