/*
 * Lets a user who forgot their password reset it using their phone number and a verification code.
 * The first button checks the number's length, asks ITAMachine whether the number is registered,
 * and only then requests a code. Each callback outcome is posted to MyHandler as a message code;
 * the handler shows a toast and, on success, starts a one-second countdown that keeps the button
 * disabled. The second button sends the number, country code, new password and code to
 * retakePasswordNew and returns to LoginPage on success. The back arrow and the back key also
 * return to LoginPage, and all messages share one reused Toast.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAGetVerificationCoadResultCallBack;
import com.elsatix.cloud.framework.callback.ITARetakePasswordResultCallback;
import com.elsatix.cloud.framework.callback.ITAVerifyPhoneIsRegisteredResultCallback;

public class forgetPasswordTelephone extends AppCompatActivity {

    /**
     * Message codes posted by the ITAMachine callbacks; each one selects a single case in
     * MyHandler.handleMessage.
     */
    private static final int GETVERIFICATIONCODE_SUCCESS =103;
    private static final int GETVERIFICATIONCODE_FAIL = 104;
    private static final int ERROR_TOAST = 106;
    private static final int NO_ALREADY_SIGNUP = 107;
    /**
     * Text shown for ERROR_TOAST; it must be assigned before that message is sent, because the
     * handler reads it only when the message is handled.
     */
    private String errorLog;

    EditText yourTelephone;
    EditText yourTelephoneCode;
    EditText yourProvingCode;
    EditText yourPassword;
    Button telephoneSubmit;
    Button provingCodeSubmit;
    ImageView title_bar_back;
    /**
     * Values copied from the input fields when a button is clicked; telephone is read again inside
     * the registration callback to request the code.
     */
    String password,telephone,provingCode,telephoneCode;
    /**
     * Created lazily on first use and then reused, so a new message replaces the text of the
     * existing toast instead of queuing another toast.
     */
    Toast toast = null;
    Context context;
    MyHandler myHandler;
    @Override
    protected void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);
        setContentView(R.layout.activity_forget_password_telephone);
        initFontScale();
