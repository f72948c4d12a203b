/*
 * Robolectric tests for the records tab. They build a server state whose dates are relative to
 * today: midnight today, plus the 10th and 20th of last month. They put a record photo on the
 * image server, log in, open tab 2 and wait for the first ten rows. The tests swipe the list and
 * calendars, tap calendar cells and list rows, and use the edit and add screens. They then check
 * the rendered rows, static fields of TabContent02 and MainActivity, and the records stored in the
 * server's device history.
 */
package com.dorrivik.MOLN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.imageUtil.uploadFile;
import com.jeek.calendar.widget.calendar.month.MonthCalendarView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Records tab: calendar, a day's records, editing and adding records (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    private static final String DEVICE = "0076000000000006";
    /**
     * Computed once per test instance. day(-1, 10) is midnight on the 10th of the previous month.
     */
    private final Calendar today = day(0, 0);
    private final Calendar the10th = day(-1, 10);
    private final Calendar the20th = day(-1, 20);
    private AppHost host;
    private MainActivity main;
    private TabContent02 records;

    /** Midnight of today (months 0) or of that day of the month months away. */
    private static Calendar day(int months, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // For other months the day is set to 1 first, so adding months never lands on a day the
        // month lacks. Example: on 15 March, day(-1, 20) gives 1 March, then 1 February, then 20
        // February at 00:00.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), months == 0 ? c.get(Calendar.DAY_OF_MONTH) : 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, months == 0 ? 0 : dayOfMonth - 1);
        return c;
    }

    /** A history record at minute of day, value under key. */
    private static JSONObject record(Calendar day, int minute, String key, Object value) throws Exception {
        // Minute counts from midnight, so 480 is 08:00 and 610 is 10:10.
        long ms = day.getTimeInMillis() + minute * 60000L;
        if (value instanceof JSONObject) {
            ((JSONObject) value).put("timestamp", ms / 1000);
        }
        // history_id is the time in milliseconds as a string, which id() rebuilds; time and
        // timestamp are in seconds.
        return new JSONObject().put("history_id", String.valueOf(ms)).put("time", ms / 1000).put(key, value);
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /**
     * A hub with children, temperature readings on the 10th and 20th of last month and today, and
     * records: ten diaper changes and a temperature for each child on the 10th, a fever attachment
     * on the 20th, and today a temperature record with a photo and a feeding.
     */
    private String state() throws Exception {
        // Among these, the children record names two children, and those names fill the child
        // buttons that the edit and add screens create.
        JSONArray history = new JSONArray()
                .put(record(day(-1, 1), 0, "children", "{\"name0\":\"小明\",\"name1\":\"小红\"}"))
                .put(record(the10th, 480, "thermo_temp_00", json("{'temp':366}")))
                .put(record(the20th, 480, "thermo_temp_00", json("{'temp':390}")))
                .put(record(the20th, 490, "attachment",
                        json("{'temp':'39.0℃','type':'','text':'发烧','disease':['02'],'baby_name':'小红'}")))
                .put(record(today, 1, "thermo_temp_00", json("{'temp':378}")))
                .put(record(today, 2, "daily",
                        json("{'temp':'378','type':'','text':'夜里咳嗽','disease':['00'],'image':'rec1'}")))
                .put(record(today, 3, "daily", json("{'type':'喂奶','text':'','nursing':'5','diapers':'3','drug':''}")))
                .put(record(the10th, 600, "childrenThermo00", json("{'temp':'36.6℃','baby_name':'小明'}")))
                .put(record(the10th, 610, "childrenThermo01", json("{'temp':'36.9℃','baby_name':'小红'}")));
        // Minutes 490 to 499 put the diaper changes at 08:10 to 08:19 on the 10th, so the oldest
        // listed row is at 08:10.
        for (int i = 0; i < 10; i++) {
            history.put(record(the10th, 490 + i, "daily", json("{'type':'换尿不湿','text':'','diapers':'1'}")));
        }
        return new JSONObject()
                .put("users", new JSONArray().put(json("{'user_name':'13800000000','password':'123456','devices':['"
                        + DEVICE + "']}")))
                .put("devices", new JSONArray().put(json("{'device_id':'" + DEVICE + "','device_online':'1'}")
                        .put("history", history)))
                .toString();
    }

    @Before
    public void recordsTab() throws Exception {
        host = new AppHost(state());
        // the record's photo on the record-image server, as an upload puts it there
        new uploadFile("rec1", DEVICE, "src/main/res/drawable/fever_circle_bg.png",
                ServerAddress.image() + "/upload/", new Handler(Looper.getMainLooper())).run();
        main = host.openMain("13800000000", "123456");
        host.await("bound device", () -> DEVICE.equals(MainActivity.deviceId));
        main.findViewById(R.id.main_tab_2).performClick();
        records = (TabContent02) host.tab(main);
        // Ten rows is the first page; the test also waits for cansend, a static of the tab.
        host.await("the newest records", () -> list().getCount() == 10 && TabContent02.cansend);
    }

    @After
    public void stop() throws Exception {
        host.close();
    }

    private ListView list() {
        return (ListView) records.findViewById(R.id.myList1);
    }

    /** The texts the row at position shows. */
    private String row(int position) {
        // getView with no convert view builds a fresh row from the adapter's data, so it works for
        // rows that are off screen.
        return texts(list().getAdapter().getView(position, null, list()));
    }

    private static String texts(View view) {
        // Invisible views are skipped together with their children; empty TextViews add nothing;
        // each text is followed by "|".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String out = view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    /** Taps the row at position, as it shows on screen. */
    private void tapRow(int position) throws Exception {
        // setSelection scrolls the row into view, and the pump lets the list lay it out before the
        // on-screen child is looked up.
        list().setSelection(position);
        host.pump();
        View row = list().getChildAt(position - list().getFirstVisiblePosition());
        list().performItemClick(row, position, list().getItemIdAtPosition(position));
    }

    /** A finger down at (x, y), moved by (dx, dy) and lifted, in the view's coordinates. */
    private static void swipe(View view, float x, float y, float dx, float dy) {
        // One down event, five evenly spaced moves 10 ms apart and an up at 60 ms. With dx 200 the
        // moves land at +40, +80, up to +200.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x + dx * i / 5, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Taps the day in the month view, which shows the day's month in 6 rows of 7 days from Sunday. */
    private void tapInMonth(Calendar day) {
        View month = ((MonthCalendarView) records.findViewById(R.id.mcvCalendar)).getCurrentMonthView();
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index is the weekday of the 1st, counted from Sunday as 0, plus the day minus 1. If
        // the 1st is a Wednesday (DAY_OF_WEEK 4), the 10th is cell 3 + 9 = 12: column 5, row 1.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // A swipe with no movement acts as a tap at the centre of the cell.
        swipe(month, (cell % 7 + 0.5f) * month.getWidth() / 7, (cell / 7 + 0.5f) * month.getHeight() / 6, 0, 0);
    }

    private JSONArray history() throws Exception {
        return host.server.state().getJSONArray("devices").getJSONObject(0).getJSONArray("history");
    }

    /** The newest record of the device's history that has key (a history_id: the one with that id). */
    private JSONObject stored(String key) throws Exception {
        // Keeps the last match, so the newest record by append order wins; returns null when none
        // matches. history() is read from the server again on each pass.
        JSONObject found = null;
        for (int i = 0; i < history().length(); i++) {
            JSONObject record = history().getJSONObject(i);
            if (record.has(key) || record.getString("history_id").equals(key)) {
                found = record;
            }
        }
        return found;
    }

    private static String id(Calendar day, int minute) {
        return String.valueOf(day.getTimeInMillis() + minute * 60000L);
    }

    private static String month(Calendar day) {
        // MONTH is zero-based, hence the plus one before the month suffix.
        return (day.get(Calendar.MONTH) + 1) + "月";
    }

    @Test
    public void recordsTabShowsMarkedDaysADaysRecordsMoreOnPullUpAndTodayAgain() throws Exception {
        // Row 0 is today's feeding at minute 3 and row 1 the temperature record at minute 2; 378
        // shows as 37.8℃.
        assertTrue(row(0), row(0).contains("喂奶|5ml|3次"));
        assertTrue(row(1), row(1).contains("37.8℃|夜里咳嗽"));
        // the photo of the temperature record, from the record-image server (40 px; the placeholder has 80)
        host.await("record photo", () -> {
            ImageView photo = (ImageView) list().getChildAt(1 - list().getFirstVisiblePosition())
                    .findViewById(R.id.daily_image);
            return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40;
        });

        // swiping the list up folds the month into the week; at the end of the list, pulling up loads more
        swipe(list(), 100, 150, 0, -100);
        assertEquals(View.VISIBLE, records.findViewById(R.id.wcvCalendar).getVisibility());
        list().scrollListBy(5000);
        View pull = records.findViewById(R.id.refresh_view);
        host.await("the refresh closed", () -> texts(pull).startsWith("下拉刷新"));
        swipe(pull, 100, 200, 0, -180);
        // The extra rows are the rest of the history, ending with the oldest diaper change.
        host.await("more records", () -> list().getCount() == 13);
        assertTrue(row(12), row(12).startsWith("08:10|换尿不湿"));

        // the month calendar again (drag the week row down), the month before: its marked days
        swipe(records.findViewById(R.id.slSchedule), 100, 20, 0, 120);
        View monthView = ((MonthCalendarView) records.findViewById(R.id.mcvCalendar)).getCurrentMonthView();
        swipe(monthView, 50, 100, 200, 0);
        // day_list holds the marked days, and mHolidays is indexed by day of month.
        host.await("last month's marks", () -> TabContent02.cansend && TabContent02.day_list.size() == 2);
        assertEquals(Arrays.asList(10, 20), TabContent02.day_list);
        assertEquals(1, TabContent02.mHolidays[10]); // 36.6 °C: status 0
        assertEquals(3, TabContent02.mHolidays[20]); // 39.0 °C: high fever, status 2
        // Both the toast and the title bar name last month.
        assertEquals("切换到" + month(the20th), ShadowToast.getTextOfLatestToast());
        assertEquals(month(the20th), MainActivity.titleBar2.getText().toString());

        // choosing the 20th lists that day's records only
        tapInMonth(the20th);
        host.await("the 20th's records", () -> list().getCount() == 1);
        // The 20th has one record, the fever attachment at minute 490, shown as 08:10.
        assertTrue(row(0), row(0).startsWith("20|") && row(0).contains("|08:10|39.0℃|小红|发烧|"));

        // the title bar's control goes back to today, its month's marks and the newest records
        MainActivity.changeState.performClick();
        // Copied to a local so the lambda below can use it.
        int dd = today.get(Calendar.DAY_OF_MONTH);
        host.await("today again", () -> list().getCount() == 10 && TabContent02.cansend
                && TabContent02.day_list.equals(Arrays.asList(dd)));
        assertEquals(2, TabContent02.mHolidays[dd]); // 37.8 °C: fever, status 1
        assertEquals(month(today), MainActivity.titleBar2.getText().toString());
        // Today's rows begin with the two-digit day.
        assertTrue(row(0), row(0).startsWith(String.format("%02d", dd) + "|"));
    }

    @Test
    public void afterALogoutAndALoginTheNewRecordsTabLoadsItsRows() throws Exception {
        main.findViewById(R.id.main_tab_4).performClick();
        host.tab(main).findViewById(R.id.setting).performClick();
        host.awaitScreen(SettingPage.class).findViewById(R.id.logout_button).performClick();
        // Logging out through the settings screen leads to the login screen; a new MainActivity
        // comes back after login.
        MainActivity again = host.logIn(host.awaitScreen(LoginPage.class), "13800000000", "123456");
        again.findViewById(R.id.main_tab_2).performClick();
        records = (TabContent02) host.tab(again);
        host.await("the newest records", () -> list().getCount() == 10);
        // and marks this month's days on its month calendar, whatever the month
        View month = ((MonthCalendarView) records.findViewById(R.id.mcvCalendar)).getCurrentMonthView();
        // hintDays is read by reflection from the month view and must list only today's day.
        host.await("today's mark", () -> Arrays.asList(today.get(Calendar.DAY_OF_MONTH))
                .equals(ReflectionHelpers.getField(month, "hintDays")));
    }

    @Test
    public void temperatureRecordGetsOtherSymptomsAndAChild() throws Exception {
        tapRow(1);
        TempRecordChange edit = host.awaitScreen(TempRecordChange.class);
        assertEquals("37.8℃", ((TextView) edit.findViewById(R.id.title_bar_text)).getText().toString());
        // Checked because today's record has disease ['00'].
        CheckBox first = (CheckBox) edit.findViewById(R.id.type_01); // symptom "00"
        assertTrue(first.isChecked());
        first.performClick();
        edit.findViewById(R.id.type_03).performClick(); // symptom "02"
        host.await("the children", () -> edit.findViewById(R.id.child_02) != null);
        // child_02 stands for the second name in the children record.
        edit.findViewById(R.id.child_02).performClick();
        edit.findViewById(R.id.temp_disease_button).performClick();
        host.await("the changed row", () -> edit.isFinishing() && row(1).contains("37.8℃|小红|夜里咳嗽"));
        // The change is stored as an attachment under the record's own history id, minute 2 of
        // today.
        JSONObject saved = new JSONObject(stored(id(today, 2)).getString("attachment"));
        assertEquals("[\"02\"]", saved.getJSONArray("disease").toString());
        assertEquals("小红", saved.getString("baby_name"));
        // The newest childrenThermo01 record, child 01 being the second child, holds the edited
        // record's temperature.
        assertEquals("37.8℃", new JSONObject(stored("childrenThermo01").getString("childrenThermo01")).getString("temp"));
    }

    @Test
    public void addedRecordIsSavedAndListedForItsDayAndAnEmptyOneRefused() throws Exception {
        main.findViewById(R.id.main_tab_5).performClick();
        UserRecordUpload add = host.awaitScreen(UserRecordUpload.class);
        // Counted so the refused empty save can be shown to add no history record.
        int records = history().length();
        add.findViewById(R.id.finish_button).performClick();
        host.pump();
        assertEquals("请输入记录内容", ShadowToast.getTextOfLatestToast());
        assertEquals(records, history().length());

        add.findViewById(R.id.record_type_nursing).performClick();
        ((EditText) add.findViewById(R.id.nursing_edit)).setText("90");
        ((EditText) add.findViewById(R.id.text_edit)).setText("午睡后");
        host.await("the children", () -> add.findViewById(R.id.child_01) != null);
        // child_01 stands for the first name in the children record.
        add.findViewById(R.id.child_01).performClick();
        add.findViewById(R.id.finish_button).performClick();
        host.await("the new row", () -> add.isFinishing() && row(0).contains("喂奶|小明|午睡后|90ml|"));
        // The new record is appended last, so stored returns it as the newest daily.
        JSONObject daily = new JSONObject(stored("daily").getString("daily"));
        assertEquals("喂奶 90 小明", daily.getString("type") + " " + daily.getString("nursing") + " " + daily.getString("baby_name"));
        // The timestamp must be within 60 seconds of now.
        assertEquals(System.currentTimeMillis() / 1000, daily.getLong("timestamp"), 60);

        // today in the calendar lists it with today's other records
        tapInMonth(today);
        // Today lists its two seeded records plus the new one.
        host.await("today's records", () -> list().getCount() == 3);
        assertTrue(row(0), row(0).contains("喂奶|小明|午睡后|90ml|"));

        // a record type chosen before opening the screen comes checked
        UserRecordUpload drug = Robolectric.buildActivity(UserRecordUpload.class,
                new Intent().putExtra("type", "喂药")).setup().get();
        // The "type" extra picks which radio button starts checked.
        assertEquals(R.id.record_type_drug, ((RadioGroup) drug.findViewById(R.id.record_type_group)).getCheckedRadioButtonId());
    }

    @Test
    public void otherRecordKeepsItsOneDigitAmountsWhenChanged() throws Exception {
        tapRow(0);
        UserRecordChange edit = host.awaitScreen(UserRecordChange.class);
        // The record's nursing 5 and diapers 3 are single digits and must load unchanged.
        assertEquals("5", ((EditText) edit.findViewById(R.id.nursing_edit)).getText().toString());
        assertEquals("3", ((EditText) edit.findViewById(R.id.diapers_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.drug_edit)).setText("维生素D");
        edit.findViewById(R.id.finish_button).performClick();
        host.await("the changed row", () -> edit.isFinishing() && row(0).contains("喂奶|5ml|3次|维生素D|"));
        // Saved as an attachment under the feeding record's id, minute 3 of today.
        JSONObject saved = new JSONObject(stored(id(today, 3)).getString("attachment"));
        assertEquals("5 3 维生素D", saved.getString("nursing") + " " + saved.getString("diapers") + " " + saved.getString("drug"));
    }

    @Test
    public void childsTemperatureRecordsFromTheProfileTab() throws Exception {
        // a newer value that is no JSON object (a bare reading) lists as an empty row
        host.server.deviceUploads(DEVICE, new JSONObject().put("childrenThermo01", "36.5"));
        main.findViewById(R.id.main_tab_4).performClick();
        TabContent04 profile = (TabContent04) host.tab(main);
        host.await("the children", () -> profile.findViewById(R.id.child_02) != null);
        profile.findViewById(R.id.child_02).performClick();
        BabyTempRecord temps = host.awaitScreen(BabyTempRecord.class);
        // Two rows: the bare reading, listed empty, and the 36.9℃ record from the 10th.
        host.await("her temperatures", () -> temps.getListView().getCount() == 2);
        // Minute 610 on the 10th shows as 10:10 after the date in yyyy-MM-dd form.
        assertEquals("36.9℃|" + new SimpleDateFormat("yyyy-MM-dd").format(the10th.getTime()) + " 10:10|",
                texts(temps.getListAdapter().getView(1, null, temps.getListView())));
    }
}
