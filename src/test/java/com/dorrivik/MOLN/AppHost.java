package com.dorrivik.MOLN;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrivik.DataUtil.userLogin;
import com.dorrivik.SQLiteUtil.SQLDAOImpl;
import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.network.ITACloudLocalService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * The host's part of a run under Robolectric: the stand-in servers with the settings that point the
 * app at them, the SDK's service (Robolectric starts and binds none by itself), and the screens the
 * app opens (Robolectric creates none by itself).
 */
public class AppHost implements Closeable {
    public final StandInServer server;
    public final File dir;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ITACloudLocalService> service;
    private final Map<String, Activity> tabs = new HashMap<>();
    /** When the app's clock was last moved on. */
    private long pumped = System.currentTimeMillis();

    /** Starts the stand-ins with the initial state (JSON text, or null for none) and options (e.g. "--hub", id). */
    public AppHost(String state, String... options) throws Exception {
        dir = Files.createTempDirectory("moln").toFile();
        File file = new File(dir, "state.json");
        Files.write(file.toPath(), (state == null ? "{}" : state).getBytes(StandardCharsets.UTF_8));
        List<String> args = new ArrayList<>(Arrays.asList("--cloud-port", "0", "--https-port", "0", "--state", file.getPath()));
        args.addAll(Arrays.asList(options));
        server = StandInServer.start(args.toArray(new String[0]));
        for (Map.Entry<String, String> setting : server.clientSettings().entrySet()) {
            System.setProperty(setting.getKey(), setting.getValue());
        }
        System.setProperty("moln.sms.dir", dir.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // FileProvider keeps, in a static, the files dir of the first test that used it; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        service = Robolectric.buildService(ITACloudLocalService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ITACloudLocalService.class), service.get().onBind(new Intent()));
    }

    /** Runs what is due on the main looper and hands the service the intents started for it. */
    public void pump() throws InterruptedException {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (ITACloudLocalService.class.getName().equals(started.getComponent().getClassName())) {
                service.withIntent(started).startCommand(0, 1);
            }
        }
        Thread.sleep(20);
        // the app's clock moves as the real one does: faster, the SDK's time-outs (10 s for a cloud reply)
        // would run out before replies that arrive in time on a device
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - pumped));
        pumped = now;
    }

    /** Pumps until done, for at most 20 s. */
    public void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            pump();
        }
    }

    /** Creates the next screen the app started, as the system would, or null when none was. */
    public Activity next() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Pumps until the app starts a screen of that class, and creates it. */
    public <T extends Activity> T awaitScreen(Class<T> screen) throws Exception {
        final Activity[] opened = {null};
        await(screen.getSimpleName(), () -> {
            Activity next = next();
            if (next != null && !screen.isInstance(next)) {
                next.finish();
            }
            opened[0] = next;
            return screen.isInstance(next);
        });
        return screen.cast(opened[0]);
    }

    /** Saves the login, as LoginPage does, starts the launcher and creates the MainActivity it opens. */
    public MainActivity openMain(String phone, String password) throws Exception {
        userLogin login = new userLogin();
        login.setUserName(phone);
        login.setUserPassword(password);
        login.setIsLogined(1);
        new SQLDAOImpl(app).save(login);
        Robolectric.buildActivity(splash.class).setup();
        return awaitScreen(MainActivity.class);
    }

    /** Logs in on the login screen as a person does, and creates the MainActivity it opens. */
    public MainActivity logIn(LoginPage login, String phone, String password) throws Exception {
        ((EditText) login.findViewById(R.id.Telephone_num)).setText(phone);
        ((EditText) login.findViewById(R.id.yourPassword)).setText(password);
        login.findViewById(R.id.loginSubmit).performClick();
        return awaitScreen(MainActivity.class);
    }

    /**
     * The screen of the tab host's current tab, created on first use as the host's LocalActivityManager
     * would (under Robolectric a TabHost only records its tabs and starts none).
     */
    public Activity tab(TabActivity host) throws Exception {
        TabHost.TabSpec spec = shadowOf(host.getTabHost()).getCurrentTabSpec();
        String key = System.identityHashCode(host) + "/" + spec.getTag();
        if (!tabs.containsKey(key)) {
            Intent intent = shadowOf(spec).getContentAsIntent();
            tabs.put(key, Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get());
        }
        return tabs.get(key);
    }

    /** The texts a person sees on the screen, in order. */
    public static String text(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Override
    public void close() throws IOException {
        // the app's periodic tasks outlive a test's screens, which the host does not destroy
        for (java.util.TimerTask task : new java.util.TimerTask[]{TabContent01.task, MainActivity.reloginTask}) {
            if (task != null) {
                task.cancel();
            }
        }
        ITAMachine.stopMachine();
        for (String name : server.clientSettings().keySet()) {
            System.clearProperty(name);
        }
        server.close();
        // the replies already queued are handled before the service is gone, as on a device
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
    }
}