//        使状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        context = getApplicationContext();
        // Created in onCreate on the main thread, so handleMessage runs there and may change views
        // whatever thread posts the message.
        myHandler = new MyHandler();
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        telephoneSubmit = (Button)findViewById(R.id.telephoneSubmit);
        yourTelephone = (EditText)findViewById(R.id.yourTelephone);
        yourTelephoneCode = (EditText)findViewById(R.id.yourTelephoneCode);
        yourProvingCode= (EditText)findViewById(R.id.yourProvingCode);
        yourPassword = (EditText)findViewById(R.id.yourPassword);
        provingCodeSubmit = (Button) findViewById(R.id.provingCodeSubmit);
        // One listener class serves all three views and chooses its action by view id.
        title_bar_back.setOnClickListener(new forgetPasswordTelephoneClick ());
        telephoneSubmit.setOnClickListener(new forgetPasswordTelephoneClick ());
        provingCodeSubmit.setOnClickListener(new forgetPasswordTelephoneClick());
    }
    private class forgetPasswordTelephoneClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent mainIntent;
            switch (view.getId()) {
                case R.id.title_bar_back:
                   mainIntent = new Intent();
                   mainIntent.setClass(context,LoginPage.class);
                   startActivity(mainIntent);
                   finish();
                    break;
                case R.id.telephoneSubmit:
                    telephone = yourTelephone.getText().toString();
                    telephoneCode = yourTelephoneCode.getText().toString();
                    // Only the length is checked: an entry of 10 or 12 characters is rejected, but
                    // 11 characters of any kind pass.
                    if (telephone==null|| telephone.length() != 11) {
                        if (toast == null) {
                            toast = Toast.makeText(context, "请输入正确的手机号码",
                                    Toast.LENGTH_SHORT);
                        } else {
                            toast.setText("请输入正确的手机号码");
                        }
                        toast.show(); } else {
                        // The code request is nested inside the registration check, so no code is
                        // sent to an unregistered number; that case posts NO_ALREADY_SIGNUP
                        // instead.
                        ITAMachine.verifyPhoneIsRegistered(telephoneCode, telephone, new ITAVerifyPhoneIsRegisteredResultCallback() {
                            @Override
                            public void onSuccess(boolean registered) {
                                if(registered){
                                ITAMachine.mobGetVerificationCode(telephone, new ITAGetVerificationCoadResultCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        myHandler.sendEmptyMessage(GETVERIFICATIONCODE_SUCCESS);
                                    }

                                    @Override
                                    public void onFail() {
                                        myHandler.sendEmptyMessage(GETVERIFICATIONCODE_FAIL);
                                    }
                                });
                                }else {
                                    myHandler.sendEmptyMessage(NO_ALREADY_SIGNUP);
                                }
                            }

                            @Override
                            public void onFail(int error_code) {
                                // Sets the error text before posting, so the handler shows the
                                // message that ErrorCodeReturn gives for this code.
                                errorLog = ErrorCodeReturn.ErrorCodeReturn(error_code);
                                myHandler.sendEmptyMessage(ERROR_TOAST);
                            }
                        });
                    }
                    break;
                case R.id.provingCodeSubmit:
                    // All four fields are read again here, so any edits made after requesting the
                    // code are the values sent.
                    password = yourPassword.getText().toString();
                    provingCode = yourProvingCode.getText().toString();
                    telephone = yourTelephone.getText().toString();
                    telephoneCode = yourTelephoneCode.getText().toString();
                    // The verification code is not checked locally; empty fields are passed
                    // through unchanged and judged by retakePasswordNew.
                    ITAMachine.retakePasswordNew(telephoneCode,telephone,password,provingCode,new ITARetakePasswordResultCallback() {
                        @Override
                        public boolean onSuccess() {
                            Intent mainIntent = new Intent();
                            mainIntent.setClass(context, LoginPage.class);
                            startActivity(mainIntent);
                            finish();
                            return false;
                        }

                        @Override
                        public boolean onFail(int error_code) {
                            // A toast appears only when ErrorCodeReturn returns text that is
                            // neither null nor the literal "null"; otherwise the failure shows
                            // nothing.
                            if (ErrorCodeReturn.ErrorCodeReturn(error_code) != null && !ErrorCodeReturn.ErrorCodeReturn(error_code).equals("null")) {
                                errorLog = "修改密码失败，错误信息：" + ErrorCodeReturn.ErrorCodeReturn(error_code);
                                myHandler.sendEmptyMessage(ERROR_TOAST);
                            }
                            return false;
                        }
                    });
                    break;
            }
        }
    }

    /**
     *设置返回键的监听器
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event ){
        // A repeat count of 0 limits this to the first press, ignoring auto-repeat from a held
        // key; returning true consumes the event, so the default back handling does not also close
        // the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0){
            Intent mainIntent = new Intent();
            mainIntent.setClass(context,LoginPage.class);
            startActivity(mainIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Seconds left in the verification-code countdown; MyHandler sets it to 60 before it first
     * posts the runnable.
     */
    private int secondsLeft = 0;
    /**
     * Separate handler that only schedules the countdown runnable; message codes go through
     * myHandler.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // secondsLeft is decremented before the check, so starting at 60 the first text shows 59
            // and the last shows 2. When it reaches 1 the button text resets and the button is
            // enabled again, about 58 seconds after the request.
            secondsLeft--;
            if (secondsLeft > 1) {
                telephoneSubmit.setText(secondsLeft + "秒后获取验证码");
                // The runnable reschedules itself once per second until the count drops to 1.
                handler.postDelayed(this, 1000);
            }else{
                telephoneSubmit.setText("获取验证码");
                telephoneSubmit.setEnabled(true);
            }
        }

    };
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            switch (msgWhat) {
                case GETVERIFICATIONCODE_SUCCESS:
                    // The button stays disabled during the countdown so another code cannot be
                    // requested; the runnable enables it again.
                    telephoneSubmit.setEnabled(false);
                    secondsLeft =60;
                    // A delay of 0 queues the first tick at once instead of after one second.
                    handler.postDelayed(runnable, 0);
                    if(toast == null){
                        toast = Toast.makeText(context, "获取验证码成功", Toast.LENGTH_SHORT);
                    } else{
                        toast.setText("获取验证码成功");
                    }
                    toast.show();
                    break;
                case GETVERIFICATIONCODE_FAIL:
                    // Overwrites errorLog with a fixed text, so the same field serves both this
                    // case and ERROR_TOAST.
                    errorLog = "获取验证码失败" ;
                    if (toast == null) {
                        toast = Toast.makeText(context,
                                errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                case ERROR_TOAST:
                    if (toast == null) {
                        toast = Toast.makeText(context,
                                errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                case NO_ALREADY_SIGNUP:
                    if (toast == null) {
                        toast = Toast.makeText(context,
                                "该手机号码未被注册", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("该手机号码未被注册");
                    }
                    toast.show();
                    break;
            }
        }
    }
    /**
     * Sets the font scale to 1.0 and scaledDensity to the plain density, so sp-sized text ignores
     * the system font-size setting; for example, with density 3.0 and a user scale of 1.3,
     * scaledDensity becomes 3.0 instead of 3.9.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration,
                metrics);
    }
}
