/*
 * Activity screen that shows a device's recent readings on three tabs: body temperature, activity
 * count, and room temperature with humidity. Each tab has a circular gauge, some text and 15-slot
 * bar charts, and each chart is backed by one row of mValues and mLabels. Tab clicks, and a Timer
 * that fires every 10 s, post a *_QUERY message to MyHandler. That case either resets the tab when
 * no device is set or starts an ITAMachine history query, whose callback posts a *_SUCCESS message
 * that parses the records, fills the gauge, text and chart row, and redraws. now_state, set by the
 * tab clicks, picks which query the timer asks for. Failures and empty results reach a single
 * reused Toast through errorLog.
 */
package com.dorrivik.MOLN;

import am.widget.circleprogressbar.CircleProgressBar;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrivik.returnString.ErrorCodeReturn;
import com.db.chart.Tools;
import com.db.chart.animation.Animation;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.BarSet;
import com.db.chart.renderer.AxisRenderer;
import com.db.chart.tooltip.Tooltip;
import com.db.chart.view.BarChartView;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.callback.ITAQueryDeviceArgumentsHistoryByTimeResultCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most view references and chart data live in instance fields that both the tab click listeners
 * and the MyHandler cases read and write.
 */
public class TabContent01 extends AppCompatActivity {

    /**
     * Request codes. Each one makes MyHandler start the history query for one tab; the values only
     * need to differ from the other codes in the switch.
     */
    private static final int NANO_QUERY = 127;
    private static final int SPORT_QUERY = 128;
    private static final int ROOM_QUERY = 129;
    /**
     * Shows errorLog in the shared Toast. It is sent by the query callbacks and by the success
     * cases when there are no records.
     */
    private static final int ERROR_TOAST = 106;
    /**
     * Result codes. Their message carries the callback's List<Bundle> in msg.obj, so the parsing
     * happens on the handler's thread.
     */
    private static final int NANO_QUERY_SUCCESS = 130;
    private static final int SPORT_QUERY_SUCCESS = 131;
    private static final int ROOM_QUERY_SUCCESS = 132;
    /**
     * Static, so one timer and one task are shared across instances. Each onCreate replaces both,
     * and onDestroy cancels whichever Timer the field holds at that moment.
     */
    static Timer timer;
    static TimerTask task;
    View mViewObserved;
    /**
     * Text for the next ERROR_TOAST. It is written just before that message is sent, and the toast
     * shows whatever value it holds when the handler runs.
     */
    String errorLog;
    /**
     * Created on first use and then reused through setText, so quick successive messages replace
     * the text instead of queueing several toasts.
     */
    Toast toast;
    /**
     * mChart1 plots body temperature, mChart2 activity, mChart3 room temperature and mChart4
     * humidity; initChart binds them to rows 0 to 3 of mValues and mLabels in that order.
     */
    private BarChartView mChart1;
    private BarChartView mChart2;
    private BarChartView mChart3;
    private BarChartView mChart4;
    /**
     * Created in onCreate on the main thread with the no-argument constructor, so its messages are
     * handled on that thread and its cases may touch views.
     */
    MyHandler mHandler;
    Context context;
    CircleProgressBar temp_table;
    CircleProgressBar sport_table;
    CircleProgressBar room_temp_table;
    CircleProgressBar room_humi_table;
    LinearLayout temp_table_text;
    LinearLayout sport_table_text;
    LinearLayout room_table_text;
    TextView temp_text1, temp_text2, temp_text3,temp_text4;
    TextView sport_text1, sport_text2, sport_text3;
    TextView room_text1, room_text2;
    ImageView temp_icon, sport_icon, room_icon;
    LinearLayout nano_charts, sport_charts, room_charts;

    int width;
    int height;

    /**
     * Holds the records of the latest *_SUCCESS message. Each success case replaces it with its
     * own msg.obj before reading.
     */
    List<Bundle> list_bundle;

    String click_tip;



