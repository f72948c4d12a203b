/*
 * Settings screen for a bound hub: it shows the hub's light colour, toggles the hub light, and
 * leads to rebinding or WiFi reset screens. Device state comes from the ITAMachine cloud client.
 * Its callbacks write the shared field errorLog or the preference file, then post a message code
 * to mHandler, which changes views and shows toasts. Every branch depends on the static
 * MainActivity.deviceId, where "None_Device" means no hub is bound. The property map holds the
 * single hub_lightController value sent with each update, and it is flipped after each successful
 * send.
 */
package com.dorrivik.MOLN;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;
import com.elsatix.cloud.framework.callback.ITAUnBindDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateDeviceResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HubSetting extends AppCompatActivity {
    ImageView back_button;
    TextView color_text;
    SeekBar seekBar;
    TextView sensitivity_text;
    Button light_button;
    SharedPreferences setting;
    Context context;
    /**
     * Created on the first ERROR_TOAST and reused with new text after that, so a burst of messages
     * replaces one toast instead of stacking several.
     */
    Toast toast=null;
    /**
     * Text for the next ERROR_TOAST. Callbacks write it just before posting, and the handler reads
     * it only when the message runs, so two quick writes show the later text twice.
     */
    String errorLog;
    /**
     * Static, so any code holding the class reaches the handler built by the most recent onCreate.
     */
    static MyHandler mHandler;
    String light_color;
    /**
     * Set in onCreate and used by closeThis to finish the latest screen.
     */
    public static HubSetting instance;
    /**
     * Message codes for mHandler. As switch case labels they must stay distinct constants.
     */
    private final static int ERROR_TOAST = 106;
    private final static int BIND_DEVICE_SUCCESS = 132;
    RelativeLayout reset_wifi_psw;
    RelativeLayout change_light_color;
    TextView bind_device_text;
    private final static int WHITE_SUCCESS=140;
    private final static int YELLOW_SUCCESS=141;
    private final static int BLUE_SUCCESS=142;
    private final static int REBIND_DEVICE=145;

    /**
     * Carries the one key sent on each light update. onCreate seeds it with "1" so a send made
     * before the state query answers still has a value.
     */
    final Map<String, Object> property = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_setting);
        mHandler = new MyHandler();
        property.put("hub_lightController", "1");
        instance=this;
        initFontScale();
        // Last known colour code, cached so the label shows before the cloud query answers. The
        // default "1" maps to the amber white label.
        setting=getSharedPreferences("hub_light_color",MODE_PRIVATE);
        light_color=setting.getString("light_color","1");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        color_text=(TextView)findViewById(R.id.color_text);
        bind_device_text=(TextView)findViewById(R.id.bind_device_text);
        // Codes "1", "2" and "3" map to amber white, warm yellow and sky blue. Any other stored
        // value keeps the layout's own text.
        if (light_color.equals("1")){
            color_text.setText("琥珀白");
        }else if (light_color.equals("2")){
            color_text.setText("温馨黄");
        }else if (light_color.equals("3")){
            color_text.setText("天空蓝");
        }
        back_button=(ImageView)findViewById(R.id.back_button);
        reset_wifi_psw=(RelativeLayout)findViewById(R.id.reset_wifi_psw);
        change_light_color=(RelativeLayout)findViewById(R.id.change_light_color);
        seekBar=(SeekBar)findViewById(R.id.sensitivity_seek);
        sensitivity_text=(TextView)findViewById(R.id.sensitivity_text);
        light_button=(Button)findViewById(R.id.light_button);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the bar; this screen sends the value nowhere.
                sensitivity_text.setText(progress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        change_light_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(HubSetting.this, ChangeLightColor.class);
                startActivity(mainIntent);
            }
        });
        // The label offers plain binding when no hub is bound, and WiFi reset or rebinding
        // otherwise.
        if (MainActivity.deviceId.equals("None_Device")){
            bind_device_text.setText("绑定设备");
        }else {
            bind_device_text.setText("WiFi密码重设/重新绑定设备");
        }
        context=this;
        reset_wifi_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click, because unbinding can change deviceId while this screen
                // stays open.
                if (MainActivity.deviceId.equals("None_Device")){
                    Intent mainIntent = new Intent(HubSetting.this, BindDevicePage.class);
                    mainIntent.putExtra("return_style","back");
                    startActivity(mainIntent);
                }else {
                    changeWiFi();
                }
            }
        });
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        light_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.deviceId.equals("None_Device")){
                    // Press with no hub bound: only a toast, and no cloud call.
                    errorLog = "请先绑定设备";
                    mHandler.sendEmptyMessage(ERROR_TOAST);
                } else {
                    List<String> keys = new ArrayList<>();
                    keys.add("hub_lightState");
                    // Fetches the latest hub_lightState record before toggling, so the command
                    // follows the hub's reported state rather than what this screen last sent.
                    ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId, keys, "0", "1", "1", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                        @Override
                        public void onSuccess(String deviceId, List<Bundle> bundles) {
                            if (bundles.size() > 0) {
                                // The first character of hub_lightState is the on flag: "1" makes
                                // the command "0", and anything else makes it "1". For example,
                                // state "1,2" sends "0", and the success toast then reads light
                                // off.
                                if (bundles.get(0).getString("hub_lightState").substring(0, 1).equals("1")) {
                                    property.put("hub_lightController", "0");
                                } else {
                                    property.put("hub_lightController", "1");
                                }
                                ITAMachine.updateDevice(MainActivity.deviceId, property, new ITAUpdateDeviceResultCallback() {
                                    @Override
                                    public void onSuccess(String deviceId, String requestNo) {
                                        // The toast is chosen from the value just sent ("1" gives
                                        // light on, "0" gives light off). The map is then flipped,
                                        // so a later send without a fresh state carries the
                                        // opposite command.
                                        if (property.get("hub_lightController").toString().equals("1")) {
                                            property.put("hub_lightController", "0");
                                            errorLog = "灯已打开";
                                            mHandler.sendEmptyMessage(ERROR_TOAST);
                                        } else {
                                            property.put("hub_lightController", "1");
                                            errorLog = "灯已关闭";
                                            mHandler.sendEmptyMessage(ERROR_TOAST);
                                        }
                                    }

                                    @Override
                                    public void onFail(String deviceId, int errorCode, String requestNo) {
                                        errorLog = "控制灯光失败，错误原因:" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                        mHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                });
                            } else {
                                // With no history record, the current map value is sent unchanged.
                                // That is "1" unless an earlier query or toggle changed it.
                                ITAMachine.updateDevice(MainActivity.deviceId, property, new ITAUpdateDeviceResultCallback() {
                                    @Override
                                    public void onSuccess(String deviceId, String requestNo) {
                                        if (property.get("hub_lightController").toString().equals("1")) {
                                            property.put("hub_lightController", "0");
                                            errorLog = "灯已打开";
                                            mHandler.sendEmptyMessage(ERROR_TOAST);
                                        } else {
                                            property.put("hub_lightController", "1");
                                            errorLog = "灯已关闭";
                                            mHandler.sendEmptyMessage(ERROR_TOAST);
                                        }
                                    }

                                    @Override
                                    public void onFail(String deviceId, int errorCode, String requestNo) {
                                        errorLog = "控制灯光失败，错误原因:" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                        mHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(String deviceId, int errorCode) {
                            errorLog = "获取灯光状态失败，错误原因:" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                            mHandler.sendEmptyMessage(ERROR_TOAST);
                        }
                    });
                }
            }
        });
        // On opening, with a hub bound, one state query fills in the colour label and primes the
        // toggle command.
        if (MainActivity.deviceId.equals("None_Device")){
            errorLog = "请绑定设备";
            mHandler.sendEmptyMessage(ERROR_TOAST);
        }else {
            List<String> keys = new ArrayList<>();
            keys.add("hub_lightState");
            ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId, keys, "0", "1", "1", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                @Override
                public void onSuccess(String deviceId, List<Bundle> bundles) {
                    if (bundles.size() > 0) {
                        // Index 2 of hub_lightState holds the colour code. With state "1,3" the
                        // third character is "3", so code "3" is saved and the sky blue label is
                        // posted. The preference write happens in the callback; only the view
                        // change goes through the handler.
                        if(bundles.get(0).getString("hub_lightState").substring(2, 3).equals("1")){
                            setting.edit().putString("light_color", "1").commit();
                            mHandler.sendEmptyMessage(WHITE_SUCCESS);
                        }else if (bundles.get(0).getString("hub_lightState").substring(2, 3).equals("2")){
                            setting.edit().putString("light_color", "2").commit();
                            mHandler.sendEmptyMessage(YELLOW_SUCCESS);
                        }else if (bundles.get(0).getString("hub_lightState").substring(2, 3).equals("3")){
                            setting.edit().putString("light_color", "3").commit();
                            mHandler.sendEmptyMessage(BLUE_SUCCESS);
                        }
                        // Primes the next command from the on flag, using the same rule as a
                        // button press.
                        if (bundles.get(0).getString("hub_lightState").substring(0, 1).equals("1")) {
                            property.put("hub_lightController", "0");
                        } else {
                            property.put("hub_lightController", "1");
                        }
                    } else {
                        // No record yet, so the default white colour is saved and shown, and the
                        // command stays "1".
                        property.put("hub_lightController", "1");
                        setting.edit().putString("light_color", "1").commit();
                        mHandler.sendEmptyMessage(WHITE_SUCCESS);
                    }
                }

                @Override
                public void onFail(String deviceId, int errorCode) {

                }
            });
        }
    }

    /**
     * Finishes the activity last stored in instance. onCreate must have run at least once, or
     * instance is null.
     */
    public static void closeThis(){
        instance.finish();
    }

    protected void changeWiFi(){
        // Item 0 opens the bind screen to change WiFi. Any other item unbinds first and then
        // rebinds.
        CharSequence[] items = new CharSequence[]{"修改当前设备绑定的WiFi连接", "解除当前绑定后重新绑定设备"};
        AlertDialog dlg = new AlertDialog.Builder(HubSetting.this)
                .setItems(items,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0){
                            Intent mainIntent = new Intent(HubSetting.this, BindDevicePage.class);
                            mainIntent.putExtra("return_style","back");
                            startActivity(mainIntent);
                        }else {
                            // On success, deviceId is cleared before the two messages are posted.
                            // The handler runs them in order: first the toast, then the bind
                            // screen.
                            ITAMachine.unBindDevice(MainActivity.deviceId, new ITAUnBindDeviceResultCallback() {
                                @Override
                                public void onSuccess(String deviceId) {
                                    MainActivity.deviceId = "None_Device";
                                    errorLog = "已断开当前设备绑定";
                                    mHandler.sendEmptyMessage(ERROR_TOAST);
                                    mHandler.sendEmptyMessage(REBIND_DEVICE);
                                }

                                @Override
                                public void onFail(String deviceId, int errorCode) {
                                    // A failure toast appears only when the lookup gives a
                                    // non-null text other than the literal "null"; otherwise the
                                    // failure stays silent.
                                    if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
                                        errorLog = "解开绑定失败，错误信息" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                        mHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                }
                            });
                        }
                    }
                }).create();
        dlg.show();
    }

    /**
     * A Handler built with no looper argument is bound to the thread that creates it, here the
     * thread running onCreate. Message handling and view updates therefore happen there, whatever
     * thread the cloud callbacks use.
     */
    public class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WHITE_SUCCESS:
                    color_text.setText("琥珀白");
                    break;
                case YELLOW_SUCCESS:
                    color_text.setText("温馨黄");
                    break;
                case BLUE_SUCCESS:
                    color_text.setText("天空蓝");
                    break;
                // Recomputes the bind label from the current deviceId with the same rule onCreate
                // uses.
                case BIND_DEVICE_SUCCESS:
                    if (MainActivity.deviceId.equals("None_Device")){
                        bind_device_text.setText("绑定设备");
                    }else {
                        bind_device_text.setText("WiFi密码重设/重新绑定设备");
                    }
                    break;
                case ERROR_TOAST:
                    // The toast is built lazily, using the context stored in onCreate.
                    if(toast==null){
                        toast=Toast.makeText(context, errorLog,Toast.LENGTH_SHORT);
                    }else{
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                case REBIND_DEVICE:
                    // Opens the bind screen after an unbind, with the same "back" return style as
                    // the other bind entries.
                    Intent mainIntent = new Intent(HubSetting.this, BindDevicePage.class);
                    mainIntent.putExtra("return_style","back");
                    startActivity(mainIntent);
                    break;
            }
        }
    }
    /**
     * Pins the font scale to 1, so the system font-size setting does not enlarge text here.
     * scaledDensity becomes density times 1; for example, density 3.0 gives scaledDensity 3.0.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        //0.85 小, 1 标准大小, 1.15 大，1.3 超大 ，可以自定义
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
}
