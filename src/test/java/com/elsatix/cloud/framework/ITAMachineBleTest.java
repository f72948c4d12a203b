/*
 * Drives ITAMachine's Bluetooth LE path under Robolectric, with the shadow adapter, scanner and
 * GATT acting as the radio. Each test starts the SDK through ITAMachineCallsTest.startSdk and
 * closes the AppHost afterwards. The main test puts an advertisement into the shadow scanner and
 * connects. It then plays the device side with BleDevice, which pushes frames as 20-byte
 * indications through the GATT callback and reads back the phone's last written bytes. After the
 * AES authentication, the app random and the device random form the session key that both sides
 * use for every later frame. Replies are collected by recorder proxies and polled with host.await.
 */
package com.elsatix.cloud.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dorrivik.MOLN.AppHost;
import com.elsatix.cloud.framework.ble.BLEProto;
import com.elsatix.cloud.framework.ble.BLEService;
import com.elsatix.cloud.framework.ble.DataFrameFactory;
import com.elsatix.cloud.framework.ble.GattAttributes;
import com.elsatix.cloud.framework.callback.ITABleDeviceScanResultCallback;
import com.elsatix.cloud.framework.callback.ITABleDeviceStateResultCallback;
import com.elsatix.cloud.framework.callback.ITASendBleDataResultCallback;
import com.elsatix.cloud.framework.obj.DataFrame;
import com.elsatix.cloud.framework.util.AesUtil;
import com.elsatix.cloud.framework.util.DataUtil;
import com.google.protobuf.ByteString;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ITAMachine's BLE calls through the real bound service and BLEService, with Robolectric's Bluetooth
 * shadows as the radio and a plain stand-in for the device (frames by DataFrameFactory, AesUtil, BLEProto).
 */
@RunWith(RobolectricTestRunner.class)
public class ITAMachineBleTest {
    /**
     * Kept with colons: connectBleDeviceWithMac receives it with the colons removed,
     * sendBleDataWithMac and bleClose receive it as is, and every state callback reports it with
     * colons.
     */
    private static final String MAC = "C0:FF:EE:00:00:06";
    /**
     * The scan record below advertises this UUID, and BleDevice offers a primary service under it.
     */
    private static final UUID SERVICE = UUID.fromString(GattAttributes.SERVICE);

    /**
     * Made fresh for each test and closed in stop.
     */
    private AppHost host;

    @Before
    public void startSdk() throws Exception {
        host = new AppHost(null);
        ITAMachineCallsTest.startSdk(host);
    }

    @After
    public void stop() throws Exception {
        host.close();
    }

