package com.dorrivik.MOLN;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example run, not a test: the host's part only. It starts the stand-ins with
 * stubs/standin-state.json, creates the launcher, lets the app run for moln.run.seconds (default 20)
 * and prints the text of each screen the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        String state = new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/standin-state.json")), "UTF-8");
        try (AppHost host = new AppHost(state)) {
            show(Robolectric.buildActivity(splash.class).setup().get());
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("moln.run.seconds", 20);
            while (System.currentTimeMillis() < end) {
                host.pump();
                Activity next = host.next();
                if (next != null) {
                    show(next);
                }
                if (next instanceof android.app.TabActivity) {
                    show(host.tab((android.app.TabActivity) next)); // its first tab, as the TabHost shows it
                }
            }
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppHost.text(screen));
    }
}
