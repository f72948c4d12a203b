/*
 * Logs an account of STATE into MainActivity through AppHost and checks what the shell starts
 * with, how its tabs switch and which screens it opens. It also covers the discover tab, the words
 * drawn on buttons, logout and the back key. STATE and its constants are package-visible, and
 * HomeDashboardTest starts from them too. Several tests read the shell's statics (deviceId,
 * userNameStr, TabContent01.task and timer, TabContent02.current_month), and the logout test reads
 * reloginTimer by reflection.
 */
package com.dorrivik.MOLN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrivik.HttpsUtil.ServerAddress;
import com.dorrivik.imageUtil.uploadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** The main shell (MainActivity): its start, its tabs and the screens it opens; the discover tab; logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the downloaded avatar the profile tab shows
public class MainShellTest {
    static final String PHONE = "13800000000";
    static final String HUB = "0076000000000006";
    /** An account with two hubs (the first has home-screen readings) and one without devices. */
    static final String STATE = ("{'users':[{'user_name':'13800000000','password':'123456','info':{'user_nickname':'Mia'},"
            + "'devices':['0076000000000006','0076000000000007']},{'user_name':'13900000000','password':'123456'}],"
            + "'devices':[{'device_id':'0076000000000006','device_online':'1','properties':{'hub_devinfo':"
            + "{'nano_connect':1,'nano_batt':80,'thermo_connect':1,'thermo_batt':60,'wifi_ssid':'Home'}},'history':["
            + "{'history_id':'1700091200000','time':1700091200,'nano_temp_00':'366','sport_num_00':'420','hub_environment':'228 52'},"
            + "{'history_id':'1700091800000','time':1700091800,'nano_temp_00':'371','sport_num_00':'2350','hub_environment':'235 55'}]},"
            + "{'device_id':'0076000000000007','device_online':'1'}]}").replace('\'', '"');

