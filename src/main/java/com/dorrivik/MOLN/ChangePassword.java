/*
 * Lets a logged-in user change the account password through ITAMachine.modifyPassword, using the
 * old and new text fields. The cloud callback never touches views itself: success posts
 * LOGOUT_ACTIVITY and failure posts ERROR_TOAST to MyHandler. MyHandler either closes this screen
 * and hands the logout on, or shows the error in a reused toast. The static instance lets other
 * code close the screen through closeThis.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAModifyPasswordResultCallback;

public class ChangePassword extends AppCompatActivity {

    Toast toast = null;
    private final int ERROR_TOAST = 106;
    private final int LOGOUT_ACTIVITY = 108;
    private String errorLog;

    /**
     * Set in onCreate to the newest screen; closeThis needs it to be non-null.
     */
    public static ChangePassword instance = null;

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
        instance = this;
        initFontScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        back_button = (ImageView)findViewById(R.id.back_button);
        yourOldPassword = (EditText)findViewById(R.id.yourOldPassword);
        yourNewPassword = (EditText)findViewById(R.id.yourNewPassword);
        provingCodeSubmit = (ImageView)findViewById(R.id.provingCodeSubmit);
        context=this;

        // Created on the thread running onCreate, so callback messages are handled where views may
        // be changed and finish may be called.
        myHandler  = new MyHandler();
        back_button.setOnClickListener(new ChangePasswordClick());
        // One listener class serves both buttons and tells them apart by view id.
        provingCodeSubmit.setOnClickListener(new ChangePasswordClick());
    }

    public static void closeThis(){
        instance.finish();
    }

    private class ChangePasswordClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    ChangePassword.this.finish();
                    break;
                case R.id.provingCodeSubmit:
                    // Both fields' text is sent unchanged; empty fields are sent as empty strings.
                    ITAMachine.modifyPassword(yourOldPassword.getText().toString(), yourNewPassword.getText().toString(), new ITAModifyPasswordResultCallback() {
                        @Override
                        public boolean onSuccess() {
                            Log.d("aaaaaa======","success");
                            // A successful change leads to the logout path instead of keeping the
                            // user on this screen.
                            myHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
                            return false;

                        }

                        @Override
                        public void onFail(int errCode) {
                            // A toast appears only when ErrorCodeReturn gives text that is neither
                            // null nor the literal "null"; otherwise the failure shows nothing.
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
     * Fixes the font scale at 1, so scaledDensity equals density and sp sizes match dp whatever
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

    /**
     * Handles the two codes the password callback posts; any other code is ignored.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGOUT_ACTIVITY:
                    ChangePassword.this.finish();
                    // Finish first, then hand off to AccountManage, which receives the same
                    // LOGOUT_ACTIVITY code, or to SettingPage when no AccountManage was opened.
                    (AccountManage.myHandler != null ? AccountManage.myHandler : SettingPage.myHandler).sendEmptyMessage(LOGOUT_ACTIVITY);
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
