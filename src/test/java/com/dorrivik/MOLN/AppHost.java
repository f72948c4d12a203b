package com.dorrivik.MOLN;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsatix.cloud.framework.ITAMachine;
import com.elsatix.cloud.framework.network.ITACloudLocalService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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

    /** Starts the stand-ins with the initial state (JSON text, or null for none). */
    public AppHost(String state) throws Exception {
        dir = Files.createTempDirectory("moln").toFile();
        File file = new File(dir, "state.json");
        Files.write(file.toPath(), (state == null ? "{}" : state).getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start("--cloud-port", "0", "--https-port", "0", "--state", file.getPath());
        for (Map.Entry<String, String> setting : server.clientSettings().entrySet()) {
            System.setProperty(setting.getKey(), setting.getValue());
        }
        System.setProperty("moln.sms.dir", dir.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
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
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Thread.sleep(20);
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
        ITAMachine.stopMachine();
        service.destroy();
        for (String name : server.clientSettings().keySet()) {
            System.clearProperty(name);
        }
        server.close();
    }
}
