/*
 * Drives ITAMachine end to end under Robolectric against a StandInServer started fresh for each
 * test. Setup seeds a state file with one device, starts the server on free ports, and exports its
 * client settings plus an SMS directory as system properties; teardown clears the same keys. The
 * main test hands the real ITACloudLocalService's binder to bindService, waits for authorisation,
 * then registers by SMS, logs in, binds the seeded device and lists bound devices. Each step waits
 * for its callback while pumping the main looper. A second test drives
 * ITACloudLocalServiceCallback directly to see which callbacks outlive one result.
 */
package com.elsatix.cloud.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elsatix.cloud.framework.callback.ITABindDeviceResultCallback;
import com.elsatix.cloud.framework.callback.ITAGetVerificationCoadResultCallBack;
import com.elsatix.cloud.framework.callback.ITALoginResultCallback;
import com.elsatix.cloud.framework.callback.ITAQueryBoundDeviceListResultCallback;
import com.elsatix.cloud.framework.callback.ITARegisterResultCallback;
import com.elsatix.cloud.framework.callback.ITAUdpSearchResultCallback;
import com.elsatix.cloud.framework.network.ITACloudLocalService;
import com.elsatix.cloud.framework.obj.ITADeviceInfo;
import com.elsatix.cloud.framework.obj.ITAResult;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.smssdk.SMSSDK;
import standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** ITAMachine and the real bound service against the stand-in cloud (stubs/java/standin). */
@RunWith(RobolectricTestRunner.class)
public class ITAMachineStandInTest {
    /**
     * Serves as the user name at registration, which must come back unchanged, and as the key
     * SMSSDK.lastCode looks the code up by.
     */
    private static final String PHONE = "13800000000";
    /**
     * Must equal the device_id seeded into state.json, because both the bind and the list
     * assertions check it.
     */
    private static final String DEVICE = "0076000000000006";

    private StandInServer server;

    @Before
    public void startStandIn() throws Exception {
        // One temp directory per test holds the state file and is also the directory named by
        // moln.sms.dir.
        File dir = Files.createTempDirectory("standin").toFile();
        File state = new File(dir, "state.json");
        // The single seeded device: its device_mac is what the bind result must carry, and
        // device_online "1" is what the list must report as online.
        Files.write(state.toPath(), ("{\"devices\":[{\"device_id\":\"" + DEVICE + "\",\"device_mac\":\"AC:CF:23:00:00:06\","
                + "\"device_key\":\"k6\",\"device_brand\":\"MOLN\",\"device_online\":\"1\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Port "0" lets the server pick free ports, so clientSettings is how the client learns
        // them; the settings must be exported as properties before the machine starts.
        server = StandInServer.start("--cloud-port", "0", "--https-port", "0", "--state", state.getPath());
        for (Map.Entry<String, String> setting : server.clientSettings().entrySet()) {
            System.setProperty(setting.getKey(), setting.getValue());
        }
        System.setProperty("moln.sms.dir", dir.getPath());
    }

    @After
    public void stopStandIn() throws Exception {
        // Stops the machine before the server it talks to is closed.
        ITAMachine.stopMachine();
        for (String name : server.clientSettings().keySet()) {
            System.clearProperty(name);
        }
        System.clearProperty("moln.sms.dir");
        server.close();
    }

    @Test
    public void registersBySmsLogsInBindsAndListsBoundDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ITAMachine starts with READ_PHONE_STATE already granted to the application.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric neither starts nor binds services itself: the real service is created here,
        // its binder handed to bindService, and the START intent delivered after ITAMachine sent it.
        Intent start = new Intent(app, ITACloudLocalService.class)
                .setAction("com.elsatix.cloud.network.action.START")
                .putExtra("authority", "moln-app").putExtra("packagename", app.getPackageName())
                .putExtra("start_mode", false);
        // The service is created but not started; the binder from onBind(start) is registered so
        // ITAMachine's bindService reaches this very instance.
        ServiceController<ITACloudLocalService> service =
                Robolectric.buildService(ITACloudLocalService.class, start).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ITACloudLocalService.class), service.get().onBind(start));

        // A one-element array lets the callback record a result that the test thread reads; with
        // |=, one true verification keeps it true.
        final boolean[] authorised = {false};
        ITAMachine.startMachine(app, new ITAGlobalExceptionHandler() {
            @Override public void onLocalServiceStart(boolean isStarted) { }
            @Override public void onAuthorityVerify(boolean isVerified) { authorised[0] |= isVerified; }
            @Override public void onNetworkStateChanged(boolean isNetworkAvailable) { }
            @Override public void onMacroCloudStateChanged(boolean cloudState) { }
            @Override public void onMutiLogin() { }
        }, false);
        // The START intent is delivered only after startMachine, with flags 0 and start id 1, so
        // the machine's binding is already in place.
        service.startCommand(0, 1);
        await("authorisation", () -> authorised[0]);