    @Test
    public void bleScanHandshakeDataAndClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares the BLE system feature and enables the adapter before any scan is asked for.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // parseFromBytes is not public, so reflection is used to turn raw advertising bytes into a
        // ScanRecord.
        Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
        // One AD structure of 18 bytes: length 17, then AD type 7 (complete list of 128-bit
        // service UUIDs), then the UUID's 16 bytes little-endian, which puts the least significant
        // long first; 1 + 1 + 16 = 18.
        byte[] advertised = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 7)
                .putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits()).array();
        // RSSI -40 and timestamp 0; the assertion below checks the first three recorded items:
        // method name, device and RSSI.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, (ScanRecord) parse.invoke(null, advertised), -40, 0)); // the device advertises
        List<List<Object>> scans = new ArrayList<>();
        ITAMachine.startBleScan(ITAMachineCallsTest.recorder(ITABleDeviceScanResultCallback.class, scans));
        host.await("scan result", () -> !scans.isEmpty());
        assertEquals(Arrays.asList("onScanSuccess", device, -40), scans.get(0).subList(0, 3));

        List<List<Object>> states = new ArrayList<>();
        ITAMachine.connectBleDeviceWithMac(MAC.replace(":", ""), ITAMachineCallsTest.recorder(ITABleDeviceStateResultCallback.class, states));
        // The connect call produced a connectGatt on the shadow device, and the first GATT
        // recorded there is that connection.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The service is attached before the connection is notified, so that a discovery following
        // the connection finds the write and indicate characteristics.
        BleDevice ble = new BleDevice(gatt);
        shadowOf(gatt).notifyConnection(MAC);
        // auth: the device's random under its key; the app's random comes back under the same key
        byte[] key = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        byte[] deviceRandom = "dev-rand".getBytes(StandardCharsets.US_ASCII);
        // Command 1 goes out unencrypted because session is still null; it carries the device key
        // and the device random encrypted under that key.
        ble.send(1, BLEProto.AuthRequest.newBuilder().setAuthMethod(BLEProto.EmAuthMethod.EAM_deviceKeyAes)
                .setDeviceKey(ByteString.copyFrom(key)).setAesDeviceRandom(ByteString.copyFrom(AesUtil.encrypt(key, deviceRandom)))
                .build().toByteArray());
        DataFrame auth = ble.received();
        assertEquals(1, auth.getCmdId());
        // The app answers with its own random encrypted under the same key; decrypting it recovers
        // that random.
        byte[] appRandom = AesUtil.decrypt(key, BLEProto.AuthResponse.parseFrom(auth.getContent()).getAesAppRandom().toByteArray());
        // Session is app random followed by device random in 16 bytes; "dev-rand" is 8 bytes, so
        // this fits only when the app random is 8 bytes, otherwise ByteBuffer.put throws
        // BufferOverflowException.
        ble.session = ByteBuffer.allocate(16).put(appRandom).put(deviceRandom).array();
        // From here on, send encrypts with the session, so this init request (command 2) already
        // travels encrypted.
        ble.send(2, BLEProto.InitRequest.newBuilder().setReqField(ByteString.copyFrom(new byte[] {1, 2, 0x10})).build().toByteArray());
        host.await("connection", () -> !states.isEmpty());
        assertEquals(Arrays.asList("onSuccess", MAC), states.get(0));
        // The init response is read from the phone's latest write and decrypted with the session.
        BLEProto.InitResponse init = BLEProto.InitResponse.parseFrom(ble.open(ble.received()));
        assertEquals("nickname EPT_andriod", init.getUserNickName() + " " + init.getPlatformType());
        // Tolerance of 5 seconds between the phone's time and the test's clock.
        assertEquals(System.currentTimeMillis() / 1000, init.getTime(), 5); // Unix seconds

        // control data out, the device's reply and then its own data in (TLV: key, length, value)
        List<List<Object>> sent = new ArrayList<>();
        // The JSON record becomes a TLV: key 0301, length 02, and 300 as two big-endian bytes,
        // 0x012C, giving "0301" "02" "012c".
        int request = ITAMachine.sendBleDataWithMac(MAC, "[{\"key\":\"0301\",\"length\":2,\"value\":300}]",
                ITAMachineCallsTest.recorder(ITASendBleDataResultCallback.class, sent));
        DataFrame control = ble.received();
        // The control frame carries the returned request number as its seq and uses command 4.
        assertEquals(request + " 4", control.getSeq() + " " + control.getCmdId());
        assertEquals("0301" + "02" + "012c", DataUtil.byteToHexString(
                BLEProto.RecvControlData.parseFrom(ble.open(control)).getControlData().toByteArray()));
        // The device's reply reuses command 4 and the same seq, with record 0301 of length 0x0a,
        // that is 10 value bytes.
        ble.send(4, request, "0301" + "0a" + "00112233445566778899");
        host.await("control reply", () -> !sent.isEmpty());
        assertEquals(Arrays.asList("onSuccess", MAC, null), sent.get(0));
        // Unsolicited data with command 3 and seq 9: record 0201 with 0x10 = 16 bytes, then 0202
        // with one byte, 0x24; each record arrives in the Bundle as its value in hex under its
        // key.
        ble.send(3, 9, "0201" + "10" + "000102030405060708090a0b0c0d0e0f" + "0202" + "01" + "24");
        host.await("device data", () -> states.size() > 1);
        Bundle data = (Bundle) states.get(1).get(2);
        assertEquals("000102030405060708090a0b0c0d0e0f 24", data.getString("0201") + " " + data.getString("0202"));

        ITAMachine.bleClose(MAC);
        host.await("disconnection", () -> states.size() > 2);
        // Closing is reported through the state callback as onFail with -96 and the MAC.
        assertEquals(Arrays.asList("onFail", -96, MAC), states.get(2));
    }

    /** BLEService made while Bluetooth is off scans once it is on, and closes each GATT that it leaves. */
    @Test
    public void bleServiceScansOnceBluetoothIsOnAndClosesEachGattItLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is off when the service is constructed and is switched on only afterwards, yet
        // startScan must still work.
        shadowOf(adapter).setEnabled(false);
        // The constructor is not public, so the service is built through reflection.
        Constructor<BLEService> make = BLEService.class.getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        BLEService service = make.newInstance(app);
        shadowOf(adapter).setEnabled(true);
        service.startScan((device, rssi, record) -> { });
        service.stopScan();

        service.connect(MAC, null);
        // The shadow records one GATT per attempt; the first is expected closed, and the second
        // (index 1) is the live one.
        service.connect(MAC, null); // again while the first attempt is pending
        List<BluetoothGatt> attempts = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts();
        assertTrue(shadowOf(attempts.get(0)).isClosed());
        BluetoothGatt first = attempts.get(1);
        // Gives the live GATT its discoverable service, as in the first test.
        new BleDevice(first);
        BluetoothGattCallback link = shadowOf(first).getGattCallback();
        // The callback is driven directly, with status 0, instead of through notifyConnection.
        link.onConnectionStateChange(first, 0, BluetoothProfile.STATE_CONNECTED);
        service.connect("C0:FF:EE:00:00:07", null); // another device; the first link reports its end later
        // The old link's disconnection arrives after the connect to the other device has started.
        link.onConnectionStateChange(first, 0, BluetoothProfile.STATE_DISCONNECTED);
        BluetoothGatt second = shadowOf(adapter.getRemoteDevice("C0:FF:EE:00:00:07")).getBluetoothGatts().get(0);
        // The late disconnection closes only the GATT it belongs to; the other device's GATT stays
        // open.
        assertEquals("true false", shadowOf(first).isClosed() + " " + shadowOf(second).isClosed());
    }

    /** Starting the machine again, as the class allows, leaves stopMachine the handler that was there before. */
    @Test
    public void aSecondStartKeepsTheCrashHandlerThatStopPutsBack() throws Exception {
        // The handler installed by the startMachine in startSdk; after a second start and one
        // stopMachine, the default handler must differ from it.
        Thread.UncaughtExceptionHandler machine = Thread.getDefaultUncaughtExceptionHandler();
        ITAMachineCallsTest.startSdk(host);
        ITAMachine.stopMachine();
        assertNotSame(machine, Thread.getDefaultUncaughtExceptionHandler());
    }

    /** The BLE device's side: frames (20-byte indications) to the phone, the phone's last written frame. */
    private static class BleDevice {
        /**
         * The shadow of this GATT carries both directions: the callback for indications and the
         * phone's last write.
         */
        final BluetoothGatt gatt;
        /**
         * Kept as a field because send sets its value for each chunk; its client configuration
         * descriptor lets the phone enable indications.
         */
        final BluetoothGattCharacteristic indicate = new BluetoothGattCharacteristic(
                UUID.fromString(GattAttributes.INDICATE_CHARACTERISTICS), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        /**
         * Post-incremented by each send; the three-argument send overwrites it first.
         */
        int seq = 1;
        /** The session key (app random, device random) once authenticated. */
        byte[] session;

        BleDevice(BluetoothGatt gatt) {
            this.gatt = gatt;
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(GattAttributes.WRITE_CHARACTERISTICS),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            indicate.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(indicate);
            shadowOf(gatt).addDiscoverableService(service);
        }

        /**
         * Packs the frame, encrypting the content under the session once it is set, then delivers
         * it in 20-byte pieces; a 45-byte frame, for example, goes out as 20, 20 and 5 bytes.
         */
        void send(int cmd, byte[] content) {
            byte[] frame = DataFrameFactory.pack(cmd, (short) seq++, session == null ? content
                    : AesUtil.encrypt(Arrays.copyOf(session, 8), Arrays.copyOfRange(session, 8, 16), content)).toByteArray();
            for (int i = 0; i < frame.length; i += 20) {
                indicate.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, indicate);
            }
        }

        /** Sends a SendDataRequest with the TLV records (hex) as that seq. */
        void send(int cmd, int seq, String records) {
            // The frame then carries the seq chosen by the caller, such as the phone's request
            // number; a following plain send uses that seq plus one.
            this.seq = seq;
            send(cmd, BLEProto.SendDataRequest.newBuilder()
                    .setSendData(ByteString.copyFrom(DataUtil.hexStringToBytes(records))).build().toByteArray());
        }

        /**
         * Reads only the latest write, so it must be called before the phone writes again, and it
         * holds a whole frame only when the phone wrote it in one piece.
         */
        DataFrame received() {
            return DataFrameFactory.unpack(ByteString.copyFrom(shadowOf(gatt).getLatestWrittenBytes()));
        }

        /**
         * Needs session: the first 8 bytes and the last 8 bytes go to AesUtil.decrypt as its first
         * two arguments, matching send.
         */
        byte[] open(DataFrame frame) {
            return AesUtil.decrypt(Arrays.copyOf(session, 8), Arrays.copyOfRange(session, 8, 16), frame.getContent().toByteArray());
        }
    }
}
