/*
 * Runs a two-step password change. The first button requests a verification code, and only for an
 * 11-character number equal to the logged-in account that the framework reports as registered. The
 * second button submits the number, code and new password, and on success logs the user out.
 * Framework callbacks report back by posting message codes to MyHandler, which shows toasts,
 * starts the resend countdown or closes the screen. errorLog, the shared toast and secondsLeft are
 * fields that the callbacks, the handler and the countdown runnable all read and write.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAGetVerificationCoadResultCallBack;
import com.elsatix.cloud.framework.callback.ITALogoutResultCallback;
import com.elsatix.cloud.framework.callback.ITARetakePasswordResultCallback;
import com.elsatix.cloud.framework.callback.ITAVerifyPhoneIsRegisteredResultCallback;

public class ChangePassword111 extends AppCompatActivity {
    TextView title_bar;
    Context context;
    ImageView title_bar_back;
    Button telephoneSubmit,provingCodeSubmit;
    EditText yourTelephone,yourTelephoneCode,yourProvingCode,yourPassword;
    /**
     * Built on first use and afterwards only given new text, so repeated messages reuse one toast
     * instead of creating another each time.
     */
    Toast toast = null;
    /**
     * Text for the ERROR_TOAST case; it must be assigned before that code is posted, because the
     * handler reads the field when the message runs, not when it was sent.
     */
    private String errorLog;
    String telephone,telephoneCode,provingCode,password;
    MyHandler myHandler;
    /**
     * Message codes understood by MyHandler; LOGOUT_ACTIVITY is also passed on by value to
     * AccountManage.myHandler, so both screens use the same number.
     */
    private static final int GETVERIFICATIONCODE_SUCCESS = 0X0067;//获取验证码成功
    private static final int GETVERIFICATIONCODE_FAIL = 0X0068;//获取验证码失败
    private static final int ERROR_TOAST=0X006a;//toast提示错误信息
    private static final int LOGOUT_ACTIVITY = 0X006c;
    private static final int NO_ALREADY_SIGNUP = 0X006b;

    SQLDAOImpl mSQLDAOImpl;
    /**
     * Countdown state: set to 60 by the success case in MyHandler and decremented once per tick by
     * runnable.
     */
    private int secondsLeft = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_telephone);
        initFontScale();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        context = getApplicationContext();
        // Created in onCreate on the main thread, so every code posted from a framework callback
        // is handled on that thread's looper, where the views may be changed.
        myHandler = new MyHandler();
            title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
            telephoneSubmit = (Button) findViewById(R.id.telephoneSubmit);
            yourTelephone = (EditText) findViewById(R.id.yourTelephone);
            yourTelephoneCode = (EditText) findViewById(R.id.yourTelephoneCode);
            yourProvingCode = (EditText) findViewById(R.id.yourProvingCode);
            yourPassword = (EditText) findViewById(R.id.yourPassword);
            provingCodeSubmit = (Button) findViewById(R.id.provingCodeSubmit);
            title_bar = (TextView) findViewById(R.id.title_bar_text);
        title_bar.setText("修改密码");
            // Each button gets its own listener object, but all three run the same switch on the
            // clicked view's id.
            title_bar_back.setOnClickListener(new ChangePasswordTelephoneClick());
            telephoneSubmit.setOnClickListener(new ChangePasswordTelephoneClick());
            provingCodeSubmit.setOnClickListener(new ChangePasswordTelephoneClick());

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back event finishes the screen; key repeats and all other keys go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            handled = true;
        } else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Timer used only by the countdown; runnable reschedules itself on it one second at a time.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before testing, so from 60 the first tick shows 59; the last number shown
            // is 2, and the tick that reaches 1 (58 seconds after the first) restores the label
            // and re-enables the button.
            secondsLeft = secondsLeft-1;
            if(secondsLeft > 1){
                telephoneSubmit.setText(secondsLeft+"秒后获取验证码");
                handler.postDelayed(this, 1000);
            }else{
                telephoneSubmit.setText("获取验证码");
                telephoneSubmit.setEnabled(true);
            }
        }
    };

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case GETVERIFICATIONCODE_SUCCESS: //验证码请求成功
                    // Disabling before the countdown starts blocks another code request until
                    // runnable re-enables the button.
                    telephoneSubmit.setEnabled(false);
                    secondsLeft = 60;
                    // Delay 0 runs the first tick as soon as the looper reaches it, so the label
                    // switches to the countdown immediately.
                    handler.postDelayed(runnable, 0);
                    if (toast == null) {
                        toast = Toast.makeText(context, "获取验证码成功", Toast.LENGTH_SHORT);
                    }else {
                        toast.setText("获取验证码成功");
                    }
                    toast.show();
                    break;
                case GETVERIFICATIONCODE_FAIL: //验证码请求失败
                    errorLog = "获取验证码失败";
                    if (toast == null) {
                        toast = Toast.makeText(context, "获取验证码失败", Toast.LENGTH_SHORT);
                    }else {
                        toast.setText("获取验证码失败");
                    }
                    toast.show();
                    break;

                case ERROR_TOAST: //弹出错误信息的toast
                    if (toast == null) {
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    }else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;

                case NO_ALREADY_SIGNUP://该手机未被注册
                    if (toast == null) {
                        toast = Toast.makeText(context, "该手机号码未被注册", Toast.LENGTH_SHORT);
                    }else {
                        toast.setText("该手机号码未被注册");
                    }
                    toast.show();
                    break;

                case LOGOUT_ACTIVITY://退出activity界面
                    // Finishes this screen first, then hands the same code to AccountManage's
                    // static handler.
                    ChangePassword111.this.finish();
                    AccountManage.myHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
                    break;
            }
        }


    }

    private class ChangePasswordTelephoneClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {

                case R.id.title_bar_back:
                    finish();
                    break;

                case R.id.telephoneSubmit://获取验证码
                        telephone = yourTelephone.getText().toString();
                        telephoneCode = yourTelephoneCode.getText().toString();
                        // Only the length is checked, not that the characters are digits; for
                        // example, a 10-character entry gets the "enter a correct phone number"
                        // toast and no request is made.
                        if (telephone != null && telephone.length() == 11) {
                        // The code is requested only for the logged-in account's own number,
                        // compared ignoring case; any other number gets the "not the current
                        // number" text through ERROR_TOAST.
                        if (telephone.equalsIgnoreCase(MainActivity.account)) {
                            // Requests are nested: the registration check must return true before
                            // a code is requested, false posts NO_ALREADY_SIGNUP, and a failure
                            // turns errCode into text through ErrorCodeReturn.
                            ITAMachine.verifyPhoneIsRegistered(telephoneCode, telephone, new ITAVerifyPhoneIsRegisteredResultCallback() {//验证手机是否已经被注册
                                @Override
                                public void onSuccess(boolean flag) {
                                    if (flag) {
                                        ITAMachine.mobGetVerificationCode(telephone, new ITAGetVerificationCoadResultCallBack() {
                                            @Override
                                            public void onSuccess() {//验证码请求成功
                                                myHandler.sendEmptyMessage(GETVERIFICATIONCODE_SUCCESS);
                                            }
                                            @Override
                                            public void onFail() {//验证码请求失败
                                                myHandler.sendEmptyMessage(GETVERIFICATIONCODE_FAIL);
                                            }
                                        });
                                    } else {
                                        myHandler.sendEmptyMessage(NO_ALREADY_SIGNUP);//请求的手机号未被注册
                                    }
                                }

                                @Override
                                public void onFail(int errCode) {
                                    errorLog = ErrorCodeReturn.ErrorCodeReturn(errCode);
                                    myHandler.sendEmptyMessage(ERROR_TOAST);
                                }
                            });
                        } else {
                            errorLog = "该手机号非当前手机号";
                            myHandler.sendEmptyMessage(ERROR_TOAST);
                        }
                    }else{
                        // This branch runs inside the click itself, so it shows the toast directly
                        // instead of going through myHandler.
                        if (toast == null) {
                            toast = Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                        }else {
                            toast.setText("请输入正确的手机号码");
                        }
                        toast.show();
                    }
                    break;

                case R.id.provingCodeSubmit://提交修改

                    // No local checks here: whatever is typed, empty strings included, goes to
                    // retakePasswordNew, and only the framework's answer decides the outcome.
                    password = yourPassword.getText().toString();
                    provingCode = yourProvingCode.getText().toString();
                    telephone = yourTelephone.getText().toString();
                    telephoneCode = yourTelephoneCode.getText().toString();

                    ITAMachine.retakePasswordNew(telephoneCode, telephone, password, provingCode, new ITARetakePasswordResultCallback() {
                        @Override
                        public boolean onSuccess() {//修改密码成功
                            // A successful change is followed by a logout, and only a successful
                            // logout posts LOGOUT_ACTIVITY, which closes this screen.
                            ITAMachine.userLogout(new ITALogoutResultCallback() {
                                @Override
                                public void onSuccess() {//退出正常
                                    myHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
                                }

                                @Override
                                public void onFail(int errCode) {//退出登录失败
                                    // An error toast appears only when ErrorCodeReturn returns
                                    // neither null nor the literal text "null"; otherwise the
                                    // failure shows nothing.
                                    if(ErrorCodeReturn.ErrorCodeReturn(errCode)!=null&&!ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")){
                                        errorLog = "退出登录失败，错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
                                        myHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onFail(int errCode) {//修改密码失败
                            if(ErrorCodeReturn.ErrorCodeReturn(errCode)!=null&&!ErrorCodeReturn.ErrorCodeReturn(errCode).equals("null")){
                                errorLog = "修改密码失败，错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errCode);
                                myHandler.sendEmptyMessage(ERROR_TOAST);
                            }
                            return false;
                        }
                    });
                    break;
            }
        }
    }

    /***
     *  不随系统字体大小改变而改变
     */
    private void initFontScale(){
        // Pins fontScale to 1 and sets scaledDensity equal to density, so sp sizes render like dp:
        // at density 2.0, 14sp text is 28px whatever the system font setting.
        android.content.res.Configuration configuration = getResources().getConfiguration();
        configuration.fontScale=(float) 1;  //1 设置正常字体大小的倍数
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }


}
