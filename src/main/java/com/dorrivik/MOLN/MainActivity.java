/*
 * Hosts the app's main tabbed screen. onCreate builds four TabHost tabs, wires the bottom tab
 * images and a device-settings button to one click listener, and starts background work. At
 * creation it asks the cloud SDK for bound devices, storing the first device id in the static
 * deviceId or opening BindDevicePage when there are none. For the logged-in row in SQLite it also
 * starts a head icon download and a nickname lookup. Network callbacks pass results to the static
 * MyHandler, which also shows error toasts and performs logout, while a Timer repeats the cloud
 * login until onDestroy cancels it.
 */
package com.dorrivik.MOLN;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.DataUtil.userLogin;
import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.dorrivik.imageUtil.downloadFile;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITALoginResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryBoundDeviceListResultCallback;
import com.elsatix.cloud.framework.callback.ITASearchUserWithPhoneNumResultCallback;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends TabActivity, so each tab's content is a separate activity started from an Intent;
 * switching is driven by the image views through setCurrentTabByTag rather than by tab indicators.
 */
public class MainActivity extends TabActivity {
    private TabHost tabHost;

    /**
     * Boolean extra key read in onNewIntent; an intent carrying it as true finishes this activity.
     */
    private static final String TAG_EXIT = "exit";

    /**
     * Message codes for MyHandler: ERROR_TOAST shows errorLog as a toast, and LOGOUT_ACTIVITY
     * clears files and returns to LoginPage.
     */
    private final int ERROR_TOAST = 106;
    private final int REFRESH = 120;
    private final int LOGOUT_ACTIVITY = 108;

    /**
     * Static and reassigned in each onCreate, so it refers to the most recently created instance's
     * handler; it is built on the main thread, so handleMessage runs there.
     */
    public static MyHandler mHandler;
    /**
     * Runs reloginTask on its own background thread; cancelled in onDestroy.
     */
    private Timer reloginTimer;
    private SQLDAOImpl mSQLDAOImpl;

    /**
     * Id of the first bound device, or the sentinel "None_Device" when the bound list is empty;
     * set by the device-list callbacks in onCreate and in GET_DEVICE_ID.
     */
    public static String deviceId = "None_Device";
    /**
     * The last created instance, used as the Context for toasts, downloads, the re-login DAO and
     * showErrorDialog; null until onCreate runs.
     */
    public static Context context;
    static TextView changeState;
    static TextView now_select_date;

    static TextView titleBar;
    static TextView titleBar2;
    /**
     * Text for the next ERROR_TOAST message; a callback writes it before posting that message.
     */
    static String errorLog;
    public static int mCurrentPage = 0;
    /**
     * Index of the selected tab, set by the tab clicks: 0 home, 1 records, 2 discover, 3 device.
     */
    static int checkId = 0;
    /**
     * Set to 1 the first time the records tab is chosen; nothing in this class sets it back to 0.
     */
    static int recordsTabOpened = 0;
    /**
     * User name of the first logged-in row in SQLite, or null when there has been none.
     */
    static String account = null;
    public static final int REFRESH_UI = 110;
    /**
     * Nickname from queryUserInfoByPhone, filled before REFRESH_UI is posted.
     */
    static String userNameStr;
    public static final int DOWNLOAD_HEADICON_SUCCESS = 136;


    public static final int DOWNLOAD_HEADICON_FAIL = 137;
    private static final String INJECTION_TOKEN = "**injection**";
    TextView title_bar_line;
    ImageView tab1;
    ImageView tab2;
    ImageView tab3;
    ImageView tab4;
    ImageView tab5;
    ImageView deviceSetting;

    RelativeLayout title_bar_text_bg;
    List<userLogin> lists;

    /**
     * BIND_DEVICE_SUCCESS is sent to HubSetting's handler after GET_DEVICE_ID refreshes deviceId.
     */
    private static final int BIND_DEVICE_SUCCESS = 0x0084;
    private static final int GET_DEVICE_ID = 0x0086;
    /**
     * Static and replaced by each onCreate; the Timer that runs it is the one onDestroy cancels.
     */
    static TimerTask reloginTask;

