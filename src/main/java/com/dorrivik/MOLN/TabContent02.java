/*
 * Shows one device's records as a pull-to-refresh list under a month and week calendar, and opens
 * an edit screen for the row that is tapped. Pulls, the changeState button, calendar clicks and
 * calendar page changes post codes to the static MyHandler. Depending on the code, MyHandler asks
 * ITAMachine for the latest records, for the records of one day, or for the page after historyId.
 * Each query callback turns the returned Bundles into row maps in listset, and REFRESH_MSG or
 * LOAD_MORE_MSG later copies listset into the adapter's list on the main thread. A change of
 * calendar month also runs networkTask on a worker thread, and INITHOLIDAY pushes day_list and
 * mHolidays into both calendar views. Most state is static and shared by the activity, the handler
 * and these callbacks, so each onCreate rebinds the views, handler and adapter they use.
 */
package com.dorrivik.MOLN;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.HttpsUtil.getDailyList;
import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.imageUtil.HttpsHelper;
import com.dorrivik.returnString.ErrorCodeReturn;
import com.jeek.calendar.widget.calendar.OnCalendarClickListener;
import com.jeek.calendar.widget.calendar.month.MonthCalendarView;
import com.jeek.calendar.widget.calendar.schedule.ScheduleLayout;
import com.jeek.calendar.widget.calendar.week.WeekCalendarView;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableListView;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views, the adapter and the paging state live in static fields, so the static MyHandler, the
 * static networkTask and the query callbacks can reach them without a reference to the activity.
 * Each onCreate overwrites those fields with its own instance's objects.
 */
public class TabContent02 extends AppCompatActivity {
    /**
     * Message codes for MyHandler.handleMessage, which has cases for ERROR_TOAST, REFRESH,
     * REFRESH_DATE, LOAD_MORE, LOAD_MORE_MSG, REFRESH_MSG and INITHOLIDAY. REFRESH_SUCCESS,
     * LOAD_MORE_SUCCESS, REFRESH_FAIL and LOAD_MORE_FAIL have no case there; this class sends them
     * to MyListener1.mHandler instead. The handled values share one switch, so they must stay
     * distinct.
     */
    private static final int ERROR_TOAST = 106;

    private static final int REFRESH = 120;
    private static final int REFRESH_SUCCESS = 119;
    private static final int LOAD_MORE = 121;
    public static final int LOAD_MORE_SUCCESS = 118;
    protected static final int REFRESH_FAIL = 122;
    protected static final int LOAD_MORE_FAIL = 123;
    public static final int LOAD_MORE_MSG = 124;
    private static final int REFRESH_MSG = 125;
    private static final int REFRESH_DATE = 135;
    private static final int INITHOLIDAY = 138;
    /**
     * Backing rows of the adapter, one map per record, keyed by the adapter's from-keys. The
     * adapter holds this very instance, so the handler clears and refills it in place and then
     * calls notifyDataSetChanged. It is replaced only in onCreate, just before a new adapter is
     * built on it.
     */
    private static List<Map<String,Object>> list;
    /**
     * Row passed to setSelection: 0 after a refresh, or the index of the first appended row after
     * a load. Because it is static it outlives the activity instance, and onCreate scrolls back to
     * it.
     */
    private static int now_location = 0;
    /**
     * Initialised to true on each new instance, so the check in onCreate always passes and every
     * onCreate calls autoRefresh once.
     */
    private boolean isFirstIn = true;


    /**
     * Application context taken in onCreate. The static handler and the ViewBinder use it for
     * toasts, for getFilesDir and for decoding cached images.
     */
    static Context context;

    //错误信息
    static String errorLog="";
    /**
     * Created by the first ERROR_TOAST and reused after that: later messages only change its text
     * and call show again.
     */
    static Toast toast;

    /**
     * Shared helper; networkTask calls its closeConnection before each month request.
     */
    static HttpsHelper httpsHelper = new HttpsHelper();

    //手势操作
    private int direction;
    /**
     * Y of the last ACTION_DOWN on the list. Each ACTION_MOVE compares mCurrentY against this
     * start point, not against the previous move.
     */
    private float mFirstY;
    private float mCurrentY;
    /**
     * Scaled touch slop in pixels. A move that stays closer than this to mFirstY leaves direction
     * as it was.
     */
    private int mTouchSlop;

    /**
     * Static so handleMessage can call notifyDataSetChanged after it changes list.
     */
    static SimpleAdapter adapter;

    /**
     * Static so handleMessage can scroll it with setSelection after a refresh or a load.
     */
    static PullableListView listView;

    /**
     * Static so REFRESH can move the calendar to today and INITHOLIDAY can push hint data into its
     * month and week views.
     */
    static ScheduleLayout slSchedule;
    PullToRefreshLayout ptr1;

    //同步数据
    static boolean cansend = true;
    /**
     * Set when a month change arrives while cansend is false. INITHOLIDAY clears it and starts the
     * one extra fetch it stands for.
     */
    static boolean moresend = false;

    /**
     * Date, as yyyy-MM-dd, of the last row that got a day heading. REFRESH and REFRESH_DATE reset
     * it to empty, so the first row with a timestamp in a new list always gets a heading.
     * LOAD_MORE keeps it, so a day that runs across two pages gets its heading only once.
     */
    public static String day_num_now = "";

    //日期初始化
    static int current_month = 0;

    /**
     * True from a REFRESH until its query answers. While it is true, date clicks and page changes
     * still update the title and the hints. They leave startdate and enddate unchanged and start
     * no list query.
     */
    static boolean isAutoToday = true;

    /**
     * Handler shared by the listeners, networkTask and the query callbacks; replaced on each
     * onCreate.
     */
    public static MyHandler myHandler;

    /**
     * Rows built by the latest query callback. It is a new list for each answer, and it reaches
     * the screen only when REFRESH_MSG or LOAD_MORE_MSG copies it into list.
     */
    static List<Map<String,Object>> listset;

    /**
     * Bounds of the day sent with REFRESH_DATE, from 00:00:00 to 23:59:59 of the chosen day. The
     * calendar listeners change these Date objects in place rather than replacing them.
     */
    static Date startdate;
    static Date enddate;

    /**
     * One-based month of this screen's last hint fetch; 0 before the first, so the first date
     * shown fetches its month, January too.
     */
    int nowmonth = 0;

    static String responseCode;

    /**
     * Paging cursor for LOAD_MORE. It holds the history_id of the last row of the latest answer
     * and is reset to "0" by REFRESH and REFRESH_DATE. An empty answer leaves it unchanged.
     */
    static String historyId = null;

    Bundle bundle;

    //本月的出勤日期列表
    public static List<Integer> day_list = new ArrayList<>();
    /**
     * Task hint data for the calendar views, used together with day_list above. onClickDate
     * replaces both with empty instances when the month changes. INITHOLIDAY passes whatever they
     * hold at that moment to initTaskHint.
     */
    public static int[] mHolidays = new int[42];
    /**
     * Millisecond bounds of the month shown, set by onClickDate and read by networkTask when its
     * thread runs.
     */
    public static long monthStart;
    public static long monthEnd;
    MonthCalendarView mcvCalendar;
    RelativeLayout rlMonthCalendar;
    WeekCalendarView wcvCalendar;

    private boolean mShow = true;

    /**
     * Inflates the layout, binds the static view fields and builds the adapter with its
     * ViewBinder. It then attaches the click, touch and calendar listeners and calls autoRefresh
     * once. Everything loaded later is driven by those listeners and by MyHandler messages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_content02);

        // Built on the main thread with no Looper argument, so handleMessage runs on the main
        // thread. That is why the query callbacks only fill listset and post a code, instead of
        // touching list or the views.
        myHandler = new MyHandler();

        //获取日期
        startdate = new Date();
        enddate = new Date();

        // Pins the font scale of this screen's Resources; initFontScale shows how scaledDensity is
        // derived.
        initFontScale();

        /**
         * 获取TouchSlop值
         */
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        // These fields are filled before any listener is attached, because the calendar listener,
        // the touch listener and REFRESH all call slSchedule.
        slSchedule = (ScheduleLayout) findViewById(R.id.slSchedule);
        mcvCalendar = (MonthCalendarView) findViewById(R.id.mcvCalendar);
        wcvCalendar = (WeekCalendarView) findViewById(R.id.wcvCalendar);
        rlMonthCalendar = (RelativeLayout) findViewById(R.id.rlMonthCalendar);

        // The adapter below is built with this context, and the ViewBinder and the handler read
        // files through it, so it must be set first.
        context = getApplicationContext();

        //loading和刷新
        ptr1 = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        // MyListener1 receives the pull events, and through its mHandler the success and failure
        // codes that this class sends.
        ptr1.setOnRefreshListener(new MyListener1());
        listView = (PullableListView) findViewById(R.id.myList1);