    private final Context app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void startTakesTheFirstDeviceAvatarAndNicknameAndTheTabsSwitch() throws Exception {
        host = new AppHost(STATE);
        // An 8×8 PNG is uploaded as the head icon before login, so the copy downloaded at start
        // can be compared byte for byte.
        File avatar = new File(host.dir, "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new uploadFile("head_icon", PHONE, avatar.getPath(), ServerAddress.image() + "/upload/",
                new Handler(Looper.getMainLooper())).run();
        MainActivity main = host.openMain(PHONE, "123456");
        File downloaded = new File(app.getFilesDir(), "_head_icon.png");
        // Start picks the first of the user's two hubs and the nickname from the user's info.
        host.await("device, nickname and avatar", () -> HUB.equals(MainActivity.deviceId)
                && "Mia".equals(MainActivity.userNameStr) && downloaded.exists());
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), Files.readAllBytes(downloaded.toPath()));

        // each tab: its icon selected, the others normal, its title, title bar colour and screen
        int[] ids = {R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4, R.id.main_tab_1};
        int[] tabNumbers = {2, 3, 4, 1};
        // Tab 2's title is the month number when TabContent02.current_month is set, otherwise the
        // fallback text; it shows in title_bar_text2.
        String[] titles = {TabContent02.current_month != 0 ? TabContent02.current_month + "月" : "记录", "发现", "设备", "首页"};
        // null marks the tab whose colour bar is hidden, tab 4.
        String[] barColours = {"#7ED2DC", "#FFFFFF", null, "#FFFFFF"};
        Class<?>[] screens = {TabContent02.class, TabContent03.class, TabContent04.class, TabContent01.class};
        int[][] icons = {{R.drawable.tab1_normal, R.drawable.tab1_selected}, {R.drawable.tab2_normal, R.drawable.tab2_selected},
                {R.drawable.tab3_normal, R.drawable.tab3_selected}, {R.drawable.tab4_normal, R.drawable.tab4_selected}};
        int[] iconIds = {R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_3, R.id.main_tab_4};
        for (int t = 0; t < ids.length; t++) {
            main.findViewById(ids[t]).performClick();
            for (int i = 0; i < 4; i++) {
                ImageView icon = main.findViewById(iconIds[i]);
                // Icon i belongs to tab i+1 and must show its selected drawable only when that tab
                // is the one just clicked.
                assertEquals(icons[i][i + 1 == tabNumbers[t] ? 1 : 0], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            TextView title = main.findViewById(tabNumbers[t] == 2 ? R.id.title_bar_text2 : R.id.title_bar_text);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(titles[t], title.getText().toString());
            View bar = main.findViewById(R.id.title_bar_text_bg);
            assertEquals(barColours[t] == null ? View.GONE : View.VISIBLE, bar.getVisibility());
            if (barColours[t] != null) {
                assertEquals(Color.parseColor(barColours[t]), ((ColorDrawable) bar.getBackground()).getColor());
            }
            assertEquals(tabNumbers[t] == 1 ? View.VISIBLE : View.GONE, main.findViewById(R.id.deviceSetting).getVisibility());
            // getCurrentTab is zero-based, so it is one less than the tab number.
            assertEquals(tabNumbers[t] - 1, main.getTabHost().getCurrentTab());
            assertTrue(screens[t].isInstance(host.tab(main)));
        }

        // The shell's device and add-record buttons each open their own screen.
        main.findViewById(R.id.deviceSetting).performClick();
        host.awaitScreen(TabContent04_beifen.class);
        main.findViewById(R.id.main_tab_5).performClick();
        host.awaitScreen(UserRecordUpload.class);

        // the background re-login (after 2 s, then every 10 s) logs the SDK in again
        app.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing LoginInfo drops islogin; the wait ends when the re-login sets it again.
        host.await("re-login", () -> app.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).getBoolean("islogin", false));
    }

    @Test
    public void discoverListsTheArticlesAndOpensOne() throws Exception {
        host = new AppHost(STATE);
        MainActivity main = host.openMain(PHONE, "123456");
        main.findViewById(R.id.main_tab_3).performClick();
        Activity discover = host.tab(main);
        // The article titles come from the string array, and the tab's text must show all three in
        // order.
        String[] titles = app.getResources().getStringArray(R.array.discover_titles);
        assertEquals(3, titles.length);
        assertTrue(AppHost.text(discover).contains(titles[0] + " | " + titles[1] + " | " + titles[2]));
        ListView list = discover.findViewById(R.id.article_list);
        // Clicking row 1 opens WebContent with the second article's asset page, passed as the murl
        // extra and loaded into the web view.
        list.performItemClick(list.getChildAt(1), 1, 1);
        WebContent article = host.awaitScreen(WebContent.class);
        assertEquals("file:///android_asset/discover/fever_care.html", article.getIntent().getStringExtra("murl"));
        assertEquals("file:///android_asset/discover/fever_care.html",
                shadowOf((WebView) article.findViewById(R.id.id_webview)).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // its canvas keeps the words drawn on it
    public void imageButtonsWriteTheirWordOnTheirPlaceholder() throws Exception {
        host = new AppHost(STATE);
        // word reads the first text the button draws on a fresh canvas.
        assertEquals("设备", word(host.openMain(PHONE, "123456").findViewById(R.id.deviceSetting)));
        assertEquals("显示密码", word(Robolectric.buildActivity(LoginPage.class).setup().get().findViewById(R.id.password_show)));
        UserRecordUpload add = Robolectric.buildActivity(UserRecordUpload.class).setup().get();
        assertEquals("返回", word(add.findViewById(R.id.back_button)));
        ImageView photo = add.findViewById(R.id.record_image);
        assertEquals("添加图片", word(photo));
        photo.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Once a real bitmap is set, nothing is drawn as text, so word returns the empty string.
        assertEquals("a chosen photo has no word on it", "", word(photo));
    }

    /**
     * The canvas is the button's own size, so the button must already be laid out with non-zero
     * width and height for createBitmap. With LEGACY graphics the canvas shadow keeps the drawn
     * text events.
     */
    private static String word(View button) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888));
        button.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        return drawn.getTextHistoryCount() == 0 ? "" : drawn.getDrawnTextEvent(0).text;
    }

    @Test
    public void logoutStopsTheHomeTabsPeriodicQuery() throws Exception {
        host = new AppHost(STATE);
        MainActivity main = host.openMain(PHONE, "123456");
        Activity home = host.tab(main);
        main.findViewById(R.id.main_tab_4).performClick();
        host.tab(main).findViewById(R.id.setting).performClick();
        host.awaitScreen(SettingPage.class).findViewById(R.id.logout_button).performClick();
        host.awaitScreen(LoginPage.class);
        // Logout opens LoginPage and finishes the shell.
        assertTrue(main.isFinishing());
        // TimerTask.cancel returns false when it stops no further run, which here means logout had
        // already cancelled the query.
        assertFalse("the task was cancelled", TabContent01.task.cancel());
        // the system then destroys the finished shell and its home tab: their timers (query, re-login) end
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so each timer must
        // throw here; a timer that accepts the task fails the test.
        for (Timer timer : new Timer[]{TabContent01.timer, ReflectionHelpers.getField(main, "reloginTimer")}) {
            try {
                timer.schedule(new TimerTask() { public void run() { } }, 60000);
                throw new AssertionError("the timer still runs");
            } catch (IllegalStateException cancelled) {
            }
        }
    }

    @Test
    public void backKeyOpensTheHomeScreenAndKeepsTheShellAndItsTabs() throws Exception {
        host = new AppHost(STATE);
        MainActivity main = host.openMain(PHONE, "123456");
        // 0 stands for the shell itself, checked after the three tabs.
        for (int tab : new int[]{R.id.main_tab_1, R.id.main_tab_2, R.id.main_tab_4, 0}) {
            if (tab != 0) {
                main.findViewById(tab).performClick();
            }
            Activity screen = tab == 0 ? main : host.tab(main);
            // The back key's down and up must start an intent with the home category and leave the
            // screen unfinished.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
