/*
 * Calls ITAMachine functions that no screen uses, against an AppHost loaded with STATE: two users,
 * two devices and home "9". Before each test the SDK is started and the first user logs in. Most
 * calls go through ask or askAll, which hand the call a recorder proxy, assert a positive request
 * number, and wait for the first callback; ok then asserts it was onSuccess. Private ITAMachine
 * wrappers are reached by local through reflection, which also registers the callback under the
 * request number. The static startSdk and recorder are reused by ITAMachineBleTest.
 */
package com.elsatix.cloud.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.dorrivik.MOLN.AppHost;
import com.elsatix.cloud.framework.callback.*;
import com.elsatix.cloud.framework.obj.ITADeviceConfig;
import com.elsatix.cloud.framework.obj.ITAUserConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ITAMachine's calls that no screen makes, through the real bound service against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ITAMachineCallsTest {
    /**
     * Holds the key k6, the QR code QR6 and a MAC, which the register-info, QR and hub-search
     * calls look up.
     */
    private static final String DEVICE = "0076000000000006";
    /**
     * A second device with only an id, MAC and key, used as the guest in the host/guest binding.
     */
    private static final String OTHER = "0076000000000007";
    /**
     * Home "9" has members 1001 and 1002; the tests treat 1002 as 13900000000, since removing 1002
     * removes that name from the home's member list.
     */
    private static final String STATE = "{\"users\":[{\"user_name\":\"13800000000\",\"password\":\"123456\"},"
            + "{\"user_name\":\"13900000000\",\"password\":\"654321\"}],"
            + "\"devices\":[{\"device_id\":\"" + DEVICE + "\",\"device_mac\":\"AC:CF:23:00:00:06\","
            + "\"device_key\":\"k6\",\"device_brand\":\"MOLN\",\"qrcode\":\"QR6\",\"properties\":{\"hub_light\":\"1\"}},"
            + "{\"device_id\":\"" + OTHER + "\",\"device_mac\":\"AC:CF:23:00:00:07\",\"device_key\":\"k7\"}],"
            + "\"homes\":[{\"home_id\":\"9\",\"home_name\":\"Old\",\"owner\":\"1001\",\"members\":[\"1001\",\"1002\"]}]}";

    private AppHost host;

    @Before
    public void startAndLogIn() throws Exception {
        // The ESP-touch and UDP searches are expected to find DEVICE, which is passed after
        // "--hub".
        host = new AppHost(STATE, "--hub", DEVICE);
        startSdk(host);
        logIn("13800000000", "123456");
    }

    /** Starts the SDK as the app does and awaits the cloud's authorisation. */
    static void startSdk(AppHost host) throws Exception {
        // An array so that the anonymous handler can set it; with |=, one positive verification is
        // enough and a later false does not clear it.
        final boolean[] authorised = {false};
        ITAMachine.startMachine(RuntimeEnvironment.getApplication(), new ITAGlobalExceptionHandler() {
            @Override public void onLocalServiceStart(boolean isStarted) { }
            @Override public void onAuthorityVerify(boolean isVerified) { authorised[0] |= isVerified; }
            @Override public void onNetworkStateChanged(boolean isNetworkAvailable) { }
            @Override public void onMacroCloudStateChanged(boolean cloudState) { }
            @Override public void onMutiLogin() { }
        }, false);
        // Blocks until authorised; calls made before it could meet an unauthorised SDK.
        host.await("authorisation", () -> authorised[0]);
    }

    @After
    public void stop() throws Exception {
        host.close();
    }

    @Test
    public void homesAreasDevicesAndFamilyMembers() throws Exception {
        // Success replies put their payload second; the home and area ids come from the server and
        // are reused by every later call here.
        Bundle home = (Bundle) ok(ask(ITAAddHomeResultCallback.class, cb -> ITAMachine.addHome("Home", "1", true, cb))).get(1);
        String homeId = home.getString("home_id");
        Bundle area = (Bundle) ok(ask(ITAAddAreaResultCallback.class,
                cb -> ITAMachine.addArea("Room", "2", homeId, false, cb))).get(1);
        String areaId = area.getString("area_id");
        // addDevice answers with the id of the device it added.
        assertEquals(DEVICE, ok(ask(ITAAddDeviceResultCallback.class,
                cb -> ITAMachine.addDevice(DEVICE, homeId, areaId, "Hub", "1", cb))).get(1));
        assertTrue(list(cb -> ITAMachine.getDeviceListWithAreaId(homeId, areaId, cb)).contains(DEVICE));
        ok(ask(ITAUpdateHomeResultCallback.class, cb -> ITAMachine.updateHome(homeId, "House", "1", true, cb)));
        ok(ask(ITAUpdateAreaResultCallback.class, cb -> ITAMachine.updateArea(areaId, "Nursery", "2", false, cb)));
        assertTrue(list(cb -> ITAMachine.getHomeList(cb)).contains("House"));
        assertTrue(list(cb -> ITAMachine.getAreaListWithHomeId(homeId, cb)).contains("Nursery"));

        // Home "9" and its members come from STATE, not from the home made above.
        assertTrue(list(cb -> ITAMachine.getFamilyMemberListWithHomeId("9", cb)).contains("13900000000"));
        ok(ask(ITARemoveFamilyMemberResultCallback.class, cb -> ITAMachine.removeFamilyMember("1002", "9", "", cb)));
        assertFalse(list(cb -> ITAMachine.getFamilyMemberListWithHomeId("9", cb)).contains("13900000000"));

        // The area is removed before its home, and each removal is checked through a fresh list.
        ok(ask(ITARemoveAreaResultCallback.class, cb -> ITAMachine.removeArea(areaId, cb)));
        assertFalse(list(cb -> ITAMachine.getAreaListWithHomeId(homeId, cb)).contains("Nursery"));
        ok(ask(ITARemoveHomeResultCallback.class, cb -> ITAMachine.removeHome(homeId, cb)));
        assertFalse(list(cb -> ITAMachine.getHomeList(cb)).contains("House"));
    }

    @Test
    public void sharingByCodeAndQrCodeAndAMembersDeviceRights() throws Exception {
        // The share code is taken while the first user is logged in and validated later as the
        // second user.
        String code = (String) ok(ask(ITAGetShareCodeResultCallback.class,
                cb -> ITAMachine.getShareCode("device_id", DEVICE, cb))).get(1);
        Bundle qr = (Bundle) ok(ask(ITAGetMessageWithQRCodeResultCallback.class,
                cb -> ITAMachine.getMessageWithQRCode("QR6", cb))).get(1);
        assertEquals(DEVICE + " k6", qr.getString("device_id") + " " + qr.getString("device_key"));
        // The rights set here for 1002 are checked after switching to that user: the bound list
        // must show DEVICE with device_hide "1".
        assertEquals(DEVICE, ok(ask(ITAUpdateFamilyMemberDeviceResultCallback.class,
                cb -> ITAMachine.updateFamilyMemberDevice("1002", DEVICE, "1", "0", cb))).get(1));

        // Logging in again switches the session to the second user.
        logIn("13900000000", "654321");
        ok(ask(ITAValidateShareCodeResultCallback.class, cb -> ITAMachine.validateShareCode(code, cb)));
        // The same code a second time fails with 5, so a code can be validated only once.
        assertEquals(Arrays.asList("onFail", 5), ask(ITAValidateShareCodeResultCallback.class,
                cb -> ITAMachine.validateShareCode(code, cb)));
        String bound = (String) ok(ask(ITAQueryBoundDeviceListResultCallback.class,
                cb -> ITAMachine.userGetBindDeviceList(cb))).get(1);
        assertTrue(bound, bound.contains(DEVICE) && bound.contains("\"device_hide\":\"1\""));
    }

    @Test
    public void configurationsAndData() throws Exception {
        // Binds the device first, since the device configuration and data calls that follow use
        // it.
        ok(ask(ITABindDeviceResultCallback.class, cb -> ITAMachine.bindDevice(DEVICE, cb)));
        ITAUserConfig userConfig = new ITAUserConfig();
        userConfig.setUserNickName("Ann");
        userConfig.setCustomConfig("theme", "dark");
        // The empty custom value must come back as an empty string, checked below as "[]".
        userConfig.setCustomConfig("note", "");
        // The upload answers with the user name and 1.
        assertEquals(Arrays.asList("onSuccess", "13800000000", 1), ask(ITAUploadUserConfigurationResultCallback.class,
                cb -> local(cb, "localUpLoadUserConfiguration", userConfig)));
        ok(ask(ITAUserBindUserResultCallback.class, cb -> local(cb, "localUserBindUser", "1002")));
        // Here the configuration object is the fourth item, that is, the callback's third
        // argument.
        ITAUserConfig queried = (ITAUserConfig) ok(ask(ITAQueryUserConfigurationResultCallback.class,
                cb -> local(cb, "localQueryUserConfigurations"))).get(3);
        assertEquals("Ann dark []", queried.getUserNickName() + " " + queried.getCustom().getString("theme")
                + " [" + queried.getCustom().getString("note") + "]");
        assertTrue(queried.getFriends(), queried.getFriends().contains("1002"));
        ok(ask(ITAUserUnBindUserResultCallback.class, cb -> local(cb, "localUserUnBindUser", "1002")));

        ITADeviceConfig deviceConfig = new ITADeviceConfig("Hub", "Nursery");
        deviceConfig.setCustom("note", "");
        assertEquals(Arrays.asList("onSuccess", DEVICE, 1), ask(ITAUpLoadDeviceConfigurationResultCallback.class,
                cb -> local(cb, "localUpLoadDeviceConfiguration", DEVICE, deviceConfig)));
        Bundle custom = new Bundle();
        custom.putString("color", "red");
        ok(ask(ITAUpDataDeviceCustomPropertyResultCallback.class, cb -> ITAMachine.upDataDeviceCustomProperty(DEVICE, custom, cb)));
        Bundle all = (Bundle) ok(ask(ITAQueryAllDeviceConfigurationResultCallback.class,
                cb -> local(cb, "localQueryAllDeviceConfiguration", DEVICE))).get(2);
        // user_data holds the note from the uploaded configuration and the color from the custom
        // property call, in that order.
        assertEquals("Hub Nursery {\"note\":\"\",\"color\":\"red\"}",
                all.getString("device_name") + " " + all.getString("device_area") + " " + all.getString("user_data"));
        assertEquals("AC:CF:23:00:00:06", ((Bundle) ok(ask(ITAGetUnFunctionPropertyResultCallback.class,
                cb -> ITAMachine.getDeviceUnfunctionalProperty(DEVICE, Arrays.asList("device_mac"), cb))).get(1))
                .getString("device_mac"));
        assertEquals(DEVICE, ok(ask(ITAGetDeviceRegisterInfoResultCallback.class,
                cb -> ITAMachine.getDeviceRegisterInfo("AC:CF:23:00:00:06", "k6", cb))).get(1));

        // subscribed, the user is told of the device's new data
        final String[] told = {null};
        // The receiver keeps only the last notification; the test waits for the first.
        ITANotifyReceiver receiver = (deviceId, deviceData) -> told[0] = deviceId + " " + deviceData;
        ITAMachine.registerNotifyReceive(receiver);
        ok(ask(ITASubscribeResultCallback.class, cb -> ITAMachine.subScribeDeviceInfo(DEVICE, true, cb)));
        Bundle data = new Bundle();
        data.putString("bugs", "3");
        // localUploadDeviceData takes the data before the device id.
        ok(ask(ITAUpLoadDeviceDataResultCallback.class, cb -> local(cb, "localUploadDeviceData", data, DEVICE)));
        // The notification arrives asynchronously, so it is awaited apart from the upload's own
        // reply.
        host.await("notification", () -> told[0] != null);
        assertTrue(told[0], told[0].startsWith(DEVICE) && told[0].contains("\"bugs\":\"3\""));
        // A window of a minute either side of now, which contains the upload just made.
        Date from = new Date(System.currentTimeMillis() - 60000);
        Date to = new Date(System.currentTimeMillis() + 60000);
        // Page 1 of size 10; the records are the third item and must number exactly one, the
        // upload above.
        List<?> records = (List<?>) ok(ask(ITAQueryDeviceArgumentsHistoryByTimeResultCallback.class,
                cb -> ITAMachine.queryDeviceArgumentsHistoryByTime(DEVICE, Arrays.asList("bugs"), "0", from, to, 1, 10, cb))).get(2);
        assertEquals(1, records.size());
        String historyId = ((Bundle) records.get(0)).getString("history_id");
        HashMap<String, Date> range = new HashMap<>();
        range.put("start", from);
        range.put("end", to);
        // One count per time range: the single range gives ["3"], the uploaded value.
        assertEquals(Arrays.asList("3"), ok(ask(ITAQueryBugCatchAmountByTimeResultCallback.class,
                cb -> local(cb, "localQueryBugCatchAmountByTime", DEVICE, "bugs", Arrays.asList(range)))).get(1));
        ok(ask(ITAUpLoadReadedDeviceHistoryResultCallback.class,
                cb -> ITAMachine.upLoadReadedDeviceHistory("bugs", Arrays.asList(historyId), cb)));
        // After the record is marked as read, the configuration query must list its history id.
        assertTrue(list(cb -> ITAMachine.queryDeviceConfiguration("bugs", "0", "1", "10", "1", cb)).contains(historyId));
        ok(ask(ITAUpLoadDeviceFeedbackResultCallback.class, cb -> ITAMachine.upLoadDeviceFeedback(DEVICE, "no light", "wifi", cb)));
        // Reads the server's stored state directly, not through the SDK.
        assertTrue(host.server.state().getJSONArray("feedback").toString().contains("no light"));

        ok(ask(ITAHostDeviceBindGuestDeviceResultCallback.class,
                cb -> local(cb, "localHostDeviceBindGuestDevices", DEVICE, OTHER)));
        assertEquals(Arrays.asList(OTHER), ok(ask(ITADeviceBindDeviceListResultCallback.class,
                cb -> local(cb, "localGetDeviceBindDeviceList", DEVICE))).get(2));
        ok(ask(ITAHostDeviceUnbindGuestDeviceResultCallback.class,
                cb -> local(cb, "localHostDeviceUnbindGuestDevices", DEVICE, OTHER)));

        String reply = (String) ok(ask(ITAUniversalCommandResultCallback.class, cb -> ITAMachine.universalCommand(0x2120,
                "{\"user_zone\":\"+86\",\"user_name\":\"13900000000\"}", cb))).get(1);
        assertTrue(reply, reply.contains("\"register_status\":\"1\""));
        // A virtual login as 1002 is expected to leave the bound device list empty.
        ok(ask(ITAVirtualLoginResultCallback.class, cb -> local(cb, "localVirtualLogin", "1002")));
        assertEquals("[]", ok(ask(ITAQueryBoundDeviceListResultCallback.class, cb -> ITAMachine.userGetBindDeviceList(cb))).get(1));
        ok(ask(ITASetNewPasswordResultCallback.class, cb -> ITAMachine.setNewPassword("13900000000", "abcdef", cb)));
        logIn("13900000000", "abcdef");

        // the cloud drops the session: a refused query is reported, not left unanswered
        ok(ask(ITAUniversalCommandResultCallback.class, cb -> ITAMachine.universalCommand(0x0105, "{}", cb)));
        // The refused query must still call back, with onFail, the user name and 3; otherwise ask
        // would wait until await gives up.
        assertEquals(Arrays.asList("onFail", "13900000000", 3),
                ask(ITAQueryUserConfigurationResultCallback.class, cb -> local(cb, "localQueryUserConfigurations")));
    }

    @Test
    public void espTouchAndUdpSearchFindTheHub() throws Exception {
        // askAll returns at the first reply, but its list keeps collecting, so the equality checks
        // below also prove that no second callback came.
        List<List<Object>> provisioned = askAll(ITAUdpSearchResultCallback.class,
                cb -> ITAMachine.espSearchDevice("Home-WiFi", "wifi-pass", "k6", cb));
        assertEquals("Home-WiFi wifi-pass", host.server.hub().network().getString("ssid") + " "
                + host.server.hub().network().getString("password"));
        List<List<Object>> found = askAll(ITAUdpSearchResultCallback.class, cb -> ITAMachine.udpSearch("k6", cb));
        // Advances the main looper's clock by six seconds and then pumps the host, so callbacks
        // due at the timeout have their chance before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // past the search's timeout
        host.pump();
        assertEquals(Arrays.asList(Arrays.asList("onSuccess", DEVICE)), provisioned);
        assertEquals(Arrays.asList(Arrays.asList("onSuccess", DEVICE)), found);
    }

    /**
     * Zone "+86" and "token" are fixed; each login replaces the SDK's session.
     */
    private void logIn(String phone, String password) throws Exception {
        ok(ask(ITALoginResultCallback.class, cb -> ITAMachine.userLogin("+86", phone, password, "token", cb)));
    }

    /** ITAMachine's own (private) wrapper of a service call, with the callback registered as the public calls do. */
    private static int local(Object callback, String name, Object... args) throws Exception {
        Object[] all = new Object[args.length + 1];
        all[0] = RuntimeEnvironment.getApplication().getPackageName();
        System.arraycopy(args, 0, all, 1, args.length);
        // sInstance is the machine that startMachine made.
        Field instance = ITAMachine.class.getDeclaredField("sInstance");
        Method getCallback = ITAMachine.class.getDeclaredMethod("getCallback");
        instance.setAccessible(true);
        getCallback.setAccessible(true);
        ITAMachine machine = (ITAMachine) instance.get(null);
        for (Method method : ITAMachine.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                int request = (Integer) method.invoke(machine, all);
                // Only a positive request gets the callback registered; any other number is
                // returned as is, and askAll then fails its assertion.
                if (request > 0) {
                    ((ITACloudLocalServiceCallback) getCallback.invoke(machine)).registerCallback(request, (ITAResultCallback) callback);
                }
                return request;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The JSON text a list call gives. */
    private String list(Call<ITAGetListJsonStringCallback> call) throws Exception {
        // A list call's JSON text is its second item.
        return (String) ok(ask(ITAGetListJsonStringCallback.class, call)).get(1);
    }

    private static List<Object> ok(List<Object> reply) {
        // The reply itself is the failure message, so a failure shows the error arguments.
        assertEquals(reply.toString(), "onSuccess", reply.get(0));
        return reply;
    }

    /**
     * make returns the request number that ITAMachine gave.
     */
    interface Call<T> {
        int make(T callback) throws Exception;
    }

    /**
     * Makes the call with a callback of that type and awaits the reply: the name of the method
     * called back, then its arguments.
     */
    private <T> List<Object> ask(Class<T> type, Call<T> call) throws Exception {
        // Only the first callback is returned.
        return askAll(type, call).get(0);
    }

    /** As ask, but every call back so far (each the method's name, then its arguments). */
    private <T> List<List<Object>> askAll(Class<T> type, Call<T> call) throws Exception {
        // The proxy may append from other threads, so both sides lock the list.
        final List<List<Object>> replies = new ArrayList<>();
        int request = call.make(recorder(type, replies));
        assertTrue("request " + request, request > 0);
        host.await(type.getSimpleName(), () -> {
            synchronized (replies) {
                return !replies.isEmpty();
            }
        });
        return replies;
    }

    /** A callback of that type that adds each call to replies: the method's name, then its arguments. */
    static <T> T recorder(Class<T> type, List<List<Object>> replies) {
        // Object's methods are answered without recording (equals and hashCode by identity,
        // toString by the type's name), so that equals and hashCode of a registered callback do
        // not show up as replies.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            List<Object> reply = new ArrayList<>();
            reply.add(method.getName());
            // A callback method with no parameters gets null args, recorded as its name alone.
            reply.addAll(args == null ? Arrays.asList() : Arrays.asList(args));
            synchronized (replies) {
                replies.add(reply);
            }
            // Callback methods returning boolean get true; all others get null.
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }));
    }
}
