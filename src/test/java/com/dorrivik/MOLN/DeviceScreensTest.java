/*
 * Drives the device screens end to end through AppHost. state builds the account JSON the host
 * starts from, and devicePage logs in and opens the device page. Each test clicks through to a
 * setting screen and waits on what that screen shows, or on the server state that light and
 * userDevices read back. Before each test the static MainActivity.deviceId and the shadow Wi-Fi
 * connection are reset, and host is closed after it. The fever test uses row, assertRow, spinner
 * and pull to read list rows and the refresh layout's head and foot texts, and to drag the layout
 * like a finger.
 */
package com.dorrivik.MOLN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The device screens: status, hub light, binding, nano and thermo settings, fever statistics (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    private static final String PHONE = "13800000000";
    private static final String HUB = "0076000000000006";
    private static final long MINUTE = 60000L;
    /** The newest of the eleven measuring sessions, one a day, each with a fever from +10 to +20 minutes. */
    private final long session0 = (System.currentTimeMillis() / MINUTE - 24 * 60) * MINUTE;
    /**
     * Shared formatter for the times assertRow expects; it uses the default locale and time zone.
     */
    private final SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
    private AppHost host;
    private MainActivity main;

    /** An account with the hub (bound or not): its status, light state (on, yellow) and thermometer readings. */
    private String state(boolean bound, boolean online) throws Exception {
        JSONArray history = new JSONArray().put(new JSONObject().put("history_id", "1").put("hub_lightState", "1 2"));
        // Eleven days, day 0 the newest. Each day holds four readings 10 minutes apart (36.8,
        // 37.8, 38.6 and 37.0 ℃), so its session runs from +0 to +30 minutes with lowest 36.8 and
        // highest 38.6, as assertRow expects.
        for (int day = 0; day < 11; day++) {
            int[] temps = {368, 378, 386, 370};
            for (int i = 0; i < temps.length; i++) {
                // Example: day 2, i 3 gives session0 minus 2880 minutes plus 30 minutes. The same
                // millisecond value is the history_id, and divided by 1000 it is the reading's
                // timestamp in seconds.
                long at = session0 - day * 24 * 60 * MINUTE + i * 10 * MINUTE;
                history.put(new JSONObject().put("history_id", String.valueOf(at))
                        .put("thermo_temp_00", new JSONObject().put("timestamp", at / 1000).put("temp", temps[i])));
            }
        }
        // nano_connect 0 and thermo_connect 1 give the none_connect and already_connect icons the
        // tests check, and the batteries show as 80% and 60%. wifi_ssid Home differs from the
        // phone's Home-5G, so a page showing Home shows the hub's value.
        JSONObject devinfo = new JSONObject("{'nano_connect':0,'nano_batt':80,'thermo_connect':1,'thermo_batt':60,'wifi_ssid':'Home'}");
        return new JSONObject().put("users", new JSONArray().put(new JSONObject().put("user_name", PHONE)
                .put("password", "123456").put("devices", new JSONArray(bound ? "['" + HUB + "']" : "[]"))))
                .put("devices", new JSONArray().put(new JSONObject().put("device_id", HUB).put("device_mac", "AC:CF:23:00:00:06")
                        .put("device_key", "k6").put("device_brand", "MOLN").put("device_online", online ? "1" : "0")
                        .put("properties", new JSONObject().put("hub_devinfo", devinfo).put("hub_lightState", "1 2"))
                        .put("history", history))).toString();
    }

    /**
     * deviceId is a static field, so without this reset a hub id left by an earlier test could
     * satisfy the waits on it at once. The phone's Wi-Fi is named Home-5G because binding sends
     * that name to the hub.
     */
    @Before
    public void freshProcess() {
        MainActivity.deviceId = "None_Device";
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home-5G");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    /** Starts the app logged in with the hub (bound) and opens the device page from the main screen. */
    private TabContent04_beifen devicePage(boolean online, String... hub) throws Exception {
        host = new AppHost(state(true, online), hub);
        main = host.openMain(PHONE, "123456");
        host.await("the hub as current device", () -> HUB.equals(MainActivity.deviceId));
        main.findViewById(R.id.deviceSetting).performClick();
        return host.awaitScreen(TabContent04_beifen.class);
    }

    @Test
    public void devicePageShowsTheHubsInfoAndOpensTheSettings() throws Exception {
        TabContent04_beifen page = devicePage(true);
        // Waits for the hub's Wi-Fi name as the sign that the device info has arrived, before the
        // batteries and icons are read.
        host.await("Wi-Fi name", () -> "Home".equals(text(page, R.id.hub_wifi_name_text)));
        assertEquals("80% 60%", text(page, R.id.nano_battery_text) + " " + text(page, R.id.thermo_battery_text));
        assertIcons(page, R.drawable.already_connect, R.id.hub_connect_state, R.id.thermo_connect_state);
        assertIcons(page, R.drawable.none_connect, R.id.nano_connect_state);
        // Each row is clicked on the same page object in turn, and each click waits for its own
        // setting screen.
        page.findViewById(R.id.hub_bg).performClick();
        host.awaitScreen(HubSetting.class);
        page.findViewById(R.id.nano_bg).performClick();
        host.awaitScreen(NanoSetting.class);
        page.findViewById(R.id.thermo_bg).performClick();
        host.awaitScreen(ThermoSetting.class);
    }

    @Test
    public void thermoSettingsShowTheThermometersConnectionAndBattery() throws Exception {
        devicePage(true).findViewById(R.id.thermo_bg).performClick();
        ThermoSetting thermo = host.awaitScreen(ThermoSetting.class);
        // The screen's text begins with its title.
        assertTrue(AppHost.text(thermo).startsWith("体温计设置"));
        host.await("thermo battery", () -> "60%".equals(text(thermo, R.id.thermo_battery_text)));
        assertIcons(thermo, R.drawable.already_connect, R.id.thermo_connect_state);
    }

    @Test
    public void anOfflineHubShowsItsLastInfoAsNotConnected() throws Exception {
        TabContent04_beifen page = devicePage(false);
        host.await("Wi-Fi name", () -> "Home".equals(text(page, R.id.hub_wifi_name_text)));
        // The hub icon follows device_online. The thermometer keeps already_connect from the last
        // hub_devinfo, where thermo_connect is 1.
        assertIcons(page, R.drawable.none_connect, R.id.hub_connect_state, R.id.nano_connect_state);
        assertIcons(page, R.drawable.already_connect, R.id.thermo_connect_state);
        // An offline hub also raises an error toast.
        assertEquals("错误信息：设备已离线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hubLightTurnsOffAndOnAndChangesColourAsTheHubReportsIt() throws Exception {
        TabContent04_beifen page = devicePage(true);
        page.findViewById(R.id.hub_bg).performClick();
        HubSetting hub = host.awaitScreen(HubSetting.class);
        // Yellow matches the colour field 2 in the state's hub_lightState.
        host.await("yellow", () -> "温馨黄".equals(text(hub, R.id.color_text)));
        // Each press flips the first field of the server's hub_lightState, 1 to 0 and back again,
        // and leaves the colour field at 2.
        hub.findViewById(R.id.light_button).performClick();
        awaitToast("灯已关闭");
        assertEquals("0 2", light());
        hub.findViewById(R.id.light_button).performClick();
        awaitToast("灯已打开");
        assertEquals("1 2", light());

        hub.findViewById(R.id.change_light_color).performClick();
        ChangeLightColor colours = host.awaitScreen(ChangeLightColor.class);
        assertEquals(View.VISIBLE, colours.findViewById(R.id.yellow_selected).getVisibility());
        // Choosing blue moves the tick from yellow to blue, shows blue on the hub page that is
        // still open, and writes 3 into the colour field.
        colours.findViewById(R.id.blue_bg).performClick();
        host.await("blue ticked", () -> colours.findViewById(R.id.blue_selected).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, colours.findViewById(R.id.yellow_selected).getVisibility());
        host.await("blue on the hub page", () -> "天空蓝".equals(text(hub, R.id.color_text)));
        assertEquals("1 3", light());

        // with the saved colour gone, a new hub page shows the one the hub reported
        hub.getSharedPreferences("hub_light_color", 0).edit().clear().commit();
        page.findViewById(R.id.hub_bg).performClick();
        HubSetting again = host.awaitScreen(HubSetting.class);
        host.await("blue from the cloud", () -> "天空蓝".equals(text(again, R.id.color_text)));
    }

    @Test
    public void unbindingOpensBindingWithBackAndTheHubBindsAgain() throws Exception {
        // --hub with HUB gives a hub that answers the binding search, which the rebind at the end
        // needs.
        devicePage(true, "--hub", HUB).findViewById(R.id.hub_bg).performClick();
        HubSetting hub = host.awaitScreen(HubSetting.class);
        hub.findViewById(R.id.reset_wifi_psw).performClick();
        // Item 1 is the dialog entry that unbinds: afterwards deviceId is back to None_Device and
        // the user's devices list is empty.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        BindDevicePage bind = host.awaitScreen(BindDevicePage.class);
        assertEquals("back", bind.getIntent().getStringExtra("return_style"));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.back_button).getVisibility());
        assertEquals("None_Device", MainActivity.deviceId);
        assertEquals("[]", userDevices());

        submit(bind, "wifi-pass");
        // Binding counts as done when deviceId is HUB and the binding screen is finishing; the
        // user's devices list then holds HUB again.
        host.await("the hub bound again", () -> HUB.equals(MainActivity.deviceId) && bind.isFinishing());
        assertEquals("[\"" + HUB + "\"]", userDevices());
    }

    @Test
    public void bindingSendsTheWifiToTheHubAndUsesTheHubItFinds() throws Exception {
        // The account is unbound, so login lands on BindDevicePage; --hub makes the hub answer the
        // search.
        host = new AppHost(state(false, true), "--hub", HUB);
        host.openMain(PHONE, "123456");
        BindDevicePage bind = host.awaitScreen(BindDevicePage.class);
        submit(bind, "wifi-pass");
        host.await("the hub bound", () -> HUB.equals(MainActivity.deviceId) && bind.isFinishing());
        // The hub receives the phone's own SSID, Home-5G, not the Home it reports, together with
        // the typed password.
        assertEquals("Home-5G wifi-pass", host.server.hub().network().getString("ssid") + " "
                + host.server.hub().network().getString("password"));
        assertEquals("[\"" + HUB + "\"]", userDevices());
        assertEquals("绑定设备成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoHubAnsweringTheSearchTimesOut() throws Exception {
        // There is no --hub here, so nothing answers the search.
        host = new AppHost(state(false, true));
        host.openMain(PHONE, "123456");
        BindDevicePage bind = host.awaitScreen(BindDevicePage.class);
        submit(bind, "wifi-pass");
        // Captured right after submit so it can be checked as closed once the time-out has passed.
        Dialog searching = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // to the search's time-out, 30 s from the start
        awaitToast("搜索不到设备，错误信息：连接超时");
        assertFalse(searching.isShowing());
        assertEquals("None_Device", MainActivity.deviceId);
    }

    @Test
    public void feverStatisticsListTheEpisodesRefreshAndLoadMore() throws Exception {
        devicePage(true).findViewById(R.id.nano_bg).performClick();
        NanoSetting nano = host.awaitScreen(NanoSetting.class);
        host.await("nano battery", () -> "80%".equals(text(nano, R.id.nano_battery_text)));
        assertIcons(nano, R.drawable.none_connect, R.id.nano_connect_state);
        nano.findViewById(R.id.fever_history).performClick();
        NanoTimeList fever = host.awaitScreen(NanoTimeList.class);
        PullToRefreshLayout layout = fever.findViewById(R.id.refresh_view);
        ListView list = fever.findViewById(R.id.myList1);
        // The first page holds 10 of the 11 sessions, newest first, and the head shows its success
        // text.
        host.await("first page", () -> "刷新成功".equals(spinner(layout, 0)) && list.getCount() == 10);
        assertRow(list, 0, 0);
        assertRow(list, 9, 9);

        // the thermometer sends a reading of 39.0 °C: pulling down shows it as the newest session
        host.server.deviceUploads(HUB, new JSONObject().put("thermo_temp_00",
                new JSONObject().put("timestamp", System.currentTimeMillis() / 1000).put("temp", 390)));
        // Each pull below first waits for the head or foot to return to its idle text.
        host.await("spinner closed", () -> "下拉刷新".equals(spinner(layout, 0)));
        pull(layout, 300);
        assertEquals("正在刷新...", spinner(layout, 0));
        host.await("refreshed", () -> "刷新成功".equals(spinner(layout, 0)));
        // The uploaded reading forms a session of its own, with 39.0 as both lowest and highest;
        // the former row 0 moves to row 1.
        assertTrue(row(list, 0), row(list, 0).contains("最低体温 | 39.0 | 最高体温 | 39.0 | 发烧时间"));
        assertRow(list, 1, 0);
        host.await("spinner closed", () -> "下拉刷新".equals(spinner(layout, 0)));

        // Scrolls to the last row and runs the looper so the list is at its end before it is
        // dragged up.
        list.setSelection(9);
        host.pump();
        pull(layout, -300);
        assertEquals("正在加载...", spinner(layout, 2));
        // 12 is every entry: the uploaded reading plus the 11 sessions, with row 11 being day 10.
        host.await("two more", () -> "加载成功".equals(spinner(layout, 2)) && list.getCount() == 12);
        assertRow(list, 11, 10);
        host.await("spinner closed", () -> "上拉加载更多".equals(spinner(layout, 2)));
        list.setSelection(11);
        host.pump();
        // With all 12 rows shown, another load finds nothing, ends as failed and shows a toast.
        pull(layout, -300);
        host.await("no more", () -> "加载失败".equals(spinner(layout, 2)));
        awaitToast("没有更多数据");

        // the statistics server out of reach: loading more and refreshing end as failed
        System.setProperty("moln.fever.server", "https://127.0.0.1:1");
        host.await("spinner closed", () -> "上拉加载更多".equals(spinner(layout, 2)));
        pull(layout, -300);
        host.await("load failed", () -> "加载失败".equals(spinner(layout, 2)));
        host.await("spinner closed", () -> "上拉加载更多".equals(spinner(layout, 2)));
        // Back to the top, so that pulling down refreshes instead of loading more.
        list.setSelection(0);
        host.pump();
        pull(layout, 300);
        host.await("refresh failed", () -> "刷新失败".equals(spinner(layout, 0)));
    }

    @Test
    public void withoutDeviceTheScreensShowDefaultsAndTheFeverListEndsItsRefresh() throws Exception {
        host = new AppHost(state(false, true));
        main = host.openMain(PHONE, "123456");
        // Login opens binding first; the device page is then opened from the shell behind it.
        host.awaitScreen(BindDevicePage.class);
        main.findViewById(R.id.deviceSetting).performClick();
        TabContent04_beifen page = host.awaitScreen(TabContent04_beifen.class);
        // With no device, the batteries show 0% and every icon is none_connect.
        host.await("defaults", () -> "0%".equals(text(page, R.id.nano_battery_text)));
        assertIcons(page, R.drawable.none_connect, R.id.hub_connect_state, R.id.nano_connect_state, R.id.thermo_connect_state);
        page.findViewById(R.id.nano_bg).performClick();
        host.awaitScreen(NanoSetting.class).findViewById(R.id.fever_history).performClick();
        PullToRefreshLayout layout = host.awaitScreen(NanoTimeList.class).findViewById(R.id.refresh_view);
        // The fever list has no device to fetch for and still ends its refresh, as failed.
        host.await("refresh ended", () -> "刷新失败".equals(spinner(layout, 0)));
    }

    /** Types the Wi-Fi password and taps bind. */
    private void submit(BindDevicePage bind, String password) throws Exception {
        ((EditText) bind.findViewById(R.id.yourPassword)).setText(password);
        bind.findViewById(R.id.bindingSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the SDK searches 10 s after provisioning starts
    }

    /**
     * Reads hub_lightState of the first device from the server's state, for example 1 2 or 0 2.
     */
    private String light() throws Exception {
        return host.server.state().getJSONArray("devices").getJSONObject(0).getJSONObject("properties").getString("hub_lightState");
    }

    /**
     * The first user's device ids as JSON text: [] when unbound, or a one-element array holding
     * HUB.
     */
    private String userDevices() throws Exception {
        return host.server.state().getJSONArray("users").getJSONObject(0).getJSONArray("devices").toString();
    }

    /**
     * Waits until the latest toast has exactly this text; the text also serves as the wait's
     * label.
     */
    private void awaitToast(String text) throws Exception {
        host.await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each listed ImageView must show a drawable created from the given resource id.
     */
    private static void assertIcons(Activity screen, int drawable, int... ids) {
        for (int id : ids) {
            assertEquals(drawable, shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
    }

    /** Row i shows the session of that many days before the newest: day, start - end, lowest, highest, fever start - end, id. */
    private void assertRow(ListView list, int i, int days) {
        // Example: days 1 starts 1440 minutes before session0. The row then expects that date,
        // start to start+30 min, 36.8 and 38.6, fever from start+10 to start+20, and start itself
        // as the row's id.
        long start = session0 - days * 24 * 60 * MINUTE;
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(start) + " | " + hhmm.format(start) + " | - | "
                + hhmm.format(start + 30 * MINUTE) + " | 最低体温 | 36.8 | 最高体温 | 38.6 | 发烧时间 | "
                + hhmm.format(start + 10 * MINUTE) + " | - | " + hhmm.format(start + 20 * MINUTE) + " | " + start + " | ", row(list, i));
    }

    /**
     * Asks the adapter for a new view of row i rather than taking the list's child, so rows
     * scrolled out of sight can be read as well; the result ends with a trailing separator.
     */
    private static String row(ListView list, int i) {
        StringBuilder shown = new StringBuilder();
        collect(list.getAdapter().getView(i, null, list), shown);
        return shown.toString();
    }

    /**
     * Depth-first: a visible TextView with text adds that text and " | ", then a ViewGroup's
     * children are walked in order. For a view that is not a group the loop runs zero times.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The state text of the head (0) or foot (2). */
    private static String spinner(PullToRefreshLayout layout, int child) {
        return ((TextView) ((ViewGroup) layout.getChildAt(child)).getChildAt(0)).getText().toString();
    }

    /** A finger pulling the layout down (dy > 0) or up. */
    private void pull(View layout, int dy) throws Exception {
        // A pull down starts at y 50 and moves to 350; a pull up starts at 400 and moves to 100.
        // Ten moves 10 ms apart each cover a tenth of dy (30 px for 300), then the finger lifts at
        // 120 ms, all on the one down time t.
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 50 : 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }
}
