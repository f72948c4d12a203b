/*
 * Password-change screen built on the activity_change_password layout. The typed old and new
 * passwords go to ITAMachine.modifyPassword, and the callback posts either LOGOUT_ACTIVITY or
 * ERROR_TOAST to MyHandler. MyHandler is bound to the thread that ran onCreate. It either closes
 * the screen and passes the logout to AccountManage.myHandler, or shows the error in one reused
 * toast. No static reference to the screen is kept.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAModifyPasswordResultCallback;

public class ChangePassword11 extends AppCompatActivity {

    Toast toast = null;
    private final int ERROR_TOAST = 106;
    private final int LOGOUT_ACTIVITY = 108;
    private String errorLog;

    EditText yourOldPassword;
    EditText yourNewPassword;
    ImageView provingCodeSubmit;
    ImageView back_button;
    Context context;
    MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initFontScale();
        back_button = (ImageView)findViewById(R.id.back_button);
        yourOldPassword = (EditText)findViewById(R.id.yourOldPassword);
        yourNewPassword = (EditText)findViewById(R.id.yourNewPassword);
        provingCodeSubmit = (ImageView)findViewById(R.id.provingCodeSubmit);
        context=this;

        // Created after the views are found and before the listeners are attached, so any tap
        // finds it set.
        myHandler  = new MyHandler();
        back_button.setOnClickListener(new ChangePasswordClick());
        provingCodeSubmit.setOnClickListener(new ChangePasswordClick());
    }


    private class ChangePasswordClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    ChangePassword11.this.finish();
                    break;
                case R.id.provingCodeSubmit:
                    // Both fields' text is sent unchanged; empty fields are sent as empty strings.
                    ITAMachine.modifyPassword(yourOldPassword.getText().toString(), yourNewPassword.getText().toString(), new ITAModifyPasswordResultCallback() {
                        @Override
                        public boolean onSuccess() {
                            Log.d("aaaaaa======","success");
                            // Every success posts LOGOUT_ACTIVITY, and the false result is
                            // returned to the library.
                            myHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
                            return false;
                        }

                        @Override
                        public void onFail(int errCode) {
                            // Error text is shown only when ErrorCodeReturn gives something other
                            // than null or the literal "null".
                            if (ErrorCodeReturn.ErrorCodeReturn(errCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")) {
                                errorLog = "退出登录失败，错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
                                myHandler.sendEmptyMessage(ERROR_TOAST);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Fixes the font scale at 1; scaledDensity then equals density, so sp sizes match dp whatever
     * the system text setting is.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = 1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Always forwards to AccountManage.myHandler, so that handler must exist whenever
                // this screen is used.
                case LOGOUT_ACTIVITY:
                    ChangePassword11.this.finish();
                    AccountManage.myHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
                    break;
                case ERROR_TOAST:
                    // One toast is reused, so repeated failures update its text instead of
                    // queueing several toasts.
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
