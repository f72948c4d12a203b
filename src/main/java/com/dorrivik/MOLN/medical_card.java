/*
 * Shows the current user's allergy, medicine and doctor fields and lets the user edit and save
 * them. onCreate queries these three keys for MainActivity.account through ITAMachine. The success
 * callback stores the strings and posts REFRESH_UI, and the handler fills the TextViews, using the
 * placeholder text for missing values. The finish button reads the TextViews, replaces empty ones
 * with the same placeholder, and sends them with upDateUserInfo, closing the screen on success.
 * Failures post ERROR_TOAST with the text from ErrorCodeReturn. A static instance lets closeThis
 * finish the screen from other classes.
 */
package com.dorrivik.MOLN;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITASearchUserWithPhoneNumResultCallback;
import com.elsatix.cloud.framework.callback.ITAUpDateUserInfoResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class medical_card extends Activity {

    ImageView return_button,success_button;
    /**
     * Set in onCreate so closeThis can reach the screen; it stays null until the first onCreate
     * runs and is replaced by each later one.
     */
    public static medical_card instance = null;
    TextView allergy,medicine,doctor;
    private final int ERROR_TOAST = 106;
    public static final int REFRESH_UI = 110;
    public static final int UpdateUserInfoFinish = 111;
    /**
     * Placeholder defaults; the query result overwrites them, possibly with null when a key is
     * absent from the returned bundle.
     */
    String allergyStr="暂无",medicineStr="暂无",doctorStr="暂无";
    Context context;
    /**
     * Static, so each new onCreate replaces the handler used by any pending callbacks.
     */
    static MyHandler myHandler;
    Toast toast;
    String errorLog;
    /**
     * Kept across clicks; each save overwrites all three keys before calling upDateUserInfo.
     */
    Map<String,String> userConfig = new HashMap<String,String>();
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.medical_card);
        initFontScale();
//        使状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return_button = (ImageView)findViewById(R.id.return_button);
        // Activity context, used to build toasts from the handler.
        context = this;
        myHandler = new MyHandler();
        instance = this;
        allergy = (TextView)findViewById(R.id.allergy);
        medicine = (TextView)findViewById(R.id.medicine);
        doctor = (TextView)findViewById(R.id.doctor);
        success_button = (ImageView)findViewById(R.id.finish_button);
        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // These key names are used three times: in the query request, when reading the result
        // bundle, and when writing the update map.
        List<String> list = new ArrayList<String>();
        list.add("allergy");
        list.add("medicine");
        list.add("doctor");
        // The number is MainActivity.account with "+86" passed as a separate prefix argument.
        ITAMachine.queryUserInfoByPhone("+86", MainActivity.account, list, new ITASearchUserWithPhoneNumResultCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                allergyStr= bundle.getString("allergy");
                medicineStr = bundle.getString("medicine");
                doctorStr = bundle.getString("doctor");
                // Only stores the strings here and lets the handler set the text.
                myHandler.sendEmptyMessage(REFRESH_UI);
            }

            @Override
            public void onFail(int error_code) {
                // Same filter as the update path: no toast when the error text is null or the
                // literal "null".
                if (ErrorCodeReturn.ErrorCodeReturn(error_code) != null && !ErrorCodeReturn.ErrorCodeReturn(error_code).equals("null")) {
                    errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(error_code);
                    myHandler.sendEmptyMessage(ERROR_TOAST);
                }
            }
        });

        success_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String allergyStrUp = allergy.getText().toString();
                String medicineStrUp = medicine.getText().toString();
                String doctorStrUp = doctor.getText().toString();
                // An empty field is saved as the placeholder, which matches how REFRESH_UI
                // displays a missing value.
                allergyStrUp = allergyStrUp.equals("")?"暂无":allergyStrUp;
                medicineStrUp = medicineStrUp.equals("")?"暂无":medicineStrUp;
                doctorStrUp = doctorStrUp.equals("")?"暂无":doctorStrUp;
                userConfig.put("allergy",allergyStrUp);
                userConfig.put("medicine",medicineStrUp);
                userConfig.put("doctor",doctorStrUp);
                ITAMachine.upDateUserInfo(userConfig, new ITAUpDateUserInfoResultCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onFail(int error_code) {
                        if (ErrorCodeReturn.ErrorCodeReturn(error_code) != null && !ErrorCodeReturn.ErrorCodeReturn(error_code).equals("null")) {
                            errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(error_code);
                            myHandler.sendEmptyMessage(ERROR_TOAST);
                        }
                    }
                });
            }
        });
    }
    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_TOAST:
                    if (toast == null) {
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                case REFRESH_UI:
                    // Null means the result bundle lacked this key, so the placeholder is shown
                    // instead of an empty view.
                    if (allergyStr==null){
                        allergy.setText("暂无");
                    }else{
                        allergy.setText(allergyStr);
                    }
                    if (medicineStr==null){
                        medicine.setText("暂无");
                    }else{
                        medicine.setText(medicineStr);
                    }
                    if (doctorStr==null){
                        doctor.setText("暂无");
                    }else{
                        doctor.setText(doctorStr);
                    }
                    break;
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Calls finish on the first press only, then still passes the event on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 关闭自己
     */
    public static void closeThis() {
        // Acts on the most recently created instance, so onCreate must have run at least once
        // before this is called.
        instance.finish();
    }
    /**
     * Same font pinning as on the password screen: scaledDensity equals density, so the system
     * font-size setting has no effect here.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration,metrics);
    }
}