    /**
     * The selected tab. The icon listeners set it, and the timer task reads it to choose which
     * query to post; the screen starts on tab 0.
     */
    int now_state = 0;//0 是选择体温显示；1 是运动量；2 是环境
    /**
     * Label of slot 0 in the row refreshed last, or the empty string after a reset.
     */
    String now_timestamp = "";
    /**
     * Fifteen bar labels per row, holding record timestamps, with rows matching mValues. The
     * BarSets in initChart are built from these arrays, and later refreshes overwrite entries in
     * place.
     */
    private final String[][] mLabels = {
            {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""},
            {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""},
            {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""},
            {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""}};
    /**
     * Fifteen bar heights per row: row 0 is body temperature in ℃ raised to at least 32, row 1 the
     * activity count, row 2 the room temperature plus 20, and row 3 the humidity negated. Row 0
     * starts at 32, the bottom of mChart1's 32–42 axis.
     */
    private final float[][] mValues = {
            {32f, 32f, 32f, 32f, 32f, 32f, 32f, 32f, 32f, 32f, 32f, 32f, 32f, 32f, 32f},
            {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f},
            {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f},
            {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}};

    /**
     * 历史数据ID
     */
    private String historyId = "";

    /**
     * Guards the extra mChart1.show() so that it runs once, on the first temperature reset or
     * result.
     */
    boolean first_in = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_content01);
        context = this;

        mHandler = new MyHandler();

        list_bundle = new ArrayList<Bundle>();

        // A new Timer for each creation. The task is scheduled on it below, and onDestroy cancels
        // it.
        timer = new Timer();

        // Screen size in pixels at creation time.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Pins the font scale to 1 for this activity's resources; see initFontScale.
        initFontScale();

        ///////找到控件////
        temp_table = (CircleProgressBar) findViewById(R.id.temp_table);
        temp_table_text = (LinearLayout) findViewById(R.id.temp_table_text);
        temp_icon = (ImageView) findViewById(R.id.nano_icon);
        sport_table = (CircleProgressBar) findViewById(R.id.sport_table);
        sport_table_text = (LinearLayout) findViewById(R.id.sport_table_text);
        sport_icon = (ImageView) findViewById(R.id.sport_icon);

        room_temp_table = (CircleProgressBar) findViewById(R.id.room_temp_table);
        room_humi_table = (CircleProgressBar) findViewById(R.id.room_humi_table);
        room_table_text = (LinearLayout) findViewById(R.id.room_humi_table_text);
        room_icon = (ImageView) findViewById(R.id.room_icon);

        nano_charts = (LinearLayout) findViewById(R.id.nano_charts);
        sport_charts = (LinearLayout) findViewById(R.id.sport_charts);
        room_charts = (LinearLayout) findViewById(R.id.room_charts);
        mChart1 = (BarChartView) findViewById(R.id.chart1);
        mChart2 = (BarChartView) findViewById(R.id.chart2);
        mChart3 = (BarChartView) findViewById(R.id.chart3);
        mChart4 = (BarChartView) findViewById(R.id.chart4);

        temp_text1 = (TextView) findViewById(R.id.temp_text1);
        temp_text2 = (TextView) findViewById(R.id.temp_text2);
        temp_text3 = (TextView) findViewById(R.id.temp_text3);
        temp_text4 = (TextView) findViewById(R.id.temp_text4);
        sport_text1 = (TextView) findViewById(R.id.sport_text1);
        sport_text2 = (TextView) findViewById(R.id.sport_text2);
        sport_text3 = (TextView) findViewById(R.id.sport_text3);
        room_text1 = (TextView) findViewById(R.id.room_text1);
        room_text2 = (TextView) findViewById(R.id.room_text2);


        // Each tab icon marks itself selected, shows its own gauge, text and chart group, and
        // hides the other two groups. It also sets now_state so the timer keeps refreshing this
        // tab, and posts a query at once rather than waiting up to 10 s for the timer.
        temp_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                now_state = 0;
                temp_icon.setImageResource(R.drawable.nano_select);
                sport_icon.setImageResource(R.drawable.sport_normal);
                room_icon.setImageResource(R.drawable.room_normal);
                temp_table.setVisibility(View.VISIBLE);
                temp_table_text.setVisibility(View.VISIBLE);
                sport_table.setVisibility(View.GONE);
                sport_table_text.setVisibility(View.GONE);
                room_humi_table.setVisibility(View.GONE);
                room_temp_table.setVisibility(View.GONE);
                room_table_text.setVisibility(View.GONE);
                nano_charts.setVisibility(View.VISIBLE);
                sport_charts.setVisibility(View.GONE);
                room_charts.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(NANO_QUERY);
                //防止显示的tooltip不消失
                mChart1.dismissAllTooltips();
            }
        });
        sport_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                now_state = 1;
                temp_icon.setImageResource(R.drawable.nano_normal);
                sport_icon.setImageResource(R.drawable.sport_select);
                room_icon.setImageResource(R.drawable.room_normal);
                temp_table.setVisibility(View.GONE);
                temp_table_text.setVisibility(View.GONE);
                sport_table.setVisibility(View.VISIBLE);
                sport_table_text.setVisibility(View.VISIBLE);
                room_humi_table.setVisibility(View.GONE);
                room_temp_table.setVisibility(View.GONE);
                room_table_text.setVisibility(View.GONE);
                nano_charts.setVisibility(View.GONE);
                sport_charts.setVisibility(View.VISIBLE);
                room_charts.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(SPORT_QUERY);
                //防止显示的tooltip不消失
                mChart2.dismissAllTooltips();
            }
        });
        room_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                now_state = 2;
                temp_icon.setImageResource(R.drawable.nano_normal);
                sport_icon.setImageResource(R.drawable.sport_normal);
                room_icon.setImageResource(R.drawable.room_select);
                temp_table.setVisibility(View.GONE);
                temp_table_text.setVisibility(View.GONE);
                sport_table.setVisibility(View.GONE);
                sport_table_text.setVisibility(View.GONE);
                room_humi_table.setVisibility(View.VISIBLE);
                room_temp_table.setVisibility(View.VISIBLE);
                room_table_text.setVisibility(View.VISIBLE);
                nano_charts.setVisibility(View.GONE);
                sport_charts.setVisibility(View.GONE);
                room_charts.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(ROOM_QUERY);
                //防止显示的tooltip不消失
                mChart3.dismissAllTooltips();
                // The environment tab has two charts, so both lose any open tooltip.
                mChart4.dismissAllTooltips();
            }
        });

        // Axis ranges follow the stored values. Body temperature uses 32–42 ℃ and activity 0–4000.
        // Room temperature is stored plus 20, so 0–70 covers −20 to 50 ℃, and offset 20 undoes the
        // shift in the tooltip. Humidity is stored negated on −100–0, and isRight with offset 0
        // turns it back into 0 − value.
        initChart(mChart1, 0, "#ECA0C0", "#EEEEEE",
                32, 42, "体温：", "℃", 0, false,
                false, true);
        initChart(mChart2, 1, "#5EC7D2", "#EEEEEE",
                0, 4000, "运动量：", "", 0, false,
                false, true);
        initChart(mChart3, 2, "#ECA0C0", "#EEEEEE",
                0, 70, "室温：", "℃", 20, false,
                false, true);
        initChart(mChart4, 3, "#5EC7D2", "#EEEEEE",
                -100, 0, "湿度：", "%", 0, true,
                false, true);


        // These groups start hidden but, unlike GONE, still take layout space. The first tab click
        // sets them to GONE or VISIBLE.
        sport_charts.setVisibility(View.INVISIBLE);
        room_charts.setVisibility(View.INVISIBLE);

        // Fills tab 0 right away; the timer's first run comes 2 s later.
        mHandler.sendEmptyMessage(NANO_QUERY);

        task = new TimerTask() {

            @Override
            public void run() {
                if (now_state == 0) {
                    mHandler.sendEmptyMessage(NANO_QUERY);
                } else if (now_state == 1) {
                    mHandler.sendEmptyMessage(SPORT_QUERY);
                } else if (now_state == 2) {
                    mHandler.sendEmptyMessage(ROOM_QUERY);
                }
            }
        };
        // First refresh after 2 s, then every 10 s, until onDestroy cancels the timer. The task runs
        // on the Timer's own thread, so it only posts a message and never touches views.
        timer.schedule(task, 2000, 10000);

        //华为手机监听底部虚拟按键栏的显示状态
        if (isHUAWEI() && checkDeviceHasNavigationBar(context)) {
            getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true, mNavigationStatusObserver);
        }
    }

    @Override
    protected void onDestroy() {
        // The periodic query ends with the screen; a new screen schedules its own.
        timer.cancel();
        super.onDestroy();
    }

    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (Settings.System.getInt(getContentResolver(), "navigationbar_is_min", 0) == 1) {
            }
        }
    };

    /**
     * Binds this row of mValues/mLabels to the chart and sets the axis range. When isClickItem is
     * set, it installs a click handler that shows a tooltip plus a toast holding the label and the
     * decoded value. offset and isRight describe how a plotted value maps back to a reading.
     */
    private void initChart(BarChartView chart, int row, String bar_color, String bg_color,
                           int minValue, int maxValue, String tip_left, String tip_right, final int offset, final boolean isRight, boolean showLabel, final boolean isClickItem) {


        // The BarSet is built on this row's label and value arrays. Refreshes pass the same row
        // back through updateValues.
        BarSet barSet = new BarSet(mLabels[row], mValues[row]);
        // Color.parseColor throws on a string it cannot parse, so bar_color and bg_color must be
        // in a format it accepts, such as #RRGGBB.
        barSet.setColor(Color.parseColor(bar_color));

        chart.addData(barSet);

        chart.setBarSpacing(Tools.fromDpToPx(15));
        chart.setRoundCorners(Tools.fromDpToPx(50));
        chart.setBarBackgroundColor(Color.parseColor(bg_color));

        // Both axis lines are hidden and the y labels are off, so the bars are drawn against the
        // fixed minValue–maxValue range with no visible scale.
        chart.setXAxis(false)
                .setYAxis(false)
                .setAxisBorderValues(minValue, maxValue)
                .setYLabels(AxisRenderer.LabelPosition.NONE)
                .setLabelsColor(Color.parseColor("#86705c"))
                .setAxisColor(Color.parseColor("#86705c"));

        // Entrance order for the 15 bars, left to right, passed to setOverlap below.
        int[] order = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

        final Runnable auxAction = unlockAction;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                auxAction.run();

            }
        };

        // Only charts created with isClickItem get a click listener; all four initChart calls pass
        // true.
        if (isClickItem) {
            chart.setOnEntryClickListener(new OnEntryClickListener() {
                @Override
                public void onClick(int setIndex, int entryIndex, Rect rect) {
                    // Every click makes a new 25 dp square tooltip from the square_tooltip layout,
                    // placed 10 dp above the bar. The fade and scale animations are only set on
                    // API 14 and later.
                    final Tooltip tip = new Tooltip(context, R.layout.square_tooltip);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1),
                                PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1)).setDuration(200);

                        tip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0),
                                PropertyValuesHolder.ofFloat(View.SCALE_X, 0),
                                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0)).setDuration(200);
                    }
                    tip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
                    tip.setDimensions((int) Tools.fromDpToPx(25), (int) Tools.fromDpToPx(25));
                    tip.setMargins(0, 0, 0, (int) Tools.fromDpToPx(10));
                    // Anchors the tooltip to the clicked bar of set 0, the only set added to each
                    // chart.
                    tip.prepare(chart.getEntriesArea(0).get(entryIndex), 0);

                    // Any tooltip already open on this chart is closed first, so only one shows at
                    // a time.
                    chart.dismissAllTooltips();
                    chart.showTooltip(tip, true);

                    // Tooltip text undoes the offset given to initChart. With isRight it is offset -
                    // value, otherwise value - offset. For mChart3, 43.5 - 20 = 23.5. For charts with
                    // offset 0 the raw value is shown.
                    if (isRight) {
                        click_tip = Float.toString(offset - mValues[row][entryIndex]);
                    } else {
                        click_tip = Float.toString(mValues[row][entryIndex] - offset);
                    }
                    // Toast text is the bar's timestamp label, a line break, then prefix, decoded
                    // value and unit. For example, a stored 36.5 on mChart1 gives "体温：36.5℃" under
                    // the label.
                    click_tip = mLabels[row][entryIndex] + "\n" + tip_left + click_tip + tip_right;
                    // This is the same toast that ERROR_TOAST uses, so a value tip replaces any
                    // error text still showing.
                    if (toast == null) {
                        toast = Toast.makeText(context, click_tip, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(click_tip);
                    }
                    toast.show();
                }
            });
        }


        // Draws the chart, with the bars entering in the order given above.
        chart.show(new Animation().setOverlap(.7f, order).setEndAction(action));


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not auto-repeat. The home screen is brought forward, and
        // the key is consumed, so super does not also finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            //点击返回键 返回桌面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showTooltip(BarChartView mChart, int entryIndex) {
        final Tooltip tip = new Tooltip(context, R.layout.square_tooltip);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            tip.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1)).setDuration(200);

            tip.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0)).setDuration(200);
        }
        tip.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP);
        tip.setDimensions((int) Tools.fromDpToPx(25), (int) Tools.fromDpToPx(25));
        tip.setMargins(0, 0, 0, (int) Tools.fromDpToPx(10));
        tip.prepare(mChart.getEntriesArea(0).get(entryIndex), 0);
        mChart.showTooltip(tip, true);

    }

    /**
     * Sets fontScale to 1 and scaledDensity equal to density, so sp sizes match dp whatever the
     * system font setting is. The changed configuration is applied to the base context's
     * resources.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1; //1 为标准字体大小

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * *_QUERY cases either reset their tab when no device is set or start an asynchronous history
     * query, whose callback answers with a *_SUCCESS or ERROR_TOAST message. The *_SUCCESS cases
     * parse the records and refresh the gauge, texts and chart rows.
     */
    public class MyHandler extends Handler {
        // 定义一个Handler，用于处理查询回调与UI间通讯
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case NANO_QUERY: {
                    // Names the single history field to fetch; the success case reads the same key
                    // from each record.
                    List<String> list = new ArrayList<String>();
                    list.add("nano_temp_00");
                    // With the "None_Device" id no query is made. The texts, the gauge and row 0
                    // go back to the empty state, with 32 ℃ bars and blank labels, and the chart
                    // is redrawn.
                    if (MainActivity.deviceId.equals("None_Device")) {
                        temp_text1.setText(0f + "℃");
                        temp_text3.setText("");
                        temp_text2.setText("");
                        temp_table.animationToProgress(0);
                        for (int i = 0; i < 15; i++) {
                            mValues[0][i] = 32f;
                            mLabels[0][i] = "";
                        }
                        if (first_in) {
                            mChart1.show();
                            first_in = false;
                        }

                        now_timestamp = mLabels[0][0];
                        mChart1.updateValues(0, mValues[0]);
                        mChart1.notifyDataUpdate();
                        break;
                    }
                    // The callbacks only post the result with a message. UI work happens in the
                    // matching *_SUCCESS case on the handler, which takes that message's result
                    // into list_bundle, so another query's answer cannot take its place.
                    ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId, list,
                            "0", "1", "15", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                                @Override
                                public void onSuccess(String message, List<Bundle> records) {
                                    // Unlike the other two queries, an empty list is still posted
                                    // here, and NANO_QUERY_SUCCESS reports the empty result
                                    // itself.
                                    mHandler.obtainMessage(NANO_QUERY_SUCCESS, records).sendToTarget();
                                }

                                @Override
                                public void onFail(String message, int errorCode) {
                                    // An error is shown only when the code maps to a message that
                                    // is neither null nor the text "null"; any other failure
                                    // leaves the screen unchanged.
                                    if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
                                        errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                        mHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                }
                            });
                    break;
                }
                case SPORT_QUERY: {
                    List<String> list = new ArrayList<String>();
                    list.add("sport_num_00");
                    // With no device, the activity texts clear, the gauge drops to 0, and row 1
                    // becomes zeros with blank labels.
                    if (MainActivity.deviceId.equals("None_Device")) {
                        sport_text1.setText("");
                        sport_text2.setText("");
                        sport_text3.setText("");
                        sport_table.animationToProgress(0);
                        for (int i = 0; i < 15; i++) {
                            mValues[1][i] = 0f;
                            mLabels[1][i] = "";
                        }
                        now_timestamp = mLabels[1][0];
                        mChart2.updateValues(0, mValues[1]);
                        mChart2.notifyDataUpdate();
                        break;
                    }
                    ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId, list,
                            "0", "1", "15", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                                @Override
                                public void onSuccess(String message, List<Bundle> records) {
                                    // Empty results are reported here, so SPORT_QUERY_SUCCESS only
                                    // receives non-empty lists from this callback.
                                    if (records.size() > 0) {
                                        mHandler.obtainMessage(SPORT_QUERY_SUCCESS, records).sendToTarget();
                                    } else {
                                        errorLog = "暂无数据";
                                        mHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                }

                                @Override
                                public void onFail(String message, int errorCode) {
                                    if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
                                        errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                        mHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                }
                            });
                    break;
                }

                case ROOM_QUERY: {
                    List<String> list = new ArrayList<String>();
                    list.add("hub_environment");
                    if (MainActivity.deviceId.equals("None_Device")) {
                        room_text1.setText(0f + "℃");
                        // Progress 20 is 0 ℃ under the +20 offset used for room temperature in
                        // ROOM_QUERY_SUCCESS.
                        room_temp_table.animationToProgress(20);

                        room_text2.setText("");
                        room_humi_table.animationToProgress(0);
                        for (int i = 0; i < 15; i++) {
                            mValues[2][i] = 0f;
                            mValues[3][i] = 0f;
                            mLabels[2][i] = "";
                            mLabels[3][i] = "";
                        }
                        now_timestamp = mLabels[2][0];
                        mChart3.updateValues(0, mValues[2]);
                        mChart3.notifyDataUpdate();
                        mChart4.updateValues(0, mValues[3]);
                        mChart4.notifyDataUpdate();
                        break;
                    }
                    ITAMachine.queryDeviceArgumentsHistoryById(MainActivity.deviceId, list,
                            "0", "1", "15", new ITAQueryDeviceArgumentsHistoryByTimeResultCallback() {
                                @Override
                                public void onSuccess(String message, List<Bundle> records) {
                                    if (records.size() > 0) {
                                        mHandler.obtainMessage(ROOM_QUERY_SUCCESS, records).sendToTarget();
                                    } else {
                                        errorLog = "暂无数据";
                                        mHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                }

                                @Override
                                public void onFail(String message, int errorCode) {
                                    if (ErrorCodeReturn.ErrorCodeReturn(errorCode) != null && !ErrorCodeReturn.ErrorCodeReturn(errorCode).equals("null")) {
                                        errorLog = "错误信息：" + ErrorCodeReturn.ErrorCodeReturn(errorCode);
                                        mHandler.sendEmptyMessage(ERROR_TOAST);
                                    }
                                }
                            });
                    break;
                }
                // Shows the current errorLog in the toast that the chart tooltips also use.
                case ERROR_TOAST:
                    if (toast == null) {
                        toast = Toast.makeText(context, errorLog, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(errorLog);
                    }
                    toast.show();
                    break;

                case NANO_QUERY_SUCCESS:
                    // msg.obj is the records list passed by onSuccess.
                    list_bundle = (List<Bundle>) msg.obj;
                    if (list_bundle.size() > 0) {
                        String temp_string = list_bundle.get(0).getString("nano_temp_00");
                        // Readings arrive in tenths of a degree: "365" gives temp_int 365 and temp
                        // 36.5. A non-numeric value makes parseInt throw.
                        int temp_int = Integer.parseInt(temp_string);
                        float temp = Float.parseFloat(temp_string) / 10;
                        temp_text1.setText(temp + "℃");
                        // The gauge maps 35.0–42.0 ℃ to progress 0–70 as temp_int − 350, so 36.5
                        // gives 15 and 38.0 gives 30. Below 35 it stays at 0, and from 42 up it is
                        // held at 70. The status text changes at 35, 37.4, 38.3 and 42 ℃.
                        if (temp < 35) {
                            temp_text2.setText("体温过低");
                            temp_table.animationToProgress(0);
                        } else if (temp < 37.4) {
                            temp_text2.setText("体温正常");
                            temp_table.animationToProgress(temp_int - 350);
                        } else if (temp < 38.3) {
                            temp_text2.setText("低烧");
                            temp_table.animationToProgress(temp_int - 350);
                        } else if (temp < 42) {
                            temp_text2.setText("高烧中");
                            temp_table.animationToProgress(temp_int - 350);
                        } else {
                            temp_text2.setText("高烧中");
                            temp_table.animationToProgress(70);
                        }
                        String timestamp = list_bundle.get(0).getString("timestamp");
                        // Depends on fixed positions in the timestamp: month at characters 5–6,
                        // day at 8–9, and the time from index 11 on. A shorter string makes
                        // substring throw.
                        temp_text3.setText(timestamp.substring(11));
                        temp_text4.setText(timestamp.substring(5,7)+"月"+timestamp.substring(8,10)+"日");
                        // Record i fills slot i, so the list must hold at most 15 records, the row
                        // length. Slots beyond the list keep their previous values and labels.
                        for (int i = 0; i < list_bundle.size(); i++) {
                            String temp_string_i = list_bundle.get(i).getString("nano_temp_00");
                            int temp_int_i = Integer.parseInt(temp_string_i);
                            float temp_i = Float.parseFloat(temp_string_i) / 10;
                            mValues[0][i] = temp_i;
                            // Readings under 32 ℃ are drawn at 32, the bottom of mChart1's axis,
                            // and their tooltip then shows 32.0.
                            if (temp_i < 32){
                                mValues[0][i] = 32f;
                            }
                            String dstr = list_bundle.get(i).getString("timestamp");
                            mLabels[0][i] = dstr;
                        }
                        now_timestamp = mLabels[0][0];
                        historyId = list_bundle.get(0).getString("history_id");
                        mChart1.updateValues(0, mValues[0]);
                        mChart1.notifyDataUpdate();
                        // The extra show runs only for the first reset or result.
                        if (first_in) {
                            mChart1.show();
                            first_in = false;
                        }
                    } else {
                        errorLog = "暂无数据";
                        mHandler.sendEmptyMessage(ERROR_TOAST);
                    }
                    break;

                case SPORT_QUERY_SUCCESS:
                    list_bundle = (List<Bundle>) msg.obj;
                    if (list_bundle.size() > 0) {
                        String sport_string = list_bundle.get(0).getString("sport_num_00");
                        // Activity counts are plain integers, unlike temperatures, which come in
                        // tenths.
                        int sport_int = Integer.parseInt(sport_string);
                        sport_text1.setText("" + sport_int);
                        // The status text changes at 500 and 2000, and the gauge gets the raw
                        // count. For example, 1200 shows "运动量适中" with progress 1200.
                        if (sport_int < 500) {
                            sport_text3.setText("");
                            sport_text2.setText("运动量过低");
                        } else if (sport_int < 2000) {
                            sport_text2.setText("运动量适中");
                            sport_text3.setText("");
                        } else {
                            sport_text2.setText("运动量过高");
                            sport_text3.setText("");
                        }
                        sport_table.animationToProgress(sport_int);
                        for (int i = 0; i < list_bundle.size(); i++) {
                            String sport_string_i = list_bundle.get(i).getString("sport_num_00");
                            int sport_int_i = Integer.parseInt(sport_string_i);
                            // Stored unscaled against mChart2's 0–4000 axis.
                            mValues[1][i] = sport_int_i;
                            String dstr = list_bundle.get(i).getString("timestamp");
                            mLabels[1][i] = dstr;
                        }
                        now_timestamp = mLabels[1][0];
                        historyId = list_bundle.get(0).getString("history_id");
                        mChart2.updateValues(0, mValues[1]);
                        mChart2.notifyDataUpdate();
                    } else {
                        errorLog = "暂无数据";
                        mHandler.sendEmptyMessage(ERROR_TOAST);
                    }
                    break;

                case ROOM_QUERY_SUCCESS:
                    list_bundle = (List<Bundle>) msg.obj;
                    if (list_bundle.size() > 0) {
                        // Each hub_environment value holds two space-separated fields: the
                        // temperature in tenths of a degree, then the humidity in percent, as in
                        // "235 60".
                        String[] hub_string_temp = list_bundle.get(0).getString("hub_environment").split(" ");
                        String room_temp_string = hub_string_temp[0];
                        int room_temp_int = Integer.parseInt(room_temp_string);
                        float room_temp = Float.parseFloat(room_temp_string) / 10;
                        room_text1.setText(room_temp + "℃");
                        // The gauge adds 20 to the truncated degrees, so below-zero readings stay
                        // on the scale: "235" → 23.5 ℃ → progress 43, and "-50" → −5.0 ℃ → 15.
                        room_temp_table.animationToProgress((int) room_temp + 20);
                        String room_humi_string = hub_string_temp[1];
                        int room_humi_int = Integer.parseInt(room_humi_string);
                        room_text2.setText(room_humi_int + "%");
                        // Humidity goes to its gauge unchanged, so 60 gives progress 60.
                        room_humi_table.animationToProgress(room_humi_int);
                        for (int i = 0; i < list_bundle.size(); i++) {
                            String[] hub_string_temp_i = list_bundle.get(i).getString("hub_environment").split(" ");
                            String room_temp_string_i = hub_string_temp_i[0];
                            int room_temp_int_i = Integer.parseInt(room_temp_string_i);
                            float room_temp_i = Float.parseFloat(room_temp_string_i) / 10;
                            // The bar value is 20 + ℃, matching mChart3's 0–70 axis and offset 20;
                            // 23.5 ℃ is stored as 43.5.
                            mValues[2][i] = 20 + room_temp_i;

                            int room_humi_int_i = Integer.parseInt(hub_string_temp_i[1]);
                            // Humidity is stored negated for mChart4's −100–0 axis. 60 becomes
                            // −60, and the click tip computes 0 − (−60) = 60.0.
                            mValues[3][i] = 0 - room_humi_int_i;
                            String dstr = list_bundle.get(i).getString("timestamp");
                            mLabels[2][i] = dstr;
                            // Both environment charts share the same timestamp labels, slot by
                            // slot.
                            mLabels[3][i] = dstr;
                        }
                        historyId = list_bundle.get(0).getString("history_id");
                        now_timestamp = mLabels[2][0];
                        mChart3.updateValues(0, mValues[2]);
                        mChart3.notifyDataUpdate();
                        mChart4.updateValues(0, mValues[3]);
                        mChart4.notifyDataUpdate();
                    } else {
                        errorLog = "暂无数据";
                        mHandler.sendEmptyMessage(ERROR_TOAST);
                    }
                    break;
            }
        }
    }

    /**
     * 判断是否为华为手机
     */
    public static boolean isHUAWEI() {
        // Compares Build.MANUFACTURER case-sensitively with the exact uppercase string shown; any
        // other spelling returns false.
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            return true;
        }
        return false;
    }

    /**
     * 判断设备是否有底部导航栏
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        try {
            Resources rs = context.getResources();
            // Looks up the framework boolean resource config_showNavigationBar by name. An id of 0
            // means it is absent, and the default false stays.
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            // android.os.SystemProperties is not public API, so it is reached by reflection. The
            // qemu.hw.mainkeys value overrides the resource: "1" means no bar, "0" means a bar,
            // and any other value keeps the resource result.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        // If the lookup or the reflection throws, the value found before the failure is returned.
        return hasNavigationBar;
    }


    /**
     * 获得虚拟导航栏的高度
     */
    public int getVirtualBarHeight() {
        // Stays 0 if getRealMetrics cannot be reached or fails.
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            // Called by reflection; getRealMetrics fills dm with the full display size, including
            // system decorations.
            method.invoke(display, dm);
            // The bar height is the full height minus the usable height from getHeight, for
            // example 2340 − 2214 = 126 px.
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    private final Runnable unlockAction = new Runnable() {
        @Override
        public void run() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    };
}
