/*
 * Logs the first account of MainShellTest.STATE in, takes the home tab from host.tab, and waits on
 * the texts and CircleProgressBar progress each reading shows. The sport and room icons choose the
 * reading, and tapBar touches a chart bar so the toast it raises can be read. An upload through
 * the server checks the periodic refresh, and a second test logs in the account without devices.
 */
package com.dorrivik.MOLN;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import am.widget.circleprogressbar.CircleProgressBar;

import com.db.chart.view.BarChartView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The home tab (TabContent01): the hub's readings as gauges, status texts and bar charts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeDashboardTest {
    private AppHost host;
    private TabContent01 home;

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void readingsShowAsGaugesStatusAndChartsAndRefreshOnTheTimer() throws Exception {
        host = new AppHost(MainShellTest.STATE);
        home = (TabContent01) host.tab(host.openMain(MainShellTest.PHONE, "123456"));
        // The two history times of the hub in STATE, formatted in the default zone so the expected
        // texts can be built from them.
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String newest = at.format(1700091800000L);
        String older = at.format(1700091200000L);

        // body temperature: the newest of the hub's readings, 37.1 ℃
        awaitText(R.id.temp_text1, "37.1℃");
        assertEquals("体温正常", text(R.id.temp_text2));
        // From character 11 on is the time of day; characters 5 to 7 and 8 to 10 are the month and
        // the day.
        assertEquals(newest.substring(11), text(R.id.temp_text3));
        assertEquals(newest.substring(5, 7) + "月" + newest.substring(8, 10) + "日", text(R.id.temp_text4));
        // The temperature gauge counts tenths of a degree above 35 ℃: 371 − 350 = 21.
        awaitGauge(R.id.temp_table, 371 - 350);
        // Bar 1 is the older reading, and its toast gives that reading's time and 36.6 ℃.
        tapBar(R.id.chart1, 1);
        assertEquals(older + "\n体温：36.6℃", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((BarChartView) home.findViewById(R.id.chart1)).getChildCount());

        home.findViewById(R.id.sport_icon).performClick();
        awaitText(R.id.sport_text1, "2350");
        assertEquals("运动量过高", text(R.id.sport_text2));
        // The sport gauge holds the raw count, 2350.
        awaitGauge(R.id.sport_table, 2350);
        tapBar(R.id.chart2, 1);
        assertEquals(older + "\n运动量：420.0", ShadowToast.getTextOfLatestToast());

        // room: 23.5 ℃ is 43 on the gauge, as on the chart (+20) and with no device (0 ℃ is 20)
        home.findViewById(R.id.room_icon).performClick();
        awaitText(R.id.room_text1, "23.5℃");
        assertEquals("55%", text(R.id.room_text2));
        awaitGauge(R.id.room_temp_table, 43);
        awaitGauge(R.id.room_humi_table, 55);
        tapBar(R.id.chart3, 0);
        // Bar 0 of the room charts is the newest reading.
        assertEquals(newest + "\n室温：23.5℃", ShadowToast.getTextOfLatestToast());
        tapBar(R.id.chart4, 0);
        assertEquals(newest + "\n湿度：55.0%", ShadowToast.getTextOfLatestToast());

        // two readings chosen at once, their answers in before either is shown: each shows on its own
        home.findViewById(R.id.sport_icon).performClick();
        home.findViewById(R.id.room_icon).performClick();
        host.pump();
        Thread.sleep(1000);
        awaitText(R.id.sport_text1, "2350");
        awaitText(R.id.room_text1, "23.5℃");

        // the hub sends a new reading; the timer (every 10 s) shows it on the chosen reading
        host.server.deviceUploads(MainShellTest.HUB, new JSONObject().put("hub_environment", "301 60"));
        awaitText(R.id.room_text1, "30.1℃");
        awaitGauge(R.id.room_temp_table, 50);
    }

    @Test
    public void withoutDeviceItOpensBindingAndShowsTheDefaults() throws Exception {
        host = new AppHost(MainShellTest.STATE);
        // The second account has no devices: binding opens with return_style skip, and every
        // reading shows zero, except the room temperature gauge, which sits at its offset of 20.
        home = (TabContent01) host.tab(host.openMain("13900000000", "123456"));
        assertEquals("skip", host.awaitScreen(BindDevicePage.class).getIntent().getStringExtra("return_style"));
        assertEquals("None_Device", MainActivity.deviceId);
        awaitText(R.id.temp_text1, "0.0℃");
        awaitGauge(R.id.temp_table, 0);
        home.findViewById(R.id.room_icon).performClick();
        awaitText(R.id.room_text1, "0.0℃");
        awaitGauge(R.id.room_temp_table, 20);
        awaitGauge(R.id.room_humi_table, 0);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void awaitText(int id, String shown) throws Exception {
        host.await(shown, () -> shown.equals(text(id)));
    }

    private void awaitGauge(int id, int progress) throws Exception {
        host.await("gauge at " + progress, () -> ((CircleProgressBar) home.findViewById(id)).getProgress() == progress);
    }

    /** A finger down and up on the bar. */
    private void tapBar(int chart, int bar) throws Exception {
        // Takes the rectangle of the given bar in entry set 0 and sends down and up at its centre
        // with the same time, then runs the looper so the toast is shown.
        BarChartView view = home.findViewById(chart);
        Rect area = view.getEntriesArea(0).get(bar);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, area.exactCenterX(), area.exactCenterY(), 0));
        }
        host.pump();
    }
}