        // A new list for each onCreate; the adapter below wraps this instance.
        list=new ArrayList();

        // The two arrays pair by index: key i fills view i in daily_list_item, so both arrays must
        // change together. The type slots are shifted by one, so type_00 fills R.id.type_01 and
        // type_08 fills R.id.type_09.
        adapter = new SimpleAdapter(context,list, R.layout.daily_list_item,
                new String[]{"type","content","time","date","temp","type_00","type_01","type_02","type_03","type_04","type_05","type_06","type_07","type_08","image","image_name","type_all","history_id","nursing","diapers","drug","icon_nursing","icon_diapers","icon_drug","icon_daily_text","day_num","day_num_unit","baby_name"},
                new int[]{R.id.daily_type, R.id.daily_text, R.id.daily_time, R.id.daily_date, R.id.daily_temp, R.id.type_01, R.id.type_02, R.id.type_03,R.id.type_04, R.id.type_05, R.id.type_06, R.id.type_07, R.id.type_08, R.id.type_09, R.id.daily_image, R.id.image_name, R.id.type_all, R.id.history_id, R.id.nursing_text, R.id.diapers_text, R.id.drug_text, R.id.icon_nursing, R.id.icon_diapers, R.id.icon_drug, R.id.icon_daily_text, R.id.day_num, R.id.day_num_unit,R.id.baby_name});

        // Chooses by data type. A Bitmap is shown as it is, and an Integer is a drawable id where
        // 0 means hide. A String bound to an ImageView is an image name: it is loaded from the
        // files directory and downloaded again. An empty String hides its TextView. Returning
        // false hands the view back to SimpleAdapter's own binding.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Bitmaps come from rows whose image file was already on disk when the handler
                // built the row.
                if ( (view instanceof ImageView) & (data instanceof Bitmap) ) {
                    ImageView iv = (ImageView) view;
                    Bitmap bmp = (Bitmap) data;
                    iv.setImageBitmap(bmp);
                    iv.setVisibility(View.VISIBLE);
                    return true;

                }

                // This branch returns nothing itself. For a TextView the checks below all fail,
                // the final else returns false, and SimpleAdapter then sets the text again through
                // its default binding. The visibility chosen here stays, so an empty string such
                // as the day_num default leaves the view GONE.
                if((view instanceof  TextView)&(data instanceof String)){
                    TextView tv = (TextView) view;
                    String text = (String) data;
                    if(text.equals("")){
                        tv.setVisibility(View.GONE);
                    }else{
                        tv.setText(text);
                        tv.setVisibility(View.VISIBLE);
                    }
                }

