/*
 * Keeps another service running. onStartCommand stores a package name from the start intent in a
 * static field. When the system asks this service to trim memory, it checks whether the process
 * named by that package name plus ":remote" is running, and starts ITACloudLocalService if it is
 * not. startDaemon runs the same check on a one-second timer.
 */
package com.elsatix.cloud.framework.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.elsatix.cloud.framework.util.ITAUtilities;

import java.util.Timer;
import java.util.TimerTask;

public class ITACloudLocalProtectService extends Service {

    private static Thread mThread;
    /**
     * Read by the trim and timer checks. It stays null until onStartCommand has run, and it is
     * shared by every instance because it is static.
     */
    private static String packagename;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means this service can only be started, not bound.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        packagename = intent.getStringExtra("packagename");
        // START_REDELIVER_INTENT makes the system restart a killed service with the same intent,
        // so the package name is set again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTrimMemory(int level) {
        Toast.makeText(getBaseContext(), "Service1 onTrimMemory..." + level, Toast.LENGTH_SHORT).show();
        // restart service 1 if its remote process is no longer running
        if (!ITAUtilities.isProcessRunning(this, packagename + ":remote")) {
            System.out.println("检测到服务1不存在....." + packagename);
            Intent i = new Intent(getBaseContext(), ITACloudLocalService.class);
            getBaseContext().startService(i);
        }
    }

    /**
     * Starts a new daemon thread only when none exists or the old one has ended. The Timer
     * schedules the process check on its own thread, starting at once.
     */
    private void startDaemon() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (!ITAUtilities.isProcessRunning(ITACloudLocalProtectService.this, packagename + ":remote")) {
                                System.out.println("检测到服务1不存在....." + packagename);
                                Intent i = new Intent(getBaseContext(), ITACloudLocalService.class);
                                getBaseContext().startService(i);
                            }
                        }
                    };
                    timer.schedule(task, 0, 1000);// start at once, then run every second
                }
            });
            mThread.start();
        }
    }
}
