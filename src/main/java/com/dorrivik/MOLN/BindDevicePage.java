/*
 * Lets the user pair a device over the phone's current Wi-Fi: on submit it reads the connected
 * SSID and the typed password, asks ITAMachine to find the device over UDP, and binds it when
 * MainActivity.deviceId still holds "None_Device". The SDK callbacks never touch views; they set
 * errorLog and post codes to MyHandler. MyHandler swaps progress dialogs, shows toasts and
 * re-enables buttons, and on success notifies MainActivity's handler and finishes. errorLog,
 * dialog and toast are shared between the callbacks and the handler, so errorLog must be set
 * before ERROR_TOAST is posted.
 */
package com.dorrivik.MOLN;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITABindDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUdpSearchResultCallback;
import com.elsatix.cloud.framework.config.ITAProtocol;

import java.util.List;

public class BindDevicePage extends AppCompatActivity {
    /**
     * Message codes for MyHandler; ERROR_TOAST shows whatever errorLog holds when the message is
     * handled, not when it was posted.
     */
    private final static int ERROR_TOAST = 106;
    private final static int SEARCH_DEVICE_FAIL = 130;
    private final static int SEARCH_DEVICE_SUCCESS = 131;
    private final static int BIND_DEVICE_SUCCESS = 132;
    private final static int BIND_DEVICE_FAIL = 133;
    /**
     * Not handled by MyHandler; only sent to MainActivity.mHandler after a successful bind.
     */
    private final static int GET_DEVICE_ID = 134;

    private String errorLog;
    private Toast toast = null;

    ImageView returnButton;
    ImageView bindingSubmit;
    TextView passwordVisible;

