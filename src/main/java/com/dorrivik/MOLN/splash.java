package com.dorrivik.MOLN;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.dorrivik.DataUtil.userLogin;
import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITALoginResultCallback;
import com.tencent.android.tpush.XGPushConfig;

import java.util.List;

/**
 * Launcher. Starts the SDK and the SMS service, then opens MainActivity for a saved login (after
 * logging it in again, as LoginPage does) or LoginPage otherwise.
 */
public class splash extends AppCompatActivity {
    /**
     * The application context; MainActivity and TabContent04 open the login database with it.
     */
    public static Context context;
    public static splash instance = null;
    MyHandler myHandler;
    private static final int TRY_LOGIN = 0x0096;
    private static final int LOGIN_SUCCESS = 0x0097;
    private static final int LOGIN_FAIL = 0x0098;
    // The service binds and is authorised some time after startMachine; until then userLogin
    // returns a number <= 0 and is tried again, every 500 ms, up to 20 times.
    private int loginTries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = getApplicationContext();
        instance = this;
        initFontScale();
        ITAMachine.startMachine(getApplicationContext(), new GlobalHandler(), false);
        // Without this the SMS-code requests of SignupTelephone and forgetPasswordTelephone never
        // get an answer.
        ITAMachine.mobRegisterApp(getString(R.string.sms_app_key), getString(R.string.sms_app_secret));
        myHandler = new MyHandler();
        myHandler.sendEmptyMessageDelayed(TRY_LOGIN, 1000);
    }

    public static void closeThis() {
        instance.finish();
    }

    private void open(Class<?> cls) {
        Intent mainIntent = new Intent();
        mainIntent.setClass(splash.this, cls);
        startActivity(mainIntent);
        finish();
    }

    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TRY_LOGIN:
                    List<userLogin> lists = new SQLDAOImpl(splash.this).findIsLogined();
                    if (lists.size() == 0) {
                        open(LoginPage.class);
                        break;
                    }
                    int result = ITAMachine.userLogin("+86", lists.get(0).getUserName(), lists.get(0).getUserPassword(), XGPushConfig.getToken(context), new ITALoginResultCallback() {
                        @Override
                        public void onSuccess(String session_id) {
                            myHandler.sendEmptyMessage(LOGIN_SUCCESS);
                        }

                        @Override
                        public void onFail(int error_code, String content) {
                            myHandler.sendEmptyMessage(LOGIN_FAIL);
                        }
                    });
                    if (result <= 0) {
                        loginTries = loginTries + 1;
                        if (loginTries < 20) {
                            myHandler.sendEmptyMessageDelayed(TRY_LOGIN, 500);
                        } else {
                            // No service or no network: MainActivity keeps logging in every 10 s.
                            open(MainActivity.class);
                        }
                    }
                    break;
                case LOGIN_SUCCESS:
                    open(MainActivity.class);
                    break;
                case LOGIN_FAIL:
                    open(LoginPage.class);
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
