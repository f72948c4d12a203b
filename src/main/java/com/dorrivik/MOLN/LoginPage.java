/*
 * Login screen. The typed phone number and password go to the cloud client with the "+86" prefix
 * and the XGPush token, and the result returns through LoginCallback. On success, the local SQLite
 * store is updated so only this account is marked as logged in, and MainActivity opens. On
 * failure, the error code is posted to MyHandler, which shows a dialog and counts password errors.
 * Other buttons open sign-up or password recovery and finish this screen, and Back stops the cloud
 * client and ends the process.
 */
package com.dorrivik.MOLN;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivik.DataUtil.userLogin;
import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITALoginResultCallback;
import com.elsatix.cloud.framework.config.ITAProtocol;
import com.tencent.android.tpush.XGPushConfig;

import java.util.List;

public class LoginPage extends AppCompatActivity {

    private EditText Telephone_num;
    private EditText yourPassword;
    private ImageView password_show;
    private TextView noAccount;
    private TextView forgetPassword;
    private Button login;
    /**
     * One callback instance serves every login attempt made from this screen.
     */
    private LoginCallback loginCallback;
    Context context;
    SQLDAOImpl mSQLDAOImpl;
    MyHandler mHandler;
    /**
     * Counts password errors for the life of this activity. Nothing here resets it, even after a
     * different error.
     */
    int wrongPasswordCount=0;
    String errorLog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        // The application context is used for intents, the push token and the database helper, so
        // none of them holds this activity.
        context=getApplicationContext();
        loginCallback=new LoginCallback();
        initFontScale();
        mHandler=new MyHandler();
        Telephone_num=(EditText)findViewById(R.id.Telephone_num);
        yourPassword=(EditText)findViewById(R.id.yourPassword);
        password_show=(ImageView) findViewById(R.id.password_show);
        noAccount=(TextView)findViewById(R.id.noAccount);
        forgetPassword=(TextView)findViewById(R.id.forgetPassword);
        login=(Button)findViewById(R.id.loginSubmit);

        noAccount.setOnClickListener(new ButtonClickListener());
        forgetPassword.setOnClickListener(new ButtonClickListener());
        login.setOnClickListener(new ButtonClickListener());
        // The password shows in clear text while the eye icon is pressed and is masked again on
        // release.
        password_show.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP){
                    yourPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    yourPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Returning false leaves the touch unconsumed, so the view's own handling still
                // runs.
                return false;
            }
        });
    }
    private class  ButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent mainIntent = new Intent();
            switch (v.getId()){
                case R.id.noAccount:
                    mainIntent.setClass(context,SignupTelephone.class);
                    startActivity(mainIntent);
                    // Finishing here takes login off the back stack before the next screen shows.
                    finish();
                    break;
                case R.id.forgetPassword:
                    mainIntent.setClass(context,forgetPasswordTelephone.class);
                    startActivity(mainIntent);
                    finish();
                    break;
                case R.id.loginSubmit:
                    // Texts are read at click time and sent as typed, with no local checks. The
                    // outcome arrives later through loginCallback.
                    ITAMachine.userLogin("+86",Telephone_num.getText().toString(),yourPassword.getText().toString(), XGPushConfig.getToken(context),loginCallback);
                    break;
            }

        }
    }

    private class  LoginCallback implements ITALoginResultCallback{

        @Override
        public void onSuccess(String result) {
            mSQLDAOImpl=new SQLDAOImpl(context);
            // Clears the logged-in flag on every stored row first, so at most one account ends up
            // marked.
            List<userLogin> lists=mSQLDAOImpl.findIsLogined();
            userLogin mUserLogin=new userLogin();
            for (int i=0;i<lists.size();i++){
                mUserLogin=lists.get(i);
                mUserLogin.setIsLogined(0);
                mSQLDAOImpl.update(mUserLogin);
            }
            // After the loop, mUserLogin is the last record from the list, or a fresh object if
            // the list was empty. Its fields are overwritten with the typed account, which is then
            // updated if a row with that name exists and saved otherwise.
            mUserLogin.setUserName(Telephone_num.getText().toString());
            mUserLogin.setUserPassword(yourPassword.getText().toString());
            mUserLogin.setIsLogined(1);
            if (mSQLDAOImpl.find(mUserLogin.getUserName())!=null){
                mSQLDAOImpl.update(mUserLogin);
            }else{
                mSQLDAOImpl.save(mUserLogin);
            }
            Intent mainIntent = new Intent();
            mainIntent.setClass(LoginPage.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }

        @Override
        public void onFail(int errorCode, String message) {
            // The error code becomes the message's what field, so the handler sees only the code;
            // the message text is not passed on.
            mHandler.sendEmptyMessage(errorCode);
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int errorCode=msg.what;
            if (errorCode==ITAProtocol.CODE_PASSWORD_ERR){
                // The first three password errors show the mapped text. From the fourth on, the
                // count stops rising and the reset prompt shows; for example, a count of 3 fails
                // the test and gives the prompt.
                if (wrongPasswordCount<3){
                    wrongPasswordCount=wrongPasswordCount+1;
                    errorLog=ErrorCodeReturn.ErrorCodeReturn(errorCode);
                    showErrorDialog(errorLog);
                }else{
                    errorLog="密码错误次数过多，是否重置密码？";
                    showErrorDialog(errorLog);
                }
            }else{
                // Other codes show a dialog only when they fall between 1 and 23; any code outside
                // that range is ignored.
                if (errorCode<24&&errorCode>0){
                    errorLog=ErrorCodeReturn.ErrorCodeReturn(errorCode);
                    showErrorDialog(errorLog);
                }
            }
        }
    }

    private void showErrorDialog(String errorLog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(errorLog);
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The reset button is added only when the message equals the too-many-errors text exactly,
        // so this string must stay identical to the one set in MyHandler.
        if (errorLog.equals("密码错误次数过多，是否重置密码？")) {
            //设置反面按钮
            builder.setNegativeButton("重置密码", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(context, forgetPasswordTelephone.class));
                    finish();
                }
            });
        }
        //显示对话框
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press stops the cloud client, asks the system to kill the app's background
        // processes, and exits the VM. Repeated key events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ITAMachine.stopMachine();
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.killBackgroundProcesses(getPackageName());
            this.finish();
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same font pinning as in the settings screen: scale 1, so scaledDensity equals density.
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