    /**
     * Order matters: the layout must be set before findViewById, and mHandler and context are
     * assigned before any callback or downloader that uses them is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHandler = new MyHandler();
        initFontScale();
        reloginTimer = new Timer();

        context = MainActivity.this;
        Window window = getWindow();
        // The translucent status flag lets the layout draw beneath the system status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        changeState = (TextView) this.findViewById(R.id.changeState);
        now_select_date = (TextView) this.findViewById(R.id.now_select_date);

        title_bar_text_bg = (RelativeLayout) this.findViewById(R.id.title_bar_text_bg);
        title_bar_line = (TextView) this.findViewById(R.id.title_bar_line);

        deviceSetting = (ImageView) this.findViewById(R.id.deviceSetting);
        tab1 = (ImageView) this.findViewById(R.id.main_tab_1);
        tab2 = (ImageView) this.findViewById(R.id.main_tab_2);
        tab3 = (ImageView) this.findViewById(R.id.main_tab_3);
        tab4 = (ImageView) this.findViewById(R.id.main_tab_4);
        tab5 = (ImageView) this.findViewById(R.id.main_tab_5);
        titleBar = (TextView) this.findViewById(R.id.title_bar_text);
        titleBar2 = (TextView) this.findViewById(R.id.title_bar_text2);


        // Removes any tempUploadRecord.png kept in the app's files directory each time the main
        // screen is created.
        File f = new File(context.getFilesDir(), "tempUploadRecord.png");
        if (f != null) {
            if (f.exists()) {
                f.delete();
            }
        }

        // Tab 1 starts selected, which matches setCurrentTab(0) below and the initial checkId of
        // 0.
        tab1.setImageResource(R.drawable.tab1_selected);

        // One listener class serves every button; its onClick branches on the view id.
        tab1.setOnClickListener(new MainActivityTabClick());
        tab2.setOnClickListener(new MainActivityTabClick());
        tab3.setOnClickListener(new MainActivityTabClick());
        tab4.setOnClickListener(new MainActivityTabClick());
        tab5.setOnClickListener(new MainActivityTabClick());
        deviceSetting.setOnClickListener(new MainActivityTabClick());

        title_bar_line.setVisibility(View.GONE);

        tabHost = this.getTabHost();

        TabHost.TabSpec spec;
        Intent intent;

        // The tags given here are the keys setCurrentTabByTag uses in the click handler, so both
        // places must match; tab order 0 to 3 follows checkId.
        intent = new Intent().setClass(this, TabContent01.class);
        spec = tabHost.newTabSpec("标签01").setIndicator("标签01").setContent(intent);
        tabHost.addTab(spec);


        intent = new Intent().setClass(this, TabContent02.class);
        spec = tabHost.newTabSpec("标签02").setIndicator("标签02").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, TabContent03.class);
        spec = tabHost.newTabSpec("标签03").setIndicator("标签03").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, TabContent04.class);
        spec = tabHost.newTabSpec("标签04").setIndicator("标签04").setContent(intent);
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);


        // A non-empty bound list stores the first device's id, and an empty one resets deviceId
        // and opens BindDevicePage with return_style "skip"; on failure the error is only logged
        // and deviceId keeps its previous value.
        ITAMachine.userGetBindDeviceList(new ITAQueryBoundDeviceListResultCallback() {
            @Override
            public void onSuccess(String s, ArrayList<com.elsatix.cloud.framework.obj.ITADeviceInfo> arrayList) {
                if (arrayList.size() > 0) {
                    deviceId = arrayList.get(0).getId();
                } else {
                    deviceId = "None_Device";
                    Intent mainIntent = new Intent(MainActivity.this, BindDevicePage.class);
                    mainIntent.putExtra("return_style", "skip");
                    startActivity(mainIntent);
                }
            }

            @Override
            public void onFail(int errCode) {
                Log.e("aaaaaa======", "errCode:" + errCode);
            }
        });


        // The DAO is opened with splash.context; findIsLogined returns the rows marked logged in,
        // and only the first is used.
        mSQLDAOImpl = new SQLDAOImpl(splash.context);

        lists = mSQLDAOImpl.findIsLogined();
        // With no logged-in row, the head icon download and nickname lookup are skipped and
        // account keeps its earlier value.
        if (lists.size() > 0) {
            account = lists.get(0).getUserName();

            // For example, with account 123 the URL ends in "/image?name=head_icon.png&id=123";
            // the downloader is given mHandler and runs on its own thread once started.
            String headIconUrl = " " + ServerAddress.image() + "/image?name=head_icon.png&id=" + account;
            downloadFile downloader = new downloadFile("_head_icon", headIconUrl, mHandler, context);
            downloader.start();


            // Only the user_nickname field is requested from the profile lookup.
            final List<String> list = new ArrayList<String>();

            list.add("user_nickname");

            // Looks the user up by country code +86, using the stored account as the phone number.
            ITAMachine.queryUserInfoByPhone("+86", account, list, new ITASearchUserWithPhoneNumResultCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    for (String key : bundle.keySet()) {
                        Log.i("aaaaaa======", " content=" + bundle.getString("id"));
                    }
                    // The nickname is read from the returned Bundle, and the UI refresh is
                    // requested through mHandler rather than done in the callback.
                    userNameStr = bundle.getString("user_nickname");
                    mHandler.sendEmptyMessage(REFRESH_UI);
                }

                @Override
                public void onFail(int errorCode) {
                    // A message is shown only when ErrorCodeReturn maps the code to something
                    // other than null or the text "null"; otherwise the failure is silent.
                    if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
                        errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                        mHandler.sendEmptyMessage(ERROR_TOAST);
                    }
                }
            });

        }

        // Periodically re-login with the stored credentials
        reloginTask = new TimerTask() {
            // Runs on the Timer thread each period. It re-reads the logged-in row, so later
            // changes in SQLite are picked up, and it does nothing when no row exists; the login
            // result is ignored.
            @Override
            public void run() {
                SQLDAOImpl mSQLDAOImpl = new SQLDAOImpl(context);
                List<userLogin> lists = mSQLDAOImpl.findIsLogined();
                if (lists.size() > 0) {
                    // Passes the stored user name and password together with the push token from
                    // XGPushConfig.
                    ITAMachine.userLogin("+86", lists.get(0).getUserName(), lists.get(0).getUserPassword(), XGPushConfig.getToken(context), new ITALoginResultCallback() {

                        @Override
                        public void onSuccess(String session_id) {

                        }

                        @Override
                        public void onFail(int error_code, String content) {

                        }
                    });
                }
            }
        };
        // The first re-login runs 2000 ms after creation and then every 10000 ms. It runs on the
        // timer's own thread, not the main thread, until onDestroy cancels the timer.
        reloginTimer.schedule(reloginTask, 2000, 10000);
    }

    @Override
    protected void onDestroy() {
        // A new instance schedules its own re-login, so this one's timer and thread end here.
        reloginTimer.cancel();
        super.onDestroy();
    }


    /**
     * Shows a full-screen, focusable popup with three record types. Each option opens
     * UserRecordUpload with its type extra and then dismisses the popup, and a tap on the
     * background also dismisses it.
     */
    private void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View contentView = mLayoutInflater.inflate(R.layout.add_new_dialog, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        ImageView type_01 = (ImageView) contentView.findViewById(R.id.add_type_01);
        ImageView type_02 = (ImageView) contentView.findViewById(R.id.add_type_02);
        ImageView type_03 = (ImageView) contentView.findViewById(R.id.add_type_03);

        type_01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent add_user_record = new Intent();
                add_user_record.setClass(MainActivity.this, UserRecordUpload.class);
                // The type extra is the record kind's Chinese label (giving medicine, feeding
                // milk, changing a diaper), passed as is to UserRecordUpload.
                add_user_record.putExtra("type", "喂药");
                startActivity(add_user_record);
                popupWindow.dismiss();
            }
        });

        type_02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent add_user_record = new Intent();
                add_user_record.setClass(MainActivity.this, UserRecordUpload.class);
                add_user_record.putExtra("type", "喂奶");
                startActivity(add_user_record);
                popupWindow.dismiss();
            }
        });

        type_03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent add_user_record = new Intent();
                add_user_record.setClass(MainActivity.this, UserRecordUpload.class);
                add_user_record.putExtra("type", "换尿不湿");
                startActivity(add_user_record);
                popupWindow.dismiss();
            }
        });

        // 设置按钮的点击事件
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popupTouch", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectmenu_bg_downward));

        // 设置好参数之后再show
        int[] location = new int[2];
        // Places the popup relative to the anchor view's on-screen coordinates, which are written
        // into location as x then y.
        view.getLocationOnScreen(location);

        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, location[0], location[1] - popupWindow.getHeight());
    }


    /**
     * Deletes each entry listed directly in the app's files directory, whose path is built from
     * the parent of getFilesDir plus "/files". File.delete removes a directory only when it is
     * empty, and nothing happens when the directory is absent.
     */
    private void clearData() {
        String appDataPath = getFilesDir().getParent();

        Log.d("device===", appDataPath);
        File filesDir = new File(appDataPath + "/files");
        if (filesDir.exists()) {
            File files[] = filesDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press (repeat count 0) sends the user to the home screen. That press
        // is consumed, so the default Back handling does not also finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK starts the launcher's activity in its own task; this activity is not
            // finished and stays in its task.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when cls resolves to an installed activity that is the base activity of
     * one of the first 10 running tasks reported; an activity stacked above another activity's
     * base in the same task is not matched.
     */
    private boolean isActivityRunning(Class<?> cls) {
        boolean running = false;
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService
                    (ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am
                    .getRunningTasks(10); // 获取从栈顶开始往下查找的10个activity
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    running = true;
                    break;
                }
            }
        }
        return running;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing extra defaults to false, so ordinary new intents leave the activity open.
            boolean isExit = intent.getBooleanExtra(TAG_EXIT, false);
            if (isExit) {
                this.finish();
            }
        }
    }

    /**
     * Builds the dialog on the static context, so onCreate must have run, and like any dialog it
     * must be shown from the main thread; the single button only dismisses it.
     */
    public static void showErrorDialog(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(error);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Forces fontScale to 1 so the system font-size setting is ignored. scaledDensity then equals
     * density, for example 3.0 gives 3.0, which makes 1sp the same size as 1dp.
     */
    private void initFontScale() {

        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        //Setting the font to the system
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }


    /**
     * Handles GET_DEVICE_ID, ERROR_TOAST and LOGOUT_ACTIVITY; any other what value passes through
     * the switch with no effect.
     */
    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case GET_DEVICE_ID:
                    // Runs the same device lookup as onCreate but does not open BindDevicePage.
                    // After updating deviceId it notifies HubSetting when that screen is the base
                    // of a running task.
                    ITAMachine.userGetBindDeviceList(new ITAQueryBoundDeviceListResultCallback() {
                        @Override
                        public void onSuccess(String s, ArrayList<com.elsatix.cloud.framework.obj.ITADeviceInfo> arrayList) {
                            if (arrayList.size() > 0) {
                                deviceId = arrayList.get(0).getId();
                            } else {
                                deviceId = "None_Device";
                            }
                            if (isActivityRunning(HubSetting.class)) {
                                HubSetting.mHandler.sendEmptyMessage(BIND_DEVICE_SUCCESS);
                            }
                        }

                        @Override
                        public void onFail(int errCode) {
                            Log.e("aaaaaa======", "errCode:" + errCode);


                        }
                    });
                    break;


                case ERROR_TOAST:
                    // One Toast is kept and its text replaced, so repeated errors update the
                    // visible toast instead of queuing many.
                    if (toast == null) {
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;
                case LOGOUT_ACTIVITY:
                    // Stops TabContent01's periodic task before files are cleared and the login
                    // screen opens; purge drops the cancelled task from that timer's queue.
                    if (TabContent01.timer != null) {
                        TabContent01.task.cancel();
                        TabContent01.timer.purge();
                    }
                    clearData();
                    final Intent mainIntent = new Intent();
                    mainIntent.setClass(MainActivity.this, LoginPage.class);
                    startActivity(mainIntent);
                    // Finishing leads to onDestroy, which cancels the re-login timer, so the
                    // stored credentials stop being sent after logout.
                    finish();
                    break;
            }
        }
    }

    /**
     * Shared by every ERROR_TOAST message; null until the first error.
     */
    Toast toast = null;

    /**
     * Attached in onCreate to the five tab images and deviceSetting; the cases for other ids start
     * their screens when those views are clicked.
     */
    private class MainActivityTabClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.about_moln:
                    Intent about_intent = new Intent();
                    about_intent.setClass(MainActivity.this, AboutMoln.class);
                    startActivity(about_intent);
                    break;
                case R.id.account_manage:
                    Intent account_intent = new Intent();
                    account_intent.setClass(MainActivity.this, AccountManage.class);
                    startActivity(account_intent);


                    break;
                case R.id.feed_back:
                    Intent feed_intent = new Intent();
                    feed_intent.setClass(MainActivity.this, ContactUs.class);
                    startActivity(feed_intent);

                    break;

                // Each tab case sets the whole header state: the four tab icons, which title is
                // visible, the title text, colors, line and settings button, plus checkId. A new
                // tab must set all of them, because nothing resets what the previous tab set.
                case R.id.main_tab_1:
                    tab1.setImageResource(R.drawable.tab1_selected);
                    tab2.setImageResource(R.drawable.tab2_normal);
                    tab3.setImageResource(R.drawable.tab3_normal);
                    tab4.setImageResource(R.drawable.tab4_normal);
                    titleBar.setText("首页");
                    titleBar.setVisibility(View.VISIBLE);
                    titleBar2.setVisibility(View.GONE);
                    tabHost.setCurrentTabByTag("标签01");
                    checkId = 0;
                    changeState.setVisibility(View.GONE);
                    now_select_date.setVisibility(View.GONE);
                    title_bar_text_bg.setVisibility(View.VISIBLE);
                    titleBar2.setTextColor(Color.parseColor("#000000"));
                    title_bar_text_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    title_bar_line.setVisibility(View.GONE);
                    deviceSetting.setVisibility(View.VISIBLE);
                    tabHost.setBackgroundColor(Color.parseColor("#FFFFFF"));

                    break;

                case R.id.main_tab_2:
                    tab1.setImageResource(R.drawable.tab1_normal);
                    tab2.setImageResource(R.drawable.tab2_selected);
                    tab3.setImageResource(R.drawable.tab3_normal);
                    tab4.setImageResource(R.drawable.tab4_normal);
                    titleBar.setVisibility(View.GONE);
                    titleBar2.setVisibility(View.VISIBLE);
                    // Shows the month from TabContent02 when it is set, for example 5 gives "5月";
                    // 0 falls back to "记录".
                    if (TabContent02.current_month != 0) {
                        titleBar2.setText(TabContent02.current_month + "月");
                    } else {
                        titleBar2.setText("记录");
                    }
                    tabHost.setCurrentTabByTag("标签02");
                    checkId = 1;
                    changeState.setVisibility(View.VISIBLE);
                    now_select_date.setVisibility(View.GONE);
                    title_bar_text_bg.setVisibility(View.VISIBLE);
                    titleBar2.setTextColor(Color.parseColor("#FFFFFF"));
                    title_bar_text_bg.setBackgroundColor(Color.parseColor("#7ED2DC"));
                    title_bar_line.setVisibility(View.GONE);
                    deviceSetting.setVisibility(View.GONE);
                    recordsTabOpened = 1;
                    tabHost.setBackgroundColor(Color.parseColor("#7ED2DC"));
                    break;

                case R.id.main_tab_3:
                    tab1.setImageResource(R.drawable.tab1_normal);
                    tab2.setImageResource(R.drawable.tab2_normal);
                    tab3.setImageResource(R.drawable.tab3_selected);
                    tab4.setImageResource(R.drawable.tab4_normal);
                    titleBar.setVisibility(View.VISIBLE);
                    titleBar2.setVisibility(View.GONE);
                    titleBar.setText("发现");
                    tabHost.setCurrentTabByTag("标签03");
                    checkId = 2;
                    changeState.setVisibility(View.GONE);
                    now_select_date.setVisibility(View.GONE);
                    title_bar_text_bg.setVisibility(View.VISIBLE);
                    titleBar2.setTextColor(Color.parseColor("#000000"));
                    title_bar_text_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    title_bar_line.setVisibility(View.VISIBLE);
                    deviceSetting.setVisibility(View.GONE);
                    tabHost.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;

                case R.id.main_tab_4:
                    tab1.setImageResource(R.drawable.tab1_normal);
                    tab2.setImageResource(R.drawable.tab2_normal);
                    tab3.setImageResource(R.drawable.tab3_normal);
                    tab4.setImageResource(R.drawable.tab4_selected);
                    titleBar.setVisibility(View.VISIBLE);
                    titleBar2.setVisibility(View.GONE);
                    titleBar.setText("设备");
                    tabHost.setCurrentTabByTag("标签04");
                    checkId = 3;
                    changeState.setVisibility(View.GONE);
                    now_select_date.setVisibility(View.GONE);
                    // The device tab hides the whole title bar background, unlike the other tabs.
                    title_bar_text_bg.setVisibility(View.GONE);
                    titleBar2.setTextColor(Color.parseColor("#000000"));
                    title_bar_text_bg.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    title_bar_line.setVisibility(View.GONE);
                    deviceSetting.setVisibility(View.GONE);
                    tabHost.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    break;

                // Tab 5 does not switch tabs or change the header. It only opens UserRecordUpload,
                // without the type extra that the popup options add.
                case R.id.main_tab_5:
                    Intent add_user_record = new Intent();
                    add_user_record.setClass(MainActivity.this, UserRecordUpload.class);
                    startActivity(add_user_record);
                    break;
                // Opens TabContent04_beifen as a separate activity instead of switching to the
                // fourth tab.
                case R.id.deviceSetting:
                    Intent tabContent04_beifen = new Intent();
                    tabContent04_beifen.setClass(MainActivity.this, TabContent04_beifen.class);
                    startActivity(tabContent04_beifen);
                    break;
                case R.id.medical_card:
                    Intent medical_intent = new Intent();
                    medical_intent.setClass(MainActivity.this, medical_card.class);
                    startActivity(medical_intent);

                    break;

            }
        }
    }
}
