/*
 * Shows which of three night-light colours (white, yellow and blue, codes "1" to "3") is active on
 * the bound hub, and lets the user switch it. onCreate first ticks the colour saved in the
 * "hub_light_color" preferences. It then asks the cloud for the latest "hub_lightState" record and
 * re-ticks from that. Each colour tap sends "hub_lightColor" through ITAMachine.updateDevice, and
 * the cloud callbacks only post message codes to MyHandler. MyHandler then moves the tick, stores
 * the code and forwards it to HubSetting.mHandler. While MainActivity.deviceId is "None_Device",
 * taps and the query are skipped and a toast is shown instead.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpdateDeviceResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeLightColor extends AppCompatActivity {
    /**
     * Static reference to the most recently created screen, used by closeThis; it stays null until
     * the first onCreate runs.
     */
    public static ChangeLightColor instance = null;

    /**
     * One toast is reused for every ERROR_TOAST, so a new error replaces the text on screen
     * instead of stacking another toast.
     */
    Toast toast = null;
    /**
     * Text for the next ERROR_TOAST; a click or callback writes it just before posting the
     * message, and the handler reads it later.
     */
    private String errorLog;
    private final int ERROR_TOAST = 106;
    private final int LOGOUT_ACTIVITY = 108;
    /**
     * These three codes are also sent to HubSetting.mHandler, so changing their values changes
     * what that handler receives.
     */
    private static final int WHITE_SUCCESS = 140;
    private static final int YELLOW_SUCCESS = 141;
    private static final int BLUE_SUCCESS = 142;
    Context context;
    MyHandler myHandler;
    ImageView back_button, white_bg, white_selected, yellow_bg, yellow_selected, blue_bg, blue_selected;
    SharedPreferences setting;
    /**
     * Colour code as read in onCreate ("1" white, "2" yellow, "3" blue); later colour changes do
     * not update this field.
     */
    String light_color;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_light_color);
        instance = this;
        initFontScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The saved code shows a tick right away, before the device query answers.
        setting = getSharedPreferences("hub_light_color", MODE_PRIVATE);
        // Defaults to "1", so with nothing saved the white tick shows; any other stored value
        // leaves all three ticks hidden.
        light_color = setting.getString("light_color", "1");

        white_bg = (ImageView)findViewById(R.id.white_bg);
        white_selected = (ImageView)findViewById(R.id.white_selected);
        yellow_bg = (ImageView)findViewById(R.id.yellow_bg);
        yellow_selected = (ImageView)findViewById(R.id.yellow_selected);
        blue_bg = (ImageView)findViewById(R.id.blue_bg);
        blue_selected = (ImageView)findViewById(R.id.blue_selected);
        // Hide all ticks first, so that exactly one, or none for an unknown code, ends up visible.
        white_selected.setVisibility(View.GONE);
        yellow_selected.setVisibility(View.GONE);
        blue_selected.setVisibility(View.GONE);
        if (light_color.equals("1")){
            white_selected.setVisibility(View.VISIBLE);
        }else if (light_color.equals("2")){
            yellow_selected.setVisibility(View.VISIBLE);
        }else if (light_color.equals("3")){
            blue_selected.setVisibility(View.VISIBLE);
        }
        // Each colour button checks the binding and then sends only "hub_lightColor"; the tick
        // moves only after the cloud reports success, via WHITE_SUCCESS here.
        white_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myHandler is assigned further down in onCreate, but this code runs only on a tap
                // after onCreate has finished, so the field is set by then.
                if (MainActivity.deviceId.equals("None_Device")){
                    errorLog = "请先绑定设备";
                    myHandler.sendEmptyMessage(ERROR_TOAST);
                }else{
                    Map<String,Object> property = new HashMap<>();
                    property.put("hub_lightColor","1");
                    ITAMachine.updateDevice(MainActivity.deviceId, property, new ITAUpdateDeviceResultCallback() {
                        @Override
                        public void onSuccess(String deviceId, String requestNo) {
                            myHandler.sendEmptyMessage(WHITE_SUCCESS);
                        }
                        @Override
                        public void onFail(String deviceId, int errCode, String requestNo) {
                            // On failure the ticks stay where they were; the message ends with the
                            // text ErrorCodeReturn maps errCode to.
                            errorLog = "改变夜灯颜色失败，错误原因:"+ ErrorCodeReturn.ErrorCodeReturn(errCode);
                            myHandler.sendEmptyMessage(ERROR_TOAST);
                        }
                    });
                }
            }
        });
        // Same flow as the white button, with code "2" and YELLOW_SUCCESS.
        yellow_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.deviceId.equals("None_Device")){
                    errorLog = "请先绑定设备";
                    myHandler.sendEmptyMessage(ERROR_TOAST);
                }else{
                    Map<String,Object> property = new HashMap<>();
                    property.put("hub_lightColor","2");
                    ITAMachine.updateDevice(MainActivity.deviceId, property, new ITAUpdateDeviceResultCallback() {
                        @Override
                        public void onSuccess(String deviceId, String requestNo) {
                            myHandler.sendEmptyMessage(YELLOW_SUCCESS);
                        }
                        @Override
                        public void onFail(String deviceId, int errCode, String requestNo) {
                            errorLog = "改变夜灯颜色失败，错误原因:"+ ErrorCodeReturn.ErrorCodeReturn(errCode);
                            myHandler.sendEmptyMessage(ERROR_TOAST);
                        }
                    });
                }
            }
        });
        // Same flow as the white button, with code "3" and BLUE_SUCCESS.
        blue_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.deviceId.equals("None_Device")){
                    errorLog = "请先绑定设备";
                    myHandler.sendEmptyMessage(ERROR_TOAST);
                }else{
                    Map<String,Object> property = new HashMap<>();
                    property.put("hub_lightColor","3");
                    ITAMachine.updateDevice(MainActivity.deviceId, property, new ITAUpdateDeviceResultCallback() {
                        @Override
                        public void onSuccess(String deviceId, String requestNo) {
                            myHandler.sendEmptyMessage(BLUE_SUCCESS);
                        }
                        @Override
                        public void onFail(String deviceId, int errCode, String requestNo) {
                            errorLog = "改变夜灯颜色失败，错误原因:"+ ErrorCodeReturn.ErrorCodeReturn(errCode);
                            myHandler.sendEmptyMessage(ERROR_TOAST);
                        }
                    });
                }
            }
        });
        back_button = (ImageView)findViewById(R.id.back_button);
        context=this;
        // A no-argument Handler binds to the thread running onCreate, so messages posted from
        // cloud callbacks are handled there, where views may be changed.
        myHandler = new MyHandler();
        back_button.setOnClickListener(new ChangeLightColorClick());

        // myHandler has to exist before this check, because the unbound case posts a toast
        // immediately.
        if (MainActivity.deviceId.equals("None_Device")){
            errorLog = "请绑定设备";
            myHandler.sendEmptyMessage(ERROR_TOAST);
        }else {
            List<String> fieldNames = new ArrayList<>();
            fieldNames.add("hub_lightState");
            // The current colour is read from the hub_lightState history, not from hub_lightColor;
            // only the first returned record is examined.
            ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId, fieldNames, "0", "1", "1", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                @Override
                public void onSuccess(String message, List<Bundle> result) {
                    if (result.size()>0){
                        // The colour is the single character at index 2 of the state string, so a
                        // state whose third character is '3' selects blue. The string needs at
                        // least three characters, and any other character changes nothing.
                        if (result.get(0).getString("hub_lightState").substring(2,3).equals("1")){
                            setting.edit().putString("light_color", "1").commit();
                            myHandler.sendEmptyMessage(WHITE_SUCCESS);

                            // HubSetting.mHandler is used without a null check, so it must exist
                            // whenever this screen is open.
                            HubSetting.mHandler.sendEmptyMessage(WHITE_SUCCESS);
                        }else if (result.get(0).getString("hub_lightState").substring(2,3).equals("2")){
                            setting.edit().putString("light_color", "2").commit();
                            myHandler.sendEmptyMessage(YELLOW_SUCCESS);

                            HubSetting.mHandler.sendEmptyMessage(YELLOW_SUCCESS);
                        }else if (result.get(0).getString("hub_lightState").substring(2,3).equals("3")){
                            setting.edit().putString("light_color", "3").commit();
                            myHandler.sendEmptyMessage(BLUE_SUCCESS);

                            HubSetting.mHandler.sendEmptyMessage(BLUE_SUCCESS);
                        }
                    }else{
                        // An empty history is treated as white, matching the default code "1".
                        setting.edit().putString("light_color", "1").commit();
                        myHandler.sendEmptyMessage(WHITE_SUCCESS);

                        HubSetting.mHandler.sendEmptyMessage(WHITE_SUCCESS);
                    }
                }
                @Override
                public void onFail(String message, int errorCode) {
                }
            });
        }
    }

    /**
     * Finishes the screen held in instance; at least one onCreate must have run first, because
     * instance is null before that.
     */
    public static void closeThis(){
        instance.finish();
    }

    /**
     * Only the back button uses this listener; any other view id matches no case and does nothing.
     */
    private class ChangeLightColorClick implements View.OnClickListener{
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back_button:
                    ChangeLightColor.this.finish();
                    break;
            }
        }
    }

    /**
     * Pins the font scale to 1 so text sizes ignore the system text-size setting. scaledDensity
     * becomes 1 × density, so density 2.75 gives scaledDensity 2.75 and sp equals dp.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = 1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Carries out every view, preference and forwarding change that clicks and callbacks request;
     * codes without a case are ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closes this screen, then passes LOGOUT_ACTIVITY on to AccountManage.myHandler,
                // which must be non-null at that point.
                case LOGOUT_ACTIVITY:
                    ChangeLightColor.this.finish();
                    AccountManage.myHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
                    break;
                // Shows only the white tick, stores code "1" with a synchronous commit and passes
                // WHITE_SUCCESS on to HubSetting.
                case WHITE_SUCCESS:
                    white_selected.setVisibility(View.VISIBLE);
                    yellow_selected.setVisibility(View.GONE);
                    blue_selected.setVisibility(View.GONE);
                    setting.edit().putString("light_color", "1").commit();

                    HubSetting.mHandler.sendEmptyMessage(WHITE_SUCCESS);
                    break;
                // Same as the white case, with the yellow tick and code "2".
                case YELLOW_SUCCESS:
                    white_selected.setVisibility(View.GONE);
                    yellow_selected.setVisibility(View.VISIBLE);
                    blue_selected.setVisibility(View.GONE);
                    setting.edit().putString("light_color", "2").commit();

                    HubSetting.mHandler.sendEmptyMessage(YELLOW_SUCCESS);
                    break;
                // Same as the white case, with the blue tick and code "3".
                case BLUE_SUCCESS:
                    white_selected.setVisibility(View.GONE);
                    yellow_selected.setVisibility(View.GONE);
                    blue_selected.setVisibility(View.VISIBLE);
                    setting.edit().putString("light_color", "3").commit();

                    HubSetting.mHandler.sendEmptyMessage(BLUE_SUCCESS);
                    break;
                // errorLog is read when the message is handled, so a newer write made before then
                // decides the text shown.
                case ERROR_TOAST:
                    if (toast == null) {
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
