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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * The nano (temperature patch): its connection and battery from the hub's "hub_devinfo", and the
 * way to its fever records (NanoTimeList).
 */
public class NanoSetting extends AppCompatActivity {
    public static NanoSetting instance = null;
    ImageView back_button;
    ImageView nano_connect_state;
    TextView nano_battery_text;
    RelativeLayout fever_history;
    Context context;
    MyHandler mHandler;
    Toast toast = null;
    String errorLog = "";
    int nano_connect = 0;
    int nano_batt = 0;
    private static final int ERROR_TOAST = 106;
    private static final int REFRESH = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nano_setting);
        instance = this;
        context = this;
        mHandler = new MyHandler();
        initFontScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        back_button = (ImageView) findViewById(R.id.back_button);
        nano_connect_state = (ImageView) findViewById(R.id.nano_connect_state);
        nano_battery_text = (TextView) findViewById(R.id.nano_battery_text);
        fever_history = (RelativeLayout) findViewById(R.id.fever_history);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fever_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(NanoSetting.this, NanoTimeList.class);
                startActivity(mainIntent);
            }
        });
        List<String> keysList = new ArrayList<String>();
        keysList.add("hub_devinfo");
        // With "None_Device" nothing is asked and the defaults are shown (not connected, 0%).
        if (!MainActivity.deviceId.equals("None_Device")) {
            ITAMachine.getDeviceProperty(MainActivity.deviceId, keysList, new ITAGetDevicePropertyResultCallback() {
                @Override
                public void onSuccess(String deviceId, Bundle property, String paras) {
                    readDevinfo(property);
                }

                @Override
                public void onFail(String deviceId, int errCode, String paras, Bundle property) {
                    if (ErrorCodeReturn.ErrorCodeReturn(errCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")) {
                        errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
                    }
                    // An offline hub (20) still returns the last values it reported.
                    if (property != null && property.getString("hub_devinfo") != null) {
                        readDevinfo(property);
                    }
                    mHandler.sendEmptyMessage(ERROR_TOAST);
                }
            });
        } else {
            mHandler.sendEmptyMessage(REFRESH);
        }
    }

    private void readDevinfo(Bundle property) {
        try {
            JSONObject hub_devinfo_Json = new JSONObject(property.getString("hub_devinfo"));
            nano_connect = hub_devinfo_Json.getInt("nano_connect");
            nano_batt = hub_devinfo_Json.getInt("nano_batt");
            mHandler.sendEmptyMessage(REFRESH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void closeThis() {
        instance.finish();
    }

    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    if (nano_connect == 1) {
                        nano_connect_state.setImageResource(R.drawable.already_connect);
                    } else {
                        nano_connect_state.setImageResource(R.drawable.none_connect);
                    }
                    // A negative level is shown as "0%", as on the device page.
                    if (nano_batt < 0) {
                        nano_battery_text.setText("0%");
                    } else {
                        nano_battery_text.setText(nano_batt + "%");
                    }
                    break;
                case ERROR_TOAST:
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

    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
}
