/*
 * Shows the settings screen with the current account, opens the password change page and handles
 * logout. A logout click calls ITAMachine.userLogout, and its callbacks only post LOGOUT_ACTIVITY
 * or LOGOUT_ACTIVITY_FAIL to myHandler, so the follow-up work runs on the thread that created the
 * Handler in onCreate. On success the handler deletes the cached head icon, clears the login flag
 * of the first logged-in database row, notifies MainActivity and finishes. On failure it sets
 * errorLog and posts ERROR_TOAST to itself to show the message. The static instance, context and
 * myHandler are reassigned by each onCreate, so static callers reach the most recently created
 * page.
 */
package com.dorrivik.MOLN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.DataUtil.userLogin;
import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITALogoutResultCallback;

import java.io.File;
import java.util.List;

public class SettingPage extends Activity {
    TextView logout_button;
    /**
     * Static and set in onCreate; MyHandler uses it for the files directory, the DAO and the
     * toast.
     */
    static Context context;
    public static SettingPage instance = null;
    SQLDAOImpl mSQLDAOImpl;
    ImageView return_button;
    TextView user_phone;
    /**
     * The same code value is forwarded to MainActivity.mHandler on a successful logout.
     */
    private final int LOGOUT_ACTIVITY = 108;
    private final int LOGOUT_ACTIVITY_FAIL = 109;
    public static MyHandler myHandler;
    private final int ERROR_TOAST = 106;
    Toast toast = null;
    /**
     * Holds the text shown by the next ERROR_TOAST, so it must be set before that code is posted.
     */
    String errorLog = "";
    RelativeLayout change_password;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_page);

        logout_button = (TextView) findViewById(R.id.logout_button);
        user_phone = (TextView) findViewById(R.id.user_phone);
        user_phone.setText(MainActivity.account);
        instance = this;
        context = this;
        myHandler = new MyHandler();
        mSQLDAOImpl = new SQLDAOImpl(context);
        initFontScale();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        change_password = (RelativeLayout) findViewById(R.id.change_password);
        change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent();
                mainIntent.setClass(SettingPage.this, ChangePassword.class);
                SettingPage.this.startActivity(mainIntent);
            }
        });

        return_button = (ImageView) findViewById(R.id.back_button);
        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingPage.this.finish();
            }
        });

        logout_button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The callbacks touch no views; they only post message codes for myHandler to
                // handle.
                ITAMachine.userLogout(new ITALogoutResultCallback() {
                    @Override
                    public void onSuccess() {
                        myHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
                    }

                    @Override
                    public void onFail(int errCode) {
                        myHandler.sendEmptyMessage(LOGOUT_ACTIVITY_FAIL);
                    }
                });
            }
        });


    }
    /**
     * Finishes whichever page onCreate stored last, so it needs at least one onCreate to have run.
     */
    public static void closeThis() {

        instance.finish();

    }

    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGOUT_ACTIVITY:
                    File headIconFile = new File(context.getFilesDir(), "_head_icon.png");
                    // 刪除
                    if(headIconFile!=null && headIconFile.exists())
                        headIconFile.delete();
                    // A fresh DAO on the static context replaces the one built in onCreate before
                    // the query.
                    mSQLDAOImpl = new SQLDAOImpl(context);
                    List<userLogin> lists = mSQLDAOImpl.findIsLogined();
                    userLogin mUserLogin = new userLogin();
                    // SQL数据加载
                    if (lists.size() > 0) {
                        // Only the first logged-in row is changed; if the list is empty nothing is
                        // written, but MainActivity is still notified below.
                        mUserLogin = lists.get(0);
                        mUserLogin.setUserName(mUserLogin.getUserName().toString());
                        mUserLogin.setUserPassword(mUserLogin
                                .getUserPassword().toString());
                        // Only the login flag changes to 0; the name and password are written back
                        // with the values they already had.
                        mUserLogin.setIsLogined(0);
                        mSQLDAOImpl.update(mUserLogin);
                    }
                    // MainActivity gets LOGOUT_ACTIVITY only after the login row is cleared, and
                    // this page finishes afterwards.
                    MainActivity.mHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
                    finish();
                    break;
                case LOGOUT_ACTIVITY_FAIL:
                    errorLog = "用户退出登录失败，请重试";
                    myHandler.sendEmptyMessage(ERROR_TOAST);
                    break;
                case ERROR_TOAST:
                    // One Toast is created on the first error and reused afterwards, with only its
                    // text replaced.
                    if (toast == null) {
                        toast = Toast.makeText(context, errorLog,
                                Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forces a font scale of 1 and sets scaledDensity equal to density, so sp text ignores the
     * system font-size setting; with density 3.0, scaledDensity also becomes 3.0.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration,
                metrics);
    }
}