                // Integer data are drawable ids. The type slots and the three record icons default
                // to 0 and stay hidden. icon_daily_text defaults to its drawable and is set to 0
                // when the row has a temp.
                if ((view instanceof  ImageView)&(data instanceof Integer)) {
                    ImageView iv = (ImageView) view;
                    int resId = (Integer) data;
                    if (resId == 0) {
                        iv.setVisibility(View.GONE);
                    }else{

                        // The resource is decoded again on every bind of the row.
                        Bitmap bitmap = BitmapFactory.decodeResource (getResources(), resId);
                        iv.setImageBitmap(bitmap);
                        iv.setVisibility(View.VISIBLE);
                    }

                    return true;

                }else if((view instanceof ImageView) & (data instanceof String)){
                    final ImageView iv = (ImageView) view;
                    final String image = data.toString();
                    // The file name is the image name plus .png in the app's files directory, the
                    // same name getBitmap writes.
                    File file = new File(context.getFilesDir(),image+".png");
                    // A file that exists but does not decode leaves the view as it was.
                    if (file.exists()) {
                        String path = context.getFilesDir().toString()+"/"+image+".png";

                        Bitmap bm = BitmapFactory.decodeFile(path);

                        if (bm != null) {
                            iv.setImageBitmap(bm);
                            iv.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Placeholder shown until the download below replaces it.
                        Bitmap bitmap = BitmapFactory.decodeResource (getResources(), R.drawable.image_loading);
                        iv.setImageBitmap(bitmap);
                        iv.setVisibility(View.VISIBLE);
                    }

                    // Runs on every bind of such a row. The map keeps the name, not a Bitmap, so a
                    // row that scrolls back into view downloads its image again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The address is built from ServerAddress.record(), the image name
                                // with .png, and MainActivity.deviceId.
                                String path = " " + ServerAddress.record() + "/image?name="+image+".png"+"&id="+MainActivity.deviceId;
                                // getBitmap's return value is not used; the image shown is
                                // whatever file it left on disk.
                                getBitmap(image,path);
                                final Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir()+"/"+image+".png");

                                if (bm!=null) {
                                    // Views may only be changed on the main thread, so the decoded
                                    // bitmap is posted to the view.
                                    iv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv.setImageBitmap(bm);
                                            iv.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // Returning true keeps SimpleAdapter's default image binding from also running
                    // on this string.
                    return true;

                }else{

                    // Everything else, including the TextView case above, gets SimpleAdapter's
                    // default binding.
                    return false;
                }
            }
        });

        listView.setAdapter(adapter);

        // Reads the tapped row's values back from its TextViews rather than from list. Each value
        // sent is the text as displayed, with any units included.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView type = (TextView) view.findViewById(R.id.daily_type);
                TextView content = (TextView) view.findViewById(R.id.daily_text);
                TextView time = (TextView) view.findViewById(R.id.daily_time);
                TextView date = (TextView) view.findViewById(R.id.daily_date);
                TextView temp = (TextView) view.findViewById(R.id.daily_temp);
                TextView image_name = (TextView) view.findViewById(R.id.image_name);
                String image_name_text = image_name.getText().toString();
                TextView type_all = (TextView) view.findViewById(R.id.type_all);
                TextView history_id = (TextView) view.findViewById(R.id.history_id);
                TextView baby_name = (TextView) view.findViewById(R.id.baby_name);
                TextView nursing = (TextView) view.findViewById(R.id.nursing_text);
                TextView diapers = (TextView) view.findViewById(R.id.diapers_text);
                TextView drug = (TextView) view.findViewById(R.id.drug_text);

                // A non-empty temp text sends the row to TempRecordChange with all values as
                // shown. Otherwise the row goes to UserRecordChange, and nursing and diapers lose
                // their units first.
                if(temp.getText().toString().length()>0){
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(TabContent02.this, TempRecordChange.class);
                    // The extra names differ from the adapter keys: content is sent as text, and
                    // type_all is sent as disease.
                    mainIntent.putExtra("text", content.getText().toString());
                    mainIntent.putExtra("disease", type_all.getText().toString());
                    mainIntent.putExtra("image", image_name_text);
                    mainIntent.putExtra("temp", temp.getText().toString());
                    mainIntent.putExtra("type", type.getText().toString());
                    mainIntent.putExtra("history_id", history_id.getText().toString());
                    // The date (yyyy-MM-dd) and time (HH:mm) are joined with :00 to match
                    // getTime's yyyy-MM-dd HH:mm:ss pattern. For a row without a timestamp both
                    // texts are empty, the parse fails, and the extra is null.
                    mainIntent.putExtra("timestamp", getTime(date.getText().toString() + " " + time.getText().toString() + ":00"));
                    mainIntent.putExtra("nursing", nursing.getText().toString());
                    mainIntent.putExtra("diapers", diapers.getText().toString());
                    mainIntent.putExtra("drug", drug.getText().toString());
                    mainIntent.putExtra("baby_name", baby_name.getText().toString());
                    startActivity(mainIntent);

                }else {
                    Intent mainIntent = new Intent();
                    mainIntent.setClass(TabContent02.this, UserRecordChange.class);
                    mainIntent.putExtra("text", content.getText().toString());
                    mainIntent.putExtra("disease", type_all.getText().toString());
                    // Rows without an image have no image_name in their map, so this text, and the
                    // extra, is empty.
                    mainIntent.putExtra("image", image_name_text);
                    mainIntent.putExtra("temp", temp.getText().toString());
                    mainIntent.putExtra("type", type.getText().toString());
                    mainIntent.putExtra("history_id", history_id.getText().toString());
                    mainIntent.putExtra("timestamp", getTime(date.getText().toString() + " " + time.getText().toString() + ":00"));
                    mainIntent.putExtra("baby_name", baby_name.getText().toString());
                    // Removes the two-character unit that the handler appended; for example, 120ml
                    // becomes 120. A text of length 2 or less, empty included, puts no nursing
                    // extra at all.
                    if (nursing.getText().toString().length() > 2) {
                        mainIntent.putExtra("nursing", nursing.getText().toString().substring(0, nursing.getText().toString().length() - 2));
                    }
                    // Removes the one-character unit 次; for example, 3次 becomes 3. An empty or
                    // one-character text puts no diapers extra.
                    if (diapers.getText().toString().length() > 1) {
                        mainIntent.putExtra("diapers", diapers.getText().toString().substring(0, diapers.getText().toString().length() - 1));
                    }
                    mainIntent.putExtra("drug", drug.getText().toString());

                    startActivity(mainIntent);
                }
            }
        });

        // Restores the position kept in the static now_location by an earlier instance.
        listView.setSelection(now_location);

        bundle = new Bundle();

        //界面显示时刷新一下
        if(isFirstIn){
            // isFirstIn still holds its initial true here, so each new activity instance calls
            // autoRefresh once.
            ptr1.autoRefresh();
            isFirstIn = false;
        }

        // The button lives in MainActivity and gets a new listener here on every onCreate. A tap
        // posts REFRESH, which moves the calendar to today and reloads the latest records.
        MainActivity.changeState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myHandler.sendEmptyMessage(REFRESH);

            }
        });

        ptr1.canPullDown_self = false;
        ((ListView) ptr1.getChildAt(1)).setOnTouchListener(new View.OnTouchListener() {
            // Watches vertical swipes on the list without consuming them.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:


                        mFirstY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        mCurrentY = event.getY();

                        // Example with a slop of 24 px and mFirstY at 500: a move to 530 sets
                        // direction to 0, and a move to 470 sets it to 1. A move to 510 changes
                        // nothing. direction is not reset on ACTION_DOWN, so the previous
                        // gesture's value stays.
                        if (mCurrentY - mFirstY > mTouchSlop) {
                            direction = 0;//down
                        } else if (mFirstY - mCurrentY > mTouchSlop) {
                            direction = 1;//up
                        }

                        // Every ACTION_MOVE with direction 1 calls changeStateCa on the schedule
                        // layout, so one upward swipe can call it many times. A downward swipe
                        // does nothing here.
                        if (direction == 1) {
                            slSchedule.changeStateCa();
                        } else if (direction == 0) {

                        }
                        break;
                }
                // Returning false lets the ListView and the pull layout still receive the event
                // and scroll.
                return false;
            }
        });

        slSchedule.setOnCalendarClickListener(new OnCalendarClickListener() {

            // month arrives zero-based, which is why one is added for display and for nowmonth.
            @Override
            public void onClickDate(int year, int month, int day) {
                //点击日期的时候
                int showmonth = month+1;

                // Hint data are fetched only when the month differs from the last one fetched;
                // clicks within the same month reuse day_list and mHolidays.
                if(nowmonth != (month+1)){
                    nowmonth = month+1;

                    // These two dates bound the month sent by networkTask as monthStart and
                    // monthEnd: the first instant of the month and the first instant of the next
                    // month.
                    Date monthfirstday = new Date();
                    Date monthlastday = new Date();

                    // day is set to 1 first so that changing the month never overflows
                    monthfirstday.setDate(1);
                    // setYear takes years since 1900, as java.util.Date requires.
                    monthfirstday.setYear(year - 1900);
                    monthfirstday.setMonth(month);
                    monthfirstday.setHours(0);
                    monthfirstday.setMinutes(0);
                    monthfirstday.setSeconds(0);

                    monthlastday.setDate(1);
                    monthlastday.setHours(0);
                    monthlastday.setMinutes(0);
                    monthlastday.setSeconds(0);
                    if(nowmonth==13){
                        monthlastday.setMonth(1);
                        monthlastday.setYear(year - 1889);
                    }else{
                        // nowmonth is one-based, so as a zero-based month it names the next month.
                        // For December, month is 11 and nowmonth is 12; Date.setMonth(12) rolls
                        // over to January of year + 1.
                        monthlastday.setYear(year - 1900);
                        monthlastday.setMonth(nowmonth);
                    }

                    // Stored as milliseconds since the epoch; networkTask sends them as text.
                    monthStart=monthfirstday.getTime();
                    monthEnd=monthlastday.getTime();

                    // New empty instances rather than cleared ones, so initTaskHint below receives
                    // empty data.
                    mHolidays = new int[42];
                    day_list = new ArrayList();

                    // cansend keeps at most one networkTask in flight. A month change during a
                    // fetch only sets moresend. INITHOLIDAY then starts one more fetch with
                    // whatever monthStart and monthEnd hold by then, so several quick changes
                    // cost a single extra request, for the latest month.
                    if(cansend){
                        cansend = false;
                        new Thread(networkTask).start();
                    }else{
                        moresend=true;
                    }

                    // Clears the month view's hints at once, before the fetch for the new month
                    // returns.
                    slSchedule.getMonthCalendar().getCurrentMonthView().initTaskHint(day_list,mHolidays);

                }

                // Runs on every click, within the same month too, with whatever day_list and
                // mHolidays hold now.
                slSchedule.getWeekCalendar().getCurrentWeekView().initTaskHint(day_list,mHolidays);

                // current_month and the title both use the one-based month: for month 2 they get
                // 3, and the title reads 3月.
                current_month = showmonth;
                MainActivity.titleBar2.setText(showmonth+"月");

                if(!isAutoToday){
                    // Day 1 is set before the year and month so that a long current month cannot
                    // roll over. With the Date on day 31, setMonth to April would give May 1;
                    // going through day 1 lands on April 1, and then on the clicked day.
                    startdate.setDate(1);
                    startdate.setYear(year - 1900);
                    startdate.setMonth(month);
                    startdate.setDate(day);
                    startdate.setHours(0);
                    startdate.setMinutes(0);
                    startdate.setSeconds(0);

                    enddate.setDate(1);
                    enddate.setYear(year - 1900);
                    enddate.setMonth(month);
                    enddate.setDate(day);
                    // The end of the day is 23:59:59, so the range covers the whole clicked day.
                    enddate.setHours(23);
                    enddate.setMinutes(59);
                    enddate.setSeconds(59);

                    Date nowdate = new Date();

                    // For a day that starts after now, REFRESH is sent instead, which sets the
                    // calendar back to today and loads the latest records. Today and past days are
                    // loaded by REFRESH_DATE for their own range.
                    if(nowdate.before(startdate)){
                        myHandler.sendEmptyMessage(REFRESH);
                    }else{
                        myHandler.sendEmptyMessage(REFRESH_DATE);
                    }
                }

            }

            // Called when the calendar pages. It toasts the new month and, unlike onClickDate,
            // fetches no month hints and does not change current_month.
            @Override
            public void onPageChange(int year, int month, int day) {
                //滑动日历控件

                int showmonth = month+1;

                // errorLog also serves as the text for ERROR_TOAST, so this plain notice shows
                // through the same Toast as the error messages.
                errorLog="切换到"+(showmonth)+"月";
                myHandler.sendEmptyMessage(ERROR_TOAST);

                MainActivity.titleBar2.setText(showmonth+"月");

                // Same day bounds and the same choice between REFRESH and REFRESH_DATE as in
                // onClickDate, for the day the calendar reports after paging.
                if(!isAutoToday){
                    startdate.setDate(1);
                    startdate.setYear(year - 1900);
                    startdate.setMonth(month);
                    startdate.setDate(day);
                    startdate.setHours(0);
                    startdate.setMinutes(0);
                    startdate.setSeconds(0);

                    enddate.setDate(1);
                    enddate.setYear(year - 1900);
                    enddate.setMonth(month);
                    enddate.setDate(day);
                    enddate.setHours(23);
                    enddate.setMinutes(59);
                    enddate.setSeconds(59);

                    Date nowdate = new Date();

                    if(nowdate.before(startdate)){
                        myHandler.sendEmptyMessage(REFRESH);
                    }else{
                        myHandler.sendEmptyMessage(REFRESH_DATE);
                    }
                }
            }

        });

        int month = slSchedule.getCurrentSelectMonth()+1;

    }


    /**
     * Runs on its own thread. It reads the static monthStart and monthEnd when it starts, so
     * later changes apply only to the next run.
     */
    static Runnable networkTask = new Runnable() {

        // Builds and starts one request for the month, passing myHandler so the request can answer
        // on the main thread.
        @Override
        public void run() {
            // 在这里进行http request.网络请求相关操作
            httpsHelper.closeConnection();
            // The endpoint is built on ServerAddress.image(), while the image downloads use
            // ServerAddress.record().
            String path = ServerAddress.image() + "/IotCloud-background-manager/v1/equipment/temperatureRecord";

            // monthStart + "" gives the millisecond value as decimal text; monthEnd is sent the
            // same way.
            getDailyList request = new getDailyList(MainActivity.deviceId,"thermo_temp_00", monthStart + "", monthEnd + "", "90000", "1",path, myHandler);
            request.start();

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press the home screen is brought to the front. That press is consumed,
        // so super does not also finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent i = new Intent(Intent.ACTION_MAIN);

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;

        }
        // Other keys, and held-down back presses with a repeat count above zero, take the default
        // path.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Downloads the image at url and stores it as fileName.png in the app's private files. It
     * returns the decoded bitmap, or null when the request or decoding fails. Its caller, the
     * ViewBinder thread, reads the stored file rather than the returned value.
     */
    public Bitmap getBitmap(String fileName,String url) {

        Bitmap bitmap = null;

        try {
            URL aurl = new URL(url);
            HttpURLConnection conn = HttpsHelper.openConnection(aurl.toString());
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the body is not an image. The compress call below
            // then throws inside the inner try, so no file is written and null is returned.
            bitmap = BitmapFactory.decodeStream(is);

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Re-encodes as PNG. PNG is lossless and ignores the quality value, so the file
                // holds the decoded pixels whatever format the server sent.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                //设置缓冲刷新
                stream.flush();
                //将ByteArrayOutputStream数据写入到FileOutputStream
                //需要的时候使用openFileInput打开就可以了
                FileOutputStream fos;
                // MODE_PRIVATE replaces any earlier file of that name, which is how a second
                // download refreshes the cache.
                fos=openFileOutput(fileName+".png",MODE_PRIVATE) ;
                stream.writeTo(fos);
                //关闭
                stream.close();
                fos.close();
            } catch (Exception e) {
                // A failed write is only printed; the bitmap already decoded is still returned.
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }

        // Null when the connection or the decoding failed.
        return bitmap;
    }

    /**
     * Static and holding no activity reference, it reaches everything through the static fields.
     * Every case that touches views relies on the handler having been created on the main thread.
     */
    static final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows errorLog as it stands when the message is handled. A sender that
                // overwrites errorLog before an earlier message is handled makes both toasts show
                // the later text.
                case ERROR_TOAST:

                    if(toast==null){
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    }else{
                        toast.setText(errorLog);
                    }

                    toast.show();
                    break;
                // Resets the cursor and the day headings, and sets isAutoToday before moving the
                // calendar to today. Any date callback the jump produces therefore skips its own
                // list query.
                case REFRESH:

                    day_num_now="";
                    isAutoToday = true;
                    slSchedule.getMonthCalendar().setTodayToView();
                    historyId="0";
                    // The query asks for the daily and attachment arguments; each Bundle returned
                    // is checked for both below.
                    List<String> refreshArgs = new ArrayList<>();
                    refreshArgs.add("daily");
                    refreshArgs.add("attachment");

                    // With no device, the list is emptied through REFRESH_MSG without a query.
                    // isAutoToday is not reset on this path, so later date clicks keep skipping
                    // their query.
                    if(MainActivity.deviceId.equals("None_Device")){
                        historyId="0";
                        day_num_now = "";
                        listset=new ArrayList<>();
                        MyListener1.mHandler.sendEmptyMessage(REFRESH_FAIL);
                        myHandler.sendEmptyMessage(REFRESH_MSG);
                    }else{
                        // Passes "0" where LOAD_MORE passes the saved historyId, matching the
                        // reset above. The callback builds listset and then posts REFRESH_MSG, so
                        // list itself changes only in handleMessage.
                        ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId,refreshArgs,"0","1", "10", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                            //成功回调
                            @Override
                            public void onSuccess(String message, List<Bundle> results) {

                                listset = new ArrayList();

                                // One map per Bundle, in the order the query returned them.
                                for(int i=0;i<results.size();i++){
                                    //这里map里添加内容
                                    Map<String,Object> map = new HashMap();
                                    // Defaults come first. The nine type slots and the nursing,
                                    // diapers and drug icons start at 0 so the ViewBinder hides
                                    // them, and the day heading starts empty. The daily-text icon
                                    // is shown until a temp value clears it.
                                    map.put("type_00",0);
                                    map.put("type_01",0);
                                    map.put("type_02",0);
                                    map.put("type_03",0);
                                    map.put("type_04",0);
                                    map.put("type_05",0);
                                    map.put("type_06",0);
                                    map.put("type_07",0);
                                    map.put("type_08",0);
                                    map.put("icon_daily_text",R.drawable.icon_daily_text);
                                    map.put("icon_nursing",0);
                                    map.put("icon_diapers",0);
                                    map.put("icon_drug",0);
                                    map.put("day_num","");
                                    map.put("day_num_unit","");
                                    map.put("baby_name","");

                                    JSONObject jsonObject = null;
                                    // Bundle.getString gives null when the key is absent, so
                                    // records with an attachment are read from it and all others
                                    // from daily. The two branches match except for temp: this
                                    // branch keeps it as sent, and the daily branch divides it by
                                    // 10.
                                    if(results.get(i).getString("attachment")!=null){
                                        try {
                                            jsonObject = new JSONObject(results.get(i).getString("attachment"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            //其它内容
                                            if(jsonObject.has("type"))map.put("type",jsonObject.getString("type"));
                                            // Optional fields: a missing key leaves the map
                                            // without that entry, or with the default set above.
                                            if(jsonObject.has("baby_name"))map.put("baby_name",jsonObject.getString("baby_name"));
                                            if(jsonObject.has("text")){
                                                map.put("content",jsonObject.getString("text"));
                                                if(jsonObject.getString("text").length()>0)map.put("icon_daily_text",R.drawable.icon_daily_text);
                                            }
                                            if(jsonObject.has("timestamp")){
                                                // The timestamp is in seconds and Date takes
                                                // milliseconds, so it is multiplied by 1000. The
                                                // date and time texts are formatted in the device's
                                                // default time zone, the same zone getTime parses in
                                                // when the row is tapped.
                                                Date da = new Date(jsonObject.getLong("timestamp")*1000);
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                String date = sdf.format(da);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                                                String time = sdf1.format(da);
                                                map.put("time",time);
                                                map.put("date",date);
                                                // Only the first row of each date gets a heading.
                                                // Example: three rows on one date followed by one
                                                // row on the next date give day_num and a month
                                                // abbreviation to the first and the fourth row. The
                                                // second and third rows keep the empty defaults,
                                                // which the ViewBinder hides.
                                                if(!date.equals(day_num_now)){
                                                    SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
                                                    String day = sdf3.format(da);
                                                    SimpleDateFormat sdf4 = new SimpleDateFormat("MM");
                                                    String month = sdf4.format(da);
                                                    map.put("day_num",day);
                                                    // The MM text parses to a value from 1 to 12 here
                                                    // (for example, "07" gives 7), so getEngMonth always
                                                    // finds an abbreviation.
                                                    map.put("day_num_unit",getEngMonth(Integer.valueOf(month)));
                                                    day_num_now = date;
                                                }

                                            }
                                            // A non-empty temp marks a temperature row. The text
                                            // is stored as sent, the daily-text icon is hidden,
                                            // and a tap opens TempRecordChange.
                                            if(jsonObject.has("temp")&&jsonObject.getString("temp").length()>0){
                                                map.put("temp",jsonObject.getString("temp"));
                                                map.put("icon_daily_text",0);
                                            }
                                            // The whole array text goes to type_all, which the row
                                            // click passes on as the disease extra.
                                            if(jsonObject.has("disease")){
                                                JSONArray types =jsonObject.getJSONArray("disease");
                                                String type_all = types.toString();
                                                map.put("type_all",type_all);

                                                if(types.length()>0){


                                                    // Slots follow position, not code: for ["03","00"],
                                                    // type_00 gets type_select_04 and type_01 gets
                                                    // type_select_01. Non-string elements and codes
                                                    // outside "00" to "08" leave their slot at 0.
                                                    // Positions past the ninth give keys such as
                                                    // type_09, which the adapter does not bind.
                                                    for(int num=0;num<types.length();num++){
                                                        if(types.get(num).equals("00")){
                                                            map.put("type_0"+num,R.drawable.type_select_01);
                                                        }else if(types.get(num).equals("01")){
                                                            map.put("type_0"+num,R.drawable.type_select_02);
                                                        }else if(types.get(num).equals("02")){
                                                            map.put("type_0"+num,R.drawable.type_select_03);
                                                        }else if(types.get(num).equals("03")){
                                                            map.put("type_0"+num,R.drawable.type_select_04);
                                                        }else if(types.get(num).equals("04")){
                                                            map.put("type_0"+num,R.drawable.type_select_05);
                                                        }else if(types.get(num).equals("05")){
                                                            map.put("type_0"+num,R.drawable.type_select_06);
                                                        }else if(types.get(num).equals("06")){
                                                            map.put("type_0"+num,R.drawable.type_select_07);
                                                        }else if(types.get(num).equals("07")){
                                                            map.put("type_0"+num,R.drawable.type_select_08);
                                                        }else if(types.get(num).equals("08")){
                                                            map.put("type_0"+num,R.drawable.type_select_09);
                                                        }
                                                    }
                                                }
                                            }

                                            // An image already in the files directory is decoded
                                            // now and stored as a Bitmap; otherwise only its name
                                            // is stored, and the ViewBinder downloads it. An empty
                                            // or missing name stores 0, which hides the image
                                            // view.
                                            if(jsonObject.has("image")){
                                                String image_name = jsonObject.getString("image");
                                                if(image_name.length()>0){
                                                    File file = new File(context.getFilesDir(),image_name+".png");
                                                    if(file.exists()){
                                                        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().toString()+"/"+image_name+".png");
                                                        map.put("image",bitmap);
                                                        map.put("image_name",image_name);
                                                    }else{
                                                        String path = " " + ServerAddress.record() + "/image?name="+image_name+".png"+"&id="+MainActivity.deviceId;
                                                        map.put("image",image_name);
                                                        map.put("image_name",image_name);
                                                    }
                                                }else{
                                                    map.put("image",0);
                                                }

                                            }else{
                                                map.put("image",0);
                                            }

                                            // Any one of nursing, diapers and drug shows all three
                                            // icons. The values get the units ml and 次, which the
                                            // row click strips again.
                                            if(jsonObject.has("nursing")&&jsonObject.getString("nursing").length()>0){
                                                map.put("nursing",jsonObject.getString("nursing")+"ml");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("diapers")&&jsonObject.getString("diapers").length()>0){
                                                map.put("diapers",jsonObject.getString("diapers")+"次");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("drug")&&jsonObject.getString("drug").length()>0){
                                                map.put("drug",jsonObject.getString("drug"));
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }else{
                                        // Records without an attachment are read from daily. The
                                        // fields are the same, except that temp is in tenths.
                                        try {
                                            jsonObject = new JSONObject(results.get(i).getString("daily"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            //其它内容
                                            if(jsonObject.has("type"))map.put("type",jsonObject.getString("type"));
                                            if(jsonObject.has("baby_name"))map.put("baby_name",jsonObject.getString("baby_name"));
                                            if(jsonObject.has("text")){
                                                map.put("content",jsonObject.getString("text"));
                                                if(jsonObject.getString("text").length()>0)map.put("icon_daily_text",R.drawable.icon_daily_text);
                                            }
                                            if(jsonObject.has("timestamp")){
                                                Date da = new Date(jsonObject.getLong("timestamp")*1000);
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                String date = sdf.format(da);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                                                String time = sdf1.format(da);
                                                map.put("time",time);
                                                map.put("date",date);
                                                if(!date.equals(day_num_now)){
                                                    SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
                                                    String day = sdf3.format(da);
                                                    SimpleDateFormat sdf4 = new SimpleDateFormat("MM");
                                                    String month = sdf4.format(da);
                                                    map.put("day_num",day);
                                                    map.put("day_num_unit",getEngMonth(Integer.valueOf(month)));
                                                    day_num_now = date;
                                                }

                                            }
                                            if(jsonObject.has("temp")&&jsonObject.getString("temp").length()>0){
                                                // Daily temp is stored in tenths: "372" gives 37.2
                                                // and the text 37.2℃. Double keeps a trailing .0, so
                                                // "370" shows as 37.0℃.
                                                double tempNum = Double.valueOf(jsonObject.getString("temp"))/10;
                                                map.put("temp",tempNum+"℃");
                                                map.put("icon_daily_text",0);
                                            }
                                            if(jsonObject.has("disease")){

                                                // Logs every daily record that carries disease data,
                                                // under the tag MOLN============.
                                                Log.d("MOLN============",jsonObject.toString());

                                                JSONArray types =jsonObject.getJSONArray("disease");
                                                String type_all = types.toString();
                                                map.put("type_all",type_all);

                                                if(types.length()>0){


                                                    for(int num=0;num<types.length();num++){
                                                        if(types.get(num).equals("00")){
                                                            map.put("type_0"+num,R.drawable.type_select_01);
                                                        }else if(types.get(num).equals("01")){
                                                            map.put("type_0"+num,R.drawable.type_select_02);
                                                        }else if(types.get(num).equals("02")){
                                                            map.put("type_0"+num,R.drawable.type_select_03);
                                                        }else if(types.get(num).equals("03")){
                                                            map.put("type_0"+num,R.drawable.type_select_04);
                                                        }else if(types.get(num).equals("04")){
                                                            map.put("type_0"+num,R.drawable.type_select_05);
                                                        }else if(types.get(num).equals("05")){
                                                            map.put("type_0"+num,R.drawable.type_select_06);
                                                        }else if(types.get(num).equals("06")){
                                                            map.put("type_0"+num,R.drawable.type_select_07);
                                                        }else if(types.get(num).equals("07")){
                                                            map.put("type_0"+num,R.drawable.type_select_08);
                                                        }else if(types.get(num).equals("08")){
                                                            map.put("type_0"+num,R.drawable.type_select_09);
                                                        }
                                                    }
                                                }
                                            }

                                            if(jsonObject.has("image")){
                                                String image_name = jsonObject.getString("image");
                                                if(image_name.length()>0){
                                                    File file = new File(context.getFilesDir(),image_name+".png");
                                                    if(file.exists()){
                                                        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().toString()+"/"+image_name+".png");
                                                        map.put("image",bitmap);
                                                        map.put("image_name",image_name);
                                                    }else{
                                                        String path = " " + ServerAddress.record() + "/image?name="+image_name+".png"+"&id="+MainActivity.deviceId;
                                                        map.put("image",image_name);
                                                        map.put("image_name",image_name);
                                                    }
                                                }else{
                                                    map.put("image",0);
                                                }

                                            }else{
                                                map.put("image",0);
                                            }

                                            if(jsonObject.has("nursing")&&jsonObject.getString("nursing").length()>0){
                                                map.put("nursing",jsonObject.getString("nursing")+"ml");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("diapers")&&jsonObject.getString("diapers").length()>0){
                                                map.put("diapers",jsonObject.getString("diapers")+"次");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("drug")&&jsonObject.getString("drug").length()>0){
                                                map.put("drug",jsonObject.getString("drug"));
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }

                                    // history_id is read from the Bundle itself, not from the
                                    // JSON, in both branches.
                                    map.put("history_id",results.get(i).getString("history_id"));
                                    listset.add(map);

                                }

                                // The last row's history_id becomes the cursor for LOAD_MORE. An
                                // empty answer leaves historyId at the "0" set above.
                                if(results.size()>0){
                                    historyId = results.get(results.size()-1).getString("history_id");
                                }

                                // Cleared only after listset is complete; from here on, date
                                // clicks start list queries again.
                                isAutoToday = false;

                                myHandler.sendEmptyMessage(REFRESH_MSG);
                            }

                            //失败回调
                            @Override
                            public void onFail(String message, int errorCode) {

                                // Cleared on failure too, so a failed refresh does not leave date
                                // clicks without their query.
                                isAutoToday = false;
                                MyListener1.mHandler.sendEmptyMessage(REFRESH_FAIL);

                                // A toast is shown only when ErrorCodeReturn maps the code to a
                                // text that is neither null nor the string "null". Otherwise only
                                // REFRESH_FAIL is sent.
                                if(ErrorCodeReturn.ErrorCodeReturn(errorCode)!=null&&!ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")){
                                    errorLog = "错误信息："+ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                    myHandler.sendEmptyMessage(ERROR_TOAST);
                                }

                            }
                        });
                    }

                    
                    break;
                // Loads the records inside startdate and enddate. The cursor and the day headings
                // are reset as in REFRESH, but the calendar is not moved and isAutoToday is left
                // alone. The only senders post this code while isAutoToday is false.
                case REFRESH_DATE:

                    historyId = "0";
                    day_num_now ="";

                    List<String> dateArgs = new ArrayList<>();
                    dateArgs.add("daily");
                    dateArgs.add("attachment");

                    // Same no-device handling as in REFRESH: listset is emptied and REFRESH_MSG
                    // clears the list.
                    if(MainActivity.deviceId.equals("None_Device")){
                        historyId="0";
                        day_num_now = "";
                        listset=new ArrayList<>();
                        MyListener1.mHandler.sendEmptyMessage(REFRESH_FAIL);
                        myHandler.sendEmptyMessage(REFRESH_MSG);
                    }else{
                        // Same arguments as in REFRESH, plus the day bounds from the calendar
                        // listeners; the last two values are passed as numbers rather than
                        // strings.
                        ITAMachine.queryDeviceArgumentsHistoryByTime(MainActivity.deviceId,dateArgs,"0", startdate, enddate, 1, 10, new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                            //成功回调
                            @Override
                            public void onSuccess(String message, List<Bundle> results) {

                                // Rows are built exactly as in REFRESH; the differences are in
                                // what follows the loop.
                                listset = new ArrayList();

                                for(int i=0;i<results.size();i++){
                                    //这里map里添加内容
                                    Map<String,Object> map = new HashMap();
                                    // A new map with the same defaults for each record, so no row
                                    // inherits a value from the row before it.
                                    map.put("type_00",0);
                                    map.put("type_01",0);
                                    map.put("type_02",0);
                                    map.put("type_03",0);
                                    map.put("type_04",0);
                                    map.put("type_05",0);
                                    map.put("type_06",0);
                                    map.put("type_07",0);
                                    map.put("type_08",0);
                                    map.put("icon_daily_text",R.drawable.icon_daily_text);
                                    map.put("icon_nursing",0);
                                    map.put("icon_diapers",0);
                                    map.put("icon_drug",0);
                                    map.put("day_num","");
                                    map.put("day_num_unit","");
                                    map.put("baby_name","");

                                    JSONObject jsonObject = null;
                                    // Attachment records keep temp as sent, as in REFRESH.
                                    if(results.get(i).getString("attachment")!=null){
                                        try {
                                            jsonObject = new JSONObject(results.get(i).getString("attachment"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            //其它内容
                                            if(jsonObject.has("type"))map.put("type",jsonObject.getString("type"));
                                            if(jsonObject.has("baby_name"))map.put("baby_name",jsonObject.getString("baby_name"));
                                            if(jsonObject.has("text")){
                                                map.put("content",jsonObject.getString("text"));
                                                if(jsonObject.getString("text").length()>0)map.put("icon_daily_text",R.drawable.icon_daily_text);
                                            }
                                            if(jsonObject.has("timestamp")){
                                                Date da = new Date(jsonObject.getLong("timestamp")*1000);
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                String date = sdf.format(da);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                                                String time = sdf1.format(da);
                                                map.put("time",time);
                                                map.put("date",date);
                                                if(!date.equals(day_num_now)){
                                                    SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
                                                    String day = sdf3.format(da);
                                                    SimpleDateFormat sdf4 = new SimpleDateFormat("MM");
                                                    String month = sdf4.format(da);
                                                    map.put("day_num",day);
                                                    map.put("day_num_unit",getEngMonth(Integer.valueOf(month)));
                                                    day_num_now = date;
                                                }

                                            }
                                            if(jsonObject.has("temp")&&jsonObject.getString("temp").length()>0){
                                                map.put("temp",jsonObject.getString("temp"));
                                                map.put("icon_daily_text",0);
                                            }
                                            if(jsonObject.has("disease")){
                                                JSONArray types =jsonObject.getJSONArray("disease");
                                                String type_all = types.toString();
                                                map.put("type_all",type_all);

                                                if(types.length()>0){


                                                    for(int num=0;num<types.length();num++){
                                                        if(types.get(num).equals("00")){
                                                            map.put("type_0"+num,R.drawable.type_select_01);
                                                        }else if(types.get(num).equals("01")){
                                                            map.put("type_0"+num,R.drawable.type_select_02);
                                                        }else if(types.get(num).equals("02")){
                                                            map.put("type_0"+num,R.drawable.type_select_03);
                                                        }else if(types.get(num).equals("03")){
                                                            map.put("type_0"+num,R.drawable.type_select_04);
                                                        }else if(types.get(num).equals("04")){
                                                            map.put("type_0"+num,R.drawable.type_select_05);
                                                        }else if(types.get(num).equals("05")){
                                                            map.put("type_0"+num,R.drawable.type_select_06);
                                                        }else if(types.get(num).equals("06")){
                                                            map.put("type_0"+num,R.drawable.type_select_07);
                                                        }else if(types.get(num).equals("07")){
                                                            map.put("type_0"+num,R.drawable.type_select_08);
                                                        }else if(types.get(num).equals("08")){
                                                            map.put("type_0"+num,R.drawable.type_select_09);
                                                        }
                                                    }
                                                }
                                            }

                                            // Cached images become Bitmaps now. Missing ones keep
                                            // their name, so the ViewBinder fetches them when the
                                            // row is shown.
                                            if(jsonObject.has("image")){
                                                String image_name = jsonObject.getString("image");
                                                if(image_name.length()>0){
                                                    File file = new File(context.getFilesDir(),image_name+".png");
                                                    if(file.exists()){
                                                        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().toString()+"/"+image_name+".png");
                                                        map.put("image",bitmap);
                                                        map.put("image_name",image_name);
                                                    }else{
                                                        String path = " " + ServerAddress.record() + "/image?name="+image_name+".png"+"&id="+MainActivity.deviceId;
                                                        map.put("image",image_name);
                                                        map.put("image_name",image_name);
                                                    }
                                                }else{
                                                    map.put("image",0);
                                                }

                                            }else{
                                                map.put("image",0);
                                            }

                                            if(jsonObject.has("nursing")&&jsonObject.getString("nursing").length()>0){
                                                map.put("nursing",jsonObject.getString("nursing")+"ml");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("diapers")&&jsonObject.getString("diapers").length()>0){
                                                map.put("diapers",jsonObject.getString("diapers")+"次");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("drug")&&jsonObject.getString("drug").length()>0){
                                                map.put("drug",jsonObject.getString("drug"));
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }else{
                                        try {
                                            // Daily records: the same fields as above, with temp
                                            // in tenths.
                                            jsonObject = new JSONObject(results.get(i).getString("daily"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            //其它内容
                                            if(jsonObject.has("type"))map.put("type",jsonObject.getString("type"));
                                            if(jsonObject.has("baby_name"))map.put("baby_name",jsonObject.getString("baby_name"));
                                            if(jsonObject.has("text")){
                                                map.put("content",jsonObject.getString("text"));
                                                if(jsonObject.getString("text").length()>0)map.put("icon_daily_text",R.drawable.icon_daily_text);
                                            }
                                            if(jsonObject.has("timestamp")){
                                                Date da = new Date(jsonObject.getLong("timestamp")*1000);
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                String date = sdf.format(da);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                                                String time = sdf1.format(da);
                                                map.put("time",time);
                                                map.put("date",date);
                                                if(!date.equals(day_num_now)){
                                                    SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
                                                    String day = sdf3.format(da);
                                                    SimpleDateFormat sdf4 = new SimpleDateFormat("MM");
                                                    String month = sdf4.format(da);
                                                    map.put("day_num",day);
                                                    map.put("day_num_unit",getEngMonth(Integer.valueOf(month)));
                                                    day_num_now = date;
                                                }

                                            }
                                            // Same tenths conversion as in REFRESH: "365" is shown
                                            // as 36.5℃.
                                            if(jsonObject.has("temp")&&jsonObject.getString("temp").length()>0){
                                                double tempNum = Double.valueOf(jsonObject.getString("temp"))/10;
                                                map.put("temp",tempNum+"℃");
                                                map.put("icon_daily_text",0);
                                            }
                                            if(jsonObject.has("disease")){

                                                Log.d("MOLN============",jsonObject.toString());

                                                JSONArray types =jsonObject.getJSONArray("disease");
                                                String type_all = types.toString();
                                                map.put("type_all",type_all);

                                                if(types.length()>0){


                                                    for(int num=0;num<types.length();num++){
                                                        if(types.get(num).equals("00")){
                                                            map.put("type_0"+num,R.drawable.type_select_01);
                                                        }else if(types.get(num).equals("01")){
                                                            map.put("type_0"+num,R.drawable.type_select_02);
                                                        }else if(types.get(num).equals("02")){
                                                            map.put("type_0"+num,R.drawable.type_select_03);
                                                        }else if(types.get(num).equals("03")){
                                                            map.put("type_0"+num,R.drawable.type_select_04);
                                                        }else if(types.get(num).equals("04")){
                                                            map.put("type_0"+num,R.drawable.type_select_05);
                                                        }else if(types.get(num).equals("05")){
                                                            map.put("type_0"+num,R.drawable.type_select_06);
                                                        }else if(types.get(num).equals("06")){
                                                            map.put("type_0"+num,R.drawable.type_select_07);
                                                        }else if(types.get(num).equals("07")){
                                                            map.put("type_0"+num,R.drawable.type_select_08);
                                                        }else if(types.get(num).equals("08")){
                                                            map.put("type_0"+num,R.drawable.type_select_09);
                                                        }
                                                    }
                                                }
                                            }

                                            if(jsonObject.has("image")){
                                                String image_name = jsonObject.getString("image");
                                                if(image_name.length()>0){
                                                    File file = new File(context.getFilesDir(),image_name+".png");
                                                    if(file.exists()){
                                                        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().toString()+"/"+image_name+".png");
                                                        map.put("image",bitmap);
                                                        map.put("image_name",image_name);
                                                    }else{
                                                        String path = " " + ServerAddress.record() + "/image?name="+image_name+".png"+"&id="+MainActivity.deviceId;
                                                        map.put("image",image_name);
                                                        map.put("image_name",image_name);
                                                    }
                                                }else{
                                                    map.put("image",0);
                                                }

                                            }else{
                                                map.put("image",0);
                                            }

                                            if(jsonObject.has("nursing")&&jsonObject.getString("nursing").length()>0){
                                                map.put("nursing",jsonObject.getString("nursing")+"ml");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("diapers")&&jsonObject.getString("diapers").length()>0){
                                                map.put("diapers",jsonObject.getString("diapers")+"次");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("drug")&&jsonObject.getString("drug").length()>0){
                                                map.put("drug",jsonObject.getString("drug"));
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }

                                    // Each row keeps its own history_id, which the row click sends
                                    // on as an extra.
                                    map.put("history_id",results.get(i).getString("history_id"));
                                    listset.add(map);

                                }

                                // Cursor for a later LOAD_MORE, which then passes this day's last
                                // history_id.
                                if(results.size()>0){
                                    historyId = results.get(results.size()-1).getString("history_id");
                                }

                                // Unlike REFRESH, this answer does not touch isAutoToday.
                                myHandler.sendEmptyMessage(REFRESH_MSG);
                            }

                            //失败回调
                            @Override
                            public void onFail(String message, int errorCode) {

                                // A failed day query sends REFRESH_FAIL and the optional error
                                // toast, and leaves list as it was.
                                MyListener1.mHandler.sendEmptyMessage(REFRESH_FAIL);

                                if(ErrorCodeReturn.ErrorCodeReturn(errorCode)!=null&&!ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")){
                                    errorLog = "错误信息："+ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                    myHandler.sendEmptyMessage(ERROR_TOAST);
                                }

                            }
                        });
                    }

                    break;
                // Appends the page that follows historyId. The cursor and day_num_now are not
                // reset here, so the first new row gets a day heading only if its date differs
                // from the last heading already shown.
                case LOAD_MORE:
                    List<String> moreArgs = new ArrayList<>();
                    moreArgs.add("daily");
                    moreArgs.add("attachment");

                    // With no device, LOAD_MORE_FAIL is sent and REFRESH_MSG then empties the
                    // list, as a refresh would.
                    if(MainActivity.deviceId.equals("None_Device")){
                        historyId="0";
                        day_num_now = "";
                        listset=new ArrayList<>();
                        MyListener1.mHandler.sendEmptyMessage(LOAD_MORE_FAIL);
                        myHandler.sendEmptyMessage(REFRESH_MSG);
                    }else{
                        // historyId, the last history_id of the previous answer, is passed where
                        // REFRESH passes "0".
                        ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId,moreArgs, historyId,"1", "10", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                            //成功回调
                            @Override
                            public void onSuccess(String message, List<Bundle> results) {

                                // listset holds only this page; LOAD_MORE_MSG appends it to the
                                // rows already in list.
                                listset = new ArrayList();

                                for(int i=0;i<results.size();i++){
                                    //这里map里添加内容
                                    Map<String,Object> map = new HashMap();
                                    // The same per-row defaults as in the other two queries.
                                    map.put("type_00",0);
                                    map.put("type_01",0);
                                    map.put("type_02",0);
                                    map.put("type_03",0);
                                    map.put("type_04",0);
                                    map.put("type_05",0);
                                    map.put("type_06",0);
                                    map.put("type_07",0);
                                    map.put("type_08",0);
                                    map.put("icon_daily_text",R.drawable.icon_daily_text);
                                    map.put("icon_nursing",0);
                                    map.put("icon_diapers",0);
                                    map.put("icon_drug",0);
                                    map.put("day_num","");
                                    map.put("day_num_unit","");
                                    map.put("baby_name","");

                                    JSONObject jsonObject = null;
                                    if(results.get(i).getString("attachment")!=null){
                                        try {
                                            jsonObject = new JSONObject(results.get(i).getString("attachment"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            //其它内容
                                            if(jsonObject.has("type"))map.put("type",jsonObject.getString("type"));
                                            if(jsonObject.has("baby_name"))map.put("baby_name",jsonObject.getString("baby_name"));
                                            if(jsonObject.has("text")){
                                                map.put("content",jsonObject.getString("text"));
                                                if(jsonObject.getString("text").length()>0)map.put("icon_daily_text",R.drawable.icon_daily_text);
                                            }
                                            if(jsonObject.has("timestamp")){
                                                Date da = new Date(jsonObject.getLong("timestamp")*1000);
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                String date = sdf.format(da);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                                                String time = sdf1.format(da);
                                                map.put("time",time);
                                                map.put("date",date);
                                                // day_num_now still holds the date of the previous
                                                // page's last heading, which keeps a heading from
                                                // repeating across pages.
                                                if(!date.equals(day_num_now)){
                                                    SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
                                                    String day = sdf3.format(da);
                                                    SimpleDateFormat sdf4 = new SimpleDateFormat("MM");
                                                    String month = sdf4.format(da);
                                                    map.put("day_num",day);
                                                    map.put("day_num_unit",getEngMonth(Integer.valueOf(month)));
                                                    day_num_now = date;
                                                }

                                            }
                                            if(jsonObject.has("temp")&&jsonObject.getString("temp").length()>0){
                                                map.put("temp",jsonObject.getString("temp"));
                                                map.put("icon_daily_text",0);
                                            }
                                            if(jsonObject.has("disease")){
                                                JSONArray types =jsonObject.getJSONArray("disease");
                                                String type_all = types.toString();
                                                map.put("type_all",type_all);

                                                if(types.length()>0){


                                                    for(int num=0;num<types.length();num++){
                                                        if(types.get(num).equals("00")){
                                                            map.put("type_0"+num,R.drawable.type_select_01);
                                                        }else if(types.get(num).equals("01")){
                                                            map.put("type_0"+num,R.drawable.type_select_02);
                                                        }else if(types.get(num).equals("02")){
                                                            map.put("type_0"+num,R.drawable.type_select_03);
                                                        }else if(types.get(num).equals("03")){
                                                            map.put("type_0"+num,R.drawable.type_select_04);
                                                        }else if(types.get(num).equals("04")){
                                                            map.put("type_0"+num,R.drawable.type_select_05);
                                                        }else if(types.get(num).equals("05")){
                                                            map.put("type_0"+num,R.drawable.type_select_06);
                                                        }else if(types.get(num).equals("06")){
                                                            map.put("type_0"+num,R.drawable.type_select_07);
                                                        }else if(types.get(num).equals("07")){
                                                            map.put("type_0"+num,R.drawable.type_select_08);
                                                        }else if(types.get(num).equals("08")){
                                                            map.put("type_0"+num,R.drawable.type_select_09);
                                                        }
                                                    }
                                                }
                                            }

                                            // Same image handling as in the other queries: a
                                            // Bitmap when cached, the name when not, 0 when
                                            // absent.
                                            if(jsonObject.has("image")){
                                                String image_name = jsonObject.getString("image");
                                                if(image_name.length()>0){
                                                    File file = new File(context.getFilesDir(),image_name+".png");
                                                    if(file.exists()){
                                                        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().toString()+"/"+image_name+".png");
                                                        map.put("image",bitmap);
                                                        map.put("image_name",image_name);
                                                    }else{
                                                        String path = " " + ServerAddress.record() + "/image?name="+image_name+".png"+"&id="+MainActivity.deviceId;
                                                        map.put("image",image_name);
                                                        map.put("image_name",image_name);
                                                    }
                                                }else{
                                                    map.put("image",0);
                                                }

                                            }else{
                                                map.put("image",0);
                                            }

                                            // As before, any one of these three values turns on
                                            // all three icons.
                                            if(jsonObject.has("nursing")&&jsonObject.getString("nursing").length()>0){
                                                map.put("nursing",jsonObject.getString("nursing")+"ml");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("diapers")&&jsonObject.getString("diapers").length()>0){
                                                map.put("diapers",jsonObject.getString("diapers")+"次");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("drug")&&jsonObject.getString("drug").length()>0){
                                                map.put("drug",jsonObject.getString("drug"));
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }else{
                                        try {
                                            jsonObject = new JSONObject(results.get(i).getString("daily"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            //其它内容
                                            if(jsonObject.has("type"))map.put("type",jsonObject.getString("type"));
                                            if(jsonObject.has("baby_name"))map.put("baby_name",jsonObject.getString("baby_name"));
                                            if(jsonObject.has("text")){
                                                map.put("content",jsonObject.getString("text"));
                                                if(jsonObject.getString("text").length()>0)map.put("icon_daily_text",R.drawable.icon_daily_text);
                                            }
                                            if(jsonObject.has("timestamp")){
                                                Date da = new Date(jsonObject.getLong("timestamp")*1000);
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                String date = sdf.format(da);
                                                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                                                String time = sdf1.format(da);
                                                map.put("time",time);
                                                map.put("date",date);
                                                if(!date.equals(day_num_now)){
                                                    SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
                                                    String day = sdf3.format(da);
                                                    SimpleDateFormat sdf4 = new SimpleDateFormat("MM");
                                                    String month = sdf4.format(da);
                                                    map.put("day_num",day);
                                                    map.put("day_num_unit",getEngMonth(Integer.valueOf(month)));
                                                    day_num_now = date;
                                                }

                                            }
                                            if(jsonObject.has("temp")&&jsonObject.getString("temp").length()>0){
                                                // Here the daily temp goes through getDouble, which
                                                // accepts a JSON number or a numeric string; "365"
                                                // and 365 both become 36.5℃.
                                                double tempNum = jsonObject.getDouble("temp")/10;
                                                map.put("temp",tempNum+"℃");
                                                map.put("icon_daily_text",0);
                                            }
                                            if(jsonObject.has("disease")){
                                                JSONArray types =jsonObject.getJSONArray("disease");
                                                String type_all = types.toString();
                                                map.put("type_all",type_all);

                                                if(types.length()>0){


                                                    for(int num=0;num<types.length();num++){
                                                        if(types.get(num).equals("00")){
                                                            map.put("type_0"+num,R.drawable.type_select_01);
                                                        }else if(types.get(num).equals("01")){
                                                            map.put("type_0"+num,R.drawable.type_select_02);
                                                        }else if(types.get(num).equals("02")){
                                                            map.put("type_0"+num,R.drawable.type_select_03);
                                                        }else if(types.get(num).equals("03")){
                                                            map.put("type_0"+num,R.drawable.type_select_04);
                                                        }else if(types.get(num).equals("04")){
                                                            map.put("type_0"+num,R.drawable.type_select_05);
                                                        }else if(types.get(num).equals("05")){
                                                            map.put("type_0"+num,R.drawable.type_select_06);
                                                        }else if(types.get(num).equals("06")){
                                                            map.put("type_0"+num,R.drawable.type_select_07);
                                                        }else if(types.get(num).equals("07")){
                                                            map.put("type_0"+num,R.drawable.type_select_08);
                                                        }else if(types.get(num).equals("08")){
                                                            map.put("type_0"+num,R.drawable.type_select_09);
                                                        }
                                                    }
                                                }
                                            }

                                            if(jsonObject.has("image")){
                                                String image_name = jsonObject.getString("image");
                                                if(image_name.length()>0){
                                                    File file = new File(context.getFilesDir(),image_name+".png");
                                                    if(file.exists()){
                                                        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir().toString()+"/"+image_name+".png");
                                                        map.put("image",bitmap);
                                                        map.put("image_name",image_name);
                                                    }else{
                                                        String path = " " + ServerAddress.record() + "/image?name="+image_name+".png"+"&id="+MainActivity.deviceId;
                                                        map.put("image",image_name);
                                                        map.put("image_name",image_name);
                                                    }
                                                }else{
                                                    map.put("image",0);
                                                }

                                            }else{
                                                map.put("image",0);
                                            }

                                            if(jsonObject.has("nursing")&&jsonObject.getString("nursing").length()>0){
                                                map.put("nursing",jsonObject.getString("nursing")+"ml");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("diapers")&&jsonObject.getString("diapers").length()>0){
                                                map.put("diapers",jsonObject.getString("diapers")+"次");
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                            if(jsonObject.has("drug")&&jsonObject.getString("drug").length()>0){
                                                map.put("drug",jsonObject.getString("drug"));
                                                map.put("icon_nursing",R.drawable.icon_nursing);
                                                map.put("icon_diapers",R.drawable.icon_diapers);
                                                map.put("icon_drug",R.drawable.icon_drug);
                                            }

                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }

                                    // Per-row id, kept for the click and for the cursor below.
                                    map.put("history_id",results.get(i).getString("history_id"));
                                    listset.add(map);

                                }

                                // Advances the cursor. An empty page leaves it unchanged, so the
                                // next LOAD_MORE asks for the same position again.
                                if(results.size()>0){
                                    historyId = results.get(results.size()-1).getString("history_id");
                                }

                                // LOAD_MORE_MSG, not REFRESH_MSG, so the page is appended instead
                                // of replacing list.
                                myHandler.sendEmptyMessage(LOAD_MORE_MSG);
                            }

                            //失败回调
                            @Override
                            public void onFail(String message, int errorCode) {

                                // On failure only LOAD_MORE_FAIL and the optional error toast are
                                // sent; list and historyId stay as they were.
                                MyListener1.mHandler.sendEmptyMessage(LOAD_MORE_FAIL);

                                if(ErrorCodeReturn.ErrorCodeReturn(errorCode)!=null&&!ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")){
                                    errorLog = "错误信息："+ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                    myHandler.sendEmptyMessage(ERROR_TOAST);
                                }
                            }
                        });

                    }


                    break;
                case LOAD_MORE_MSG:
                    // Example: with 10 rows shown and a page of 10, now_location becomes 10, list
                    // grows to 20, and the view scrolls to row 10, the first new one.
                    now_location = list.size();
                    list.addAll(listset);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(now_location);
                    MyListener1.mHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                    break;
                // Replaces the rows with listset and scrolls to the top. REFRESH_SUCCESS then goes
                // to MyListener1.mHandler, also on the no-device paths where listset is empty.
                case REFRESH_MSG:

                    now_location = 0;
                    list.clear();
                    list.addAll(listset);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(now_location);
                    MyListener1.mHandler.sendEmptyMessage(REFRESH_SUCCESS);
                    break;
                // Pushes day_list and mHolidays into the current month and week views, then
                // releases the one-fetch guard.
                case INITHOLIDAY:

                    slSchedule.getMonthCalendar().getCurrentMonthView().initTaskHint(day_list,mHolidays);
                    slSchedule.getWeekCalendar().getCurrentWeekView().initTaskHint(day_list,mHolidays);

                    // If a month change arrived during the fetch, moresend starts exactly one more
                    // run now. That run reads monthStart and monthEnd as they are when it starts.
                    cansend = true;
                    if(moresend){
                        cansend = false;
                        moresend = false;
                        new Thread(networkTask).start();
                    }

                    break;
            }
        }


        private Map toMap(String jsonString) throws JSONException {

            JSONObject jsonObject = new JSONObject(jsonString);

            Map result = new HashMap();
            Iterator iterator = jsonObject.keys();
            String key = null;
            String value = null;

            while (iterator.hasNext()) {

                key = (String) iterator.next();
                value = jsonObject.getString(key);
                result.put(key, value);

            }
            return result;

        }
    }

    /**
     * Turns a local yyyy-MM-dd HH:mm:ss text into epoch seconds as a string, or returns null when
     * the text does not parse. The seconds are the first ten digits of the millisecond value:
     * 1234567890123 gives 1234567890. This relies on the value having at least ten digits.
     */
    public static String getTime(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {

            // Parsed in the device's default time zone, the same zone the handler used to format
            // the row's date and time.
            d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            re_time = str.substring(0, 10);
        } catch (ParseException e) {
        }

        return re_time;
    }

    /**
     * Maps a month number from 1 to 12 to its three-letter English abbreviation. Any other value
     * returns Jan, because the default case keeps the initial value.
     */
    public static String getEngMonth(int month){
        String EngMonth = "Jan";

        switch (month){
            case 1:
                EngMonth="Jan";
                break;
            case 2:
                EngMonth="Feb";
                break;
            case 3:
                EngMonth="Mar";
                break;
            case 4:
                EngMonth="Apr";
                break;
            case 5:
                EngMonth="May";
                break;
            case 6:
                EngMonth="Jun";
                break;
            case 7:
                EngMonth="Jul";
                break;
            case 8:
                EngMonth="Aug";
                break;
            case 9:
                EngMonth="Sep";
                break;
            case 10:
                EngMonth="Oct";
                break;
            case 11:
                EngMonth="Nov";
                break;
            case 12:
                EngMonth="Dec";
                break;
            default:
                break;
        }

        return EngMonth;
    }

    /**
     * Forces a font scale of 1 and makes scaledDensity equal to density, so sp sizes resolved from
     * these Resources ignore the system font-size setting. With density 3.0, 14sp resolves to 42
     * px whatever size the user chose.
     */
    private void initFontScale() {
        android.content.res.Configuration configuration = getResources().getConfiguration();
        configuration.fontScale=(float) 1;  //0.85 小, 1 标准大小, 1.15 大，1.3
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale*metrics.density;
        // Applies the changed configuration and metrics to the base context's Resources.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

}