    Context context;
    EditText wifiPassword;
    TextView add_new_button;
    String ssid;
    boolean loading_too_long = true;
    /**
     * Tracks whether the password is currently shown in plain text; flipped by passwordVisible's
     * click listener.
     */
    boolean passwordChecked = false;
    TextView bing_text;
    ProgressDialog dialog;
    MyHandler mHandler;
    String wifiSSID;
    String wifiPasswordStr;
    /**
     * Set to the most recently created page in onCreate; closeThis finishes whichever page that
     * is.
     */
    public static BindDevicePage instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_page);
        context = this;
        // Created on the UI thread, so messages are handled on its looper; SDK callbacks post here
        // rather than touching views directly.
        mHandler = new MyHandler();
        instance = this;
        add_new_button = findViewById(R.id.add_new_button);
        initFontScale();

        Intent intent = getIntent();
        // The intent must carry extras with return_style, or this line or the check at the end of
        // onCreate throws; the value picks which exit button is shown.
        String return_style=intent.getExtras().getString("return_style");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        returnButton = (ImageView) findViewById(R.id.back_button);
        wifiPassword = (EditText) findViewById(R.id.yourPassword);
        passwordVisible = (TextView) findViewById(R.id.set_psw_see);
        bing_text = (TextView) findViewById(R.id.bing_text);
        passwordVisible.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(passwordChecked) {
                    passwordChecked = false;
                    wifiPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordChecked = true;
                    // Puts the cursor after the last character once the text is revealed.
                    wifiPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable editable = wifiPassword.getText();
                    Selection.setSelection(editable, editable.length());
                }
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both exit buttons only finish the page; just one is visible, chosen by return_style
        // below.
        add_new_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The same "None_Device" check decides, after a successful search, whether binding is
        // needed; the hint shows only when no device is known yet.
        if(MainActivity.deviceId.equals("None_Device")){
            bing_text.setVisibility(View.VISIBLE);
        }else{
            bing_text.setVisibility(View.GONE);
        }

        bindingSubmit = (ImageView) findViewById(R.id.bindingSubmit);
        bindingSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiPasswordStr = wifiPassword.getText().toString();
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                Log.d("ITA", wifiInfo + "");
                String ssid = wifiInfo.getSSID();
                Log.d("ITA", ssid);
                // From API 17 getSSID wraps the name in double quotes, so "\"Home\"" becomes Home;
                // a name without both quotes is left as is.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ssid.startsWith("\"") && ssid.endsWith("\"")){
                    ssid = ssid.substring(1,ssid.length()-1);
                }
                Log.d("ITA", ssid);
                wifiSSID = ssid;

                // WifiManager reports "<unknown ssid>" when no network name is available, so no
                // search is started.
                if(wifiSSID.equals("<unknown ssid>")) {
                    errorLog = "请打开Wi-Fi连接";
                    mHandler.sendEmptyMessage(ERROR_TOAST);
                }else {
                    // The progress dialog stays up until MyHandler dismisses it on a search
                    // result.
                    dialog = ProgressDialog.show(BindDevicePage.this, "\u641c\u7d22\u4e2d...", "\u6b63\u5728\u641c\u7d22...\u8bf7\u7a0d\u5019\uff01");
                    Log.d("ITA", wifiSSID+"--------?????????????????????------------");
                    // Searches over UDP with the current SSID and the typed password; results
                    // reach the UI only through mHandler.
                    ITAMachine.udpSearchDevice(wifiSSID, wifiPasswordStr, "YOUR_ITA_APP_KEY", new ITAUdpSearchResultCallback() {
                        @Override
                        public void onSuccess(String deviceID) {
                            loading_too_long = false;
                            errorLog = "查找设备成功";
                            mHandler.sendEmptyMessage(ERROR_TOAST);
                            // ERROR_TOAST is queued before SEARCH_DEVICE_SUCCESS, so the toast
                            // appears first and then the search dialog is replaced by the binding
                            // dialog.
                            mHandler.sendEmptyMessage(SEARCH_DEVICE_SUCCESS);
                            // Binding runs only when no device is known yet; otherwise success is
                            // posted at once, so the binding dialog opened by
                            // SEARCH_DEVICE_SUCCESS is dismissed right after it appears.
                            if(MainActivity.deviceId.equals("None_Device")) {
                                ITAMachine.bindDevice(deviceID, new ITABindDeviceResultCallback() {

                                    @Override
                                    public void onSuccess(String s, Bundle bundle) {
                                        mHandler.sendEmptyMessage(BIND_DEVICE_SUCCESS);
                                    }

                                    @Override
                                    public void onFail(String deviceID, int errorCode) {
                                        // CODE_BOUND (already bound) follows the same path as a successful bind.
                                        if(errorCode == ITAProtocol.CODE_BOUND) {
                                            mHandler.sendEmptyMessage(BIND_DEVICE_SUCCESS);
                                        }else {
                                            // Any code other than CODE_BOUND is reported as a
                                            // timeout.
                                            errorLog = "绑定失败，错误信息：连接超时";
                                            mHandler.sendEmptyMessage(ERROR_TOAST);
                                            mHandler.sendEmptyMessage(BIND_DEVICE_FAIL);
                                        }
                                    }
                                });
                            }else {
                                mHandler.sendEmptyMessage(BIND_DEVICE_SUCCESS);
                            }
                        }

                        @Override
                        public void onFail(int errorCode) {
                            // Every search failure is reported as a timeout, whatever errorCode
                            // holds.
                            errorLog = "搜索不到设备，错误信息：连接超时";
                            mHandler.sendEmptyMessage(ERROR_TOAST);
                            mHandler.sendEmptyMessage(SEARCH_DEVICE_FAIL);
                        }
                    });
                }
            }
        });

        if(return_style.equals("back")){
            add_new_button.setVisibility(View.GONE);
            returnButton.setVisibility(View.VISIBLE);
        }else{
            add_new_button.setVisibility(View.VISIBLE);
            returnButton.setVisibility(View.GONE);
        }
    }
    /**
     * Requires onCreate to have run at least once, since instance is null before that.
     */
    public static void closeThis(){
        instance.finish();
    }
    /**
     * Resolves the class to a component and returns true when it is the base activity of any of
     * the first ten running tasks; returns false when it cannot be resolved.
     */
    private boolean isActivityRunning(Class<?> activity) {

        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;

        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }
    /**
     * Pins fontScale to 1 and makes scaledDensity equal density, so sp sizes render like dp:
     * density 3.0 gives scaledDensity 3.0 whatever the system font setting.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_TOAST:
                    // One Toast is kept and re-texted, so back-to-back messages replace each other
                    // instead of queueing.
                    if (toast == null) {
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                case SEARCH_DEVICE_SUCCESS:
                    dialog.dismiss();
                    // Replacing dialog means later bind messages dismiss the binding dialog, not
                    // the search one.
                    dialog = ProgressDialog.show(BindDevicePage.this, "绑定中...", "正在绑定...请稍候！");

                    break;
                case BIND_DEVICE_SUCCESS:
                    dialog.dismiss();
                    // Notifies MainActivity before closing; the success toast is queued and shown
                    // after this message returns.
                    MainActivity.mHandler.sendEmptyMessage(GET_DEVICE_ID);
                    errorLog = "绑定设备成功";
                    mHandler.sendEmptyMessage(ERROR_TOAST);
                    finish();
                    break;
                case BIND_DEVICE_FAIL:
                    dialog.dismiss();
                    // Both failures leave the page open and make the submit and back buttons
                    // usable again for another try.
                    bindingSubmit.setEnabled(true);
                    returnButton.setEnabled(true);
                    break;
                case SEARCH_DEVICE_FAIL:
                    dialog.dismiss();
                    bindingSubmit.setEnabled(true);
                    returnButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Reads the SSID by API level: above O except P, only O_MR1 takes it from the active network's
     * extra info and later levels keep "unknown id"; O and below, and P, use WifiManager.
     */
    public String getWIFISSID(Activity context) {
        String ssid="unknown id";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O &&Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
                ConnectivityManager mCM = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                assert mCM != null;
                NetworkInfo net = mCM.getActiveNetworkInfo();
                if (net.isConnected() && net.getExtraInfo() != null){
                    ssid = net.getExtraInfo().replace("\"","");
                }
            }

        } else {
            WifiManager mWifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            assert mWifiManager != null;
            WifiInfo info = mWifiManager.getConnectionInfo();
            // Below KITKAT the raw SSID is returned; from KITKAT every double quote is removed, so
            // "\"Cafe\"" becomes Cafe.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ssid = info.getSSID();
            } else {
                ssid = info.getSSID().replace("\"", "");
            }
        }
        return ssid;
    }
}
