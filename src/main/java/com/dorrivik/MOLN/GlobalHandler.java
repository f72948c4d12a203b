/*
 * Receives status callbacks from the cloud framework. The four boolean events are each stored in a
 * static field here, copied to ITAConnectData and logged. onMutiLogin handles the account logging
 * in on another phone. It closes each listed screen that has a live instance, asks MainActivity's
 * handler to show a message and log out, and clears the logged-in flag of the first stored login
 * in the local database.
 */
package com.dorrivik.MOLN;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.dorrivik.DataUtil.userLogin;
import com.dorrivik.Date.ITAConnectData;
import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.elsatix.cloud.framework.ITAGlobalExceptionHandler;

import java.util.List;

public class GlobalHandler implements ITAGlobalExceptionHandler {
    /**
     * Last reported states, kept as package-visible statics so other classes can read them; each
     * is false until its first callback.
     */
    static boolean localServiceStart = false;
    static boolean authorityVerify = false;
    static boolean networkState = false;
    static boolean macroCloudState = false;
    SQLDAOImpl mSQLDAOImpl;
    private final static int ANOTHERLOGIN = 0X00c8;
    /**
     * Same values as in ChangePassword111; MainActivity.mHandler receives these codes by number.
     */
    private static final int ERROR_TOAST = 0X006a;//toast提示错误信息
    private static final int LOGOUT_ACTIVITY = 0X006c;

    @Override
    public void onLocalServiceStart(boolean flag) {
        localServiceStart = flag;
        ITAConnectData.setLocalService(flag);
        if (flag) {
            Log.d("test", "activity链接状态的回调 true：成功");
        } else {
            Log.d("test", "activity链接状态的回调 false：失败");
        }
    }

    @Override
    public void onAuthorityVerify(boolean flag) {
        authorityVerify = flag;
        ITAConnectData.setAuthorityVerify(flag);
        if (flag) {
            Log.d("test", "service 是否取得平台验证通过 true：通过验证");
        } else {
            Log.d("test", "service 是否取得平台验证通过 失败");
        }
    }

    @Override
    public void onNetworkStateChanged(boolean flag) {
        networkState = flag;
        ITAConnectData.setNetworkState(flag);
        if (flag) {
            Log.d("test", "true：网络可用");
        } else {
            Log.d("test", "false：网络不可用");
        }
    }

    @Override
    public void onMacroCloudStateChanged(boolean flag) {
        macroCloudState = flag;
        ITAConnectData.setMacroCloudState(flag);
        if (flag) {
            Log.d("test", "true：与平台建立连接");
        } else {
            Log.d("test", "false：与平台断开连接");
        }
    }

    @Override
    public void onMutiLogin() {
        Log.d("ITATTT", "logout");
        // Reads the top running task only to log its top activity's names; nothing below depends
        // on the result.
        ActivityManager.RunningTaskInfo info = ((ActivityManager) MainActivity.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
        String shortClassName = info.topActivity.getShortClassName();    //类名
        String className = info.topActivity.getClassName();              //完整类名
        String packageName = info.topActivity.getPackageName();          //包名
        Log.d("ITATTT", shortClassName + ";" + className + ";" + packageName + ";");

        //判断哪个页面存在，关闭页面
        if (ThermoSetting.instance != null) {
            ThermoSetting.closeThis();
        }
        if (AboutMoln.instance != null) {
            AboutMoln.closeThis();
        }
        if (BindDevicePage.instance != null) {
            BindDevicePage.closeThis();
        }
        if (HubSetting.instance != null) {
            HubSetting.closeThis();
        }
        if (AccountManage.instance != null) {
            AccountManage.closeThis();
        }
        if (ChangePassword.instance != null) {
            ChangePassword.closeThis();
        }
        if (medical_card.instance != null) {
            medical_card.closeThis();
        }
        if (medical_card_edit.instance != null) {
            medical_card_edit.closeThis();
        }
        if (NanoSetting.instance != null) {
            NanoSetting.closeThis();
        }
        if (TempRecordChange.instance != null) {
            TempRecordChange.closeThis();
        }
        if (ThermoSetting.instance != null) {
            ThermoSetting.closeThis();
        }
        if (UserRecordUpload.instance != null) {
            UserRecordUpload.closeThis();
        }
        if (UserRecordChange.instance != null) {
            UserRecordChange.closeThis();
        }
        if (WebContent.instance != null) {
            WebContent.closeThis();
        }
        if (ChangeLightColor.instance != null) {
            ChangeLightColor.closeThis();
        }
        // errorLog is assigned before ERROR_TOAST is posted because the handler reads the static
        // field when it runs; LOGOUT_ACTIVITY is queued after it on the same handler, so the
        // message is handled first.
        MainActivity.errorLog = "您的手机在其他地方登陆。";
        MainActivity.mHandler.sendEmptyMessage(ERROR_TOAST);
        MainActivity.mHandler.sendEmptyMessage(LOGOUT_ACTIVITY);
        mSQLDAOImpl = new SQLDAOImpl(MainActivity.context);
        // Only the first row returned by findIsLogined is changed, with isLogined set to 0; if no
        // row is returned, nothing is written.
        List<userLogin> lists = mSQLDAOImpl.findIsLogined();
        userLogin mUserLogin = new userLogin();
        if (lists.size() > 0) {
            mUserLogin = lists.get(0);
            mUserLogin.setUserName(mUserLogin.getUserName().toString());
            mUserLogin.setUserPassword(mUserLogin.getUserPassword().toString());
            mUserLogin.setIsLogined(0);
            mSQLDAOImpl.update(mUserLogin);
        }
    }
}