        // The app is registered with the SMS SDK before a code is requested; the code's own
        // callbacks are ignored, and lastCode fetches the code for PHONE.
        ITAMachine.mobRegisterApp("key", "secret");
        ITAMachine.mobGetVerificationCode(PHONE, new ITAGetVerificationCoadResultCallBack() {
            @Override public void onSuccess() { }
            @Override public void onFail() { }
        });
        final String[] registered = {null};
        // A positive return only means the request was accepted; the outcome comes later through
        // the callback, and a failure becomes "error N" so the wait still ends and the assertion
        // shows the code.
        assertTrue(ITAMachine.registerBySMS("+86", PHONE, "secret1", SMSSDK.lastCode(PHONE),
                new ITARegisterResultCallback() {
                    @Override public void onSuccess(String userName) { registered[0] = userName; }
                    @Override public void onFail(int errorCode, String message) { registered[0] = "error " + errorCode; }
                }) > 0);
        await("registration", () -> registered[0] != null);
        assertEquals(PHONE, registered[0]);

        final String[] login = {null};
        assertTrue(ITAMachine.userLogin("+86", PHONE, "secret1", "token", new ITALoginResultCallback() {
            @Override public void onSuccess(String userId) { login[0] = userId; }
            @Override public void onFail(int errorCode, String message) { login[0] = "error " + errorCode; }
        }) > 0);
        await("login", () -> login[0] != null);
        // The user id must be all digits; the message argument shows the actual value on failure.
        assertTrue(login[0], login[0].matches("\\d+"));

        // Object[] because success stores a Bundle and failure a String, which the instanceof
        // check then tells apart.
        final Object[] bound = {null};
        assertTrue(ITAMachine.bindDevice(DEVICE, new ITABindDeviceResultCallback() {
            @Override public void onSuccess(String deviceId, Bundle info) { bound[0] = info; }
            @Override public void onFail(String deviceId, int errorCode) { bound[0] = "error " + errorCode; }
        }) > 0);
        await("binding", () -> bound[0] != null);
        assertTrue(String.valueOf(bound[0]), bound[0] instanceof Bundle);
        assertEquals("AC:CF:23:00:00:06", ((Bundle) bound[0]).getString("device_mac"));

        final Object[] list = {null};
        assertTrue(ITAMachine.userGetBindDeviceList(new ITAQueryBoundDeviceListResultCallback() {
            @Override public void onSuccess(String json, ArrayList<ITADeviceInfo> devices) { list[0] = devices; }
            @Override public void onFail(int errorCode) { list[0] = "error " + errorCode; }
        }) > 0);
        await("bound device list", () -> list[0] != null);
        assertTrue(String.valueOf(list[0]), list[0] instanceof ArrayList);
        ArrayList<?> devices = (ArrayList<?>) list[0];
        // Exactly one bound device is expected: the seeded one, reported online.
        assertEquals(1, devices.size());
        assertEquals(DEVICE, ((ITADeviceInfo) devices.get(0)).getId());
        assertTrue(((ITADeviceInfo) devices.get(0)).ismOnline());
    }

    /** A UDP search result other than 22 keeps only the search's callback; a login's goes with its result. */
    @Test
    public void udpSearchResultLeavesOtherCallbacksOneShot() throws Exception {
        // The private constructor is opened by reflection so the callback table can be tested
        // without starting the machine or the service.
        Constructor<ITAMachine> machine = ITAMachine.class.getDeclaredConstructor();
        machine.setAccessible(true);
        ITACloudLocalServiceCallback callbacks = new ITACloudLocalServiceCallback(machine.newInstance());
        // calls[0] counts search callbacks and calls[1] login callbacks.
        final int[] calls = {0, 0};
        callbacks.registerCallback(1, new ITAUdpSearchResultCallback() {
            @Override public void onSuccess(String deviceId) { calls[0]++; }
            @Override public void onFail(int errorCode) { calls[0]++; }
        });
        callbacks.registerCallback(2, new ITALoginResultCallback() {
            @Override public void onSuccess(String userId) { calls[1]++; }
            @Override public void onFail(int errorCode, String message) { calls[1]++; }
        });
        // Result code 1 is not 22, so the search callback under id 1 stays registered and fires
        // again on the later search result, giving 2 in total.
        callbacks.onUdpSearchCallback(1, new ITAResult(1, null, null));
        // The first login result consumes callback 2; the repeat for id 2 finds nothing, so the
        // login count stays at 1.
        callbacks.onUserLoginCallback(2, new ITAResult(0, "1001", null));
        callbacks.onUserLoginCallback(2, new ITAResult(0, "1001", null));
        callbacks.onUdpSearchCallback(1, new ITAResult(1, null, null));
        assertEquals("search 2, login 1", "search " + calls[0] + ", login " + calls[1]);
    }

    /** Runs the main looper (where the service dispatches replies) until done, for at most 15 s. */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        // 15 s deadline in wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " from the stand-in cloud");
            }
            // Replies are posted to the main looper, which Robolectric does not run on its own, so
            // queued tasks are run here on each round.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the service's network threads time to deliver.
            Thread.sleep(20);
        }
    }
}
