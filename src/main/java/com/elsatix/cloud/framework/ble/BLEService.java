/*
 * Acts as a Bluetooth LE central for a device that speaks a framed protobuf protocol over one GATT
 * service. A scan filtered by the service UUID reports devices to a caller callback; connect opens
 * a GATT link whose callback discovers services, subscribes to the indicate characteristic and
 * feeds every indicated or read value into readFromRemoteDevice. That method joins packets into
 * one frame and dispatches it by command id to the auth, init, data or control handlers, which
 * answer through the write characteristic. Per-device state lives in mChannelMap keyed by MAC,
 * while the GATT handle, reassembly buffer and callbacks are single shared fields.
 */
package com.elsatix.cloud.framework.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.annotation.RequiresPermission;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.elsatix.cloud.framework.obj.DataFrame;
import com.elsatix.cloud.framework.protocol.ITABLEChannelInfo;
import com.elsatix.cloud.framework.util.AesUtil;
import com.elsatix.cloud.framework.util.DataUtil;
import com.elsatix.cloud.framework.util.ITALogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * getInstance hands out one lazily created instance, which holds one GATT handle at a time, so the
 * connection fields below describe the current or last link.
 */
public class BLEService {

    private static final String TAG = BLEService.class.getSimpleName();

    /**
     * A received packet shorter than this many bytes is taken as the last packet of a frame in
     * readFromRemoteDevice.
     */
    private static final int MAX_PACKET_DATA_LENGTH = 20;

    private static BLEService instance = null;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    private Context mContext;
    /**
     * Address given to the latest connect call; onConnectionStateChange copies it to
     * mCurrentDeviceAddress and sendInitResponse reports it through onConnect.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Receiver of scan results; set by startScan and cleared by stopScan so results arriving after
     * the stop are dropped.
     */
    private BleScanCallback mBleScanCallback;

    // Stops scanning after 10 seconds.
    private static final long SCAN_PERIOD = 10000;
    /**
     * True between startScan and stopScan; keeps a second startScan from starting another scan and
     * another timer.
     */
    private boolean mScanning = false;
    /**
     * Wall-clock milliseconds of the last disconnection seen while shouldReConnect is false.
     */
    private long disConnectTime = 0;
    /**
     * Created in init only on API 21 or later with Bluetooth enabled; otherwise null until
     * startScan calls init again.
     */
    private BluetoothLeScanner mBluetoothLeScanner;

    /**
     * Timer that calls stopScan after SCAN_PERIOD; unsubscribed when the scan stops.
     */
    private Subscription subscription;
    private Subscription time;

    /**
     * Indicate characteristic currently subscribed, so a later setCharacteristicIndication call
     * can switch the old subscription off first.
     */
    private BluetoothGattCharacteristic mIndicateCharacteristic;

    private String mCurrentDeviceAddress;

    /**
     * UUIDs parsed once from GattAttributes; serviceUUID feeds the API 21 scan filter.
     */
    UUID serviceUuid = UUID.fromString(GattAttributes.SERVICE);
    UUID indicateCharacteristicUuid = UUID.fromString(GattAttributes.INDICATE_CHARACTERISTICS);
    UUID writeCharacteristicUuid = UUID.fromString(GattAttributes.WRITE_CHARACTERISTICS);
    UUID readCharacteristicUuid = UUID.fromString(GattAttributes.READ_CHARACTERISTICS);
    ParcelUuid serviceUUID = new ParcelUuid(serviceUuid);
    final UUID[] myUUID = new UUID[]{serviceUuid};
    /**
     * Filled by init with a service-UUID filter, so the API 21 scan reports only devices
     * advertising that service.
     */
    List<ScanFilter> bleScanFilters = new ArrayList<>();
    private ScanCallback mScanCallback;

    /**
     * Set only after service discovery succeeds and cleared on disconnection; disconnect uses it
     * to choose between closing the handle at once and asking the remote side to disconnect.
     */
    private boolean mConnecting = false;
    private boolean mAutoConnect = true;
    private boolean shouldReConnect = false;

    /**
     * Expected total frame length read from the first packet, or -1 while no frame is being
     * assembled.
     */
    private int mLength = -1;
    /**
     * Bytes gathered so far for the frame in progress; reset together with mLength by
     * resetCommunication.
     */
    private ByteString mPreviousData = ByteString.EMPTY;

    private ByteString mDeviceKey;// 设备key
    private byte[] mAesDevice;// 设备ase随机数
    private byte[] mAesApp;// 应用ase随机数

    private int mAuthMethod = 2;// 认证方式

    /**
     * One channel record per connected device MAC, added on STATE_CONNECTED and removed on
     * STATE_DISCONNECTED; every handler looks up its channel here and drops the frame when none is
     * found.
     */
    private ArrayMap<String, ITABLEChannelInfo> mChannelMap = new ArrayMap<>();

    /**
     * Receives decoded control frames; replaced by each sendControlRequest call.
     */
    private BleControlRequestCallback controlRequestCallback;
    /**
     * Set by connect; gets onConnect after the init reply, onReceiveData for data frames and
     * onDisConnect on link loss.
     */
    private BleDeviceStateCallback stateCallback;

    /**
     * Creates the instance on the first call and keeps that call's context; contexts passed later
     * are ignored.
     */
    public static BLEService getInstance(Context context) {
        if (instance == null) {
            instance = new BLEService(context);
        }
        return instance;
    }

    private BLEService(Context context) {
        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void init() {
        // Without the BLE system feature the adapter stays null, and connect then returns false.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            // The scan callback, filter and scanner are made only when the adapter is on and the
            // API level is 21 or more; older versions scan with mLeScanCallback instead.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && Build.VERSION.SDK_INT >= 21) {
                mScanCallback = new ScanCallback() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        BluetoothDevice device = result.getDevice();

                        // Forwards the device, signal strength and raw advertisement bytes, the
                        // same shape the pre-21 callback delivers.
                        if (mBleScanCallback != null)
                            mBleScanCallback.onScan(device, result.getRssi(), result.getScanRecord().getBytes());
                        ITALogger.i("TARGET DEVICE :device name: " + device.getName() + ", address: " + device.getAddress() + ", uuid:" + device.getUuids()
                        );

                    }

                };
                bleScanFilters.add(new ScanFilter.Builder().setServiceUuid(serviceUUID).build());
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

            }
        }
    }

    /**
     * Scans for {@link BluetoothDevice} instances.  Results will be delivered through callback.
     *
     * @param bleScanCallback A callback to be invoked with the scan result.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startScan(final BleScanCallback bleScanCallback) {
        mBleScanCallback = bleScanCallback;
        // A call while already scanning only swaps the result callback; the running scan and its
        // timer continue.
        if (!mScanning) {

            if (mBluetoothGatt != null) {
                mBluetoothGatt.getDevice();
            }

            // Schedules the automatic stop first: after SCAN_PERIOD, 10000 ms, stopScan runs on
            // the main thread.
            subscription = Observable.just(0)
                    .delay(SCAN_PERIOD, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            stopScan();
                        }
                    });
            ITALogger.d("start scan");
            mScanning = true;
            if (Build.VERSION.SDK_INT >= 21) {
                // init makes the scanner only while Bluetooth is on, so a service made while it was off makes it now.
                if (mBluetoothLeScanner == null) {
                    init();
                }
                ScanSettings scanSettings = new ScanSettings.Builder().build();
                mBluetoothLeScanner.startScan(bleScanFilters, scanSettings, mScanCallback);
            } else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }

            // Classic discovery is started as well, on both API paths.
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * Stops an ongoing scan
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopScan() {
        // Each branch stops the scan API that startScan used on the same version.
        if (Build.VERSION.SDK_INT >= 21) {
            if (mScanning && mBluetoothLeScanner != null) {
                subscription.unsubscribe();
                ITALogger.d("stop scan");
                mScanning = false;
                mBluetoothLeScanner.stopScan(mScanCallback);
                mBleScanCallback = null;
            }
        } else {
            if (mScanning) {
                subscription.unsubscribe();
                ITALogger.d("stop scan");
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mBleScanCallback = null;

            }
        }

    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    @SuppressLint("NewApi")
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connection a fresh channel record is keyed by the remote MAC before service
            // discovery, so later frames from that device find their channel.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                ITALogger.d(TAG, "Connected to GATT server.");
                ITABLEChannelInfo itableChannelInfo = new ITABLEChannelInfo(gatt.getDevice().getAddress());
                mChannelMap.put(itableChannelInfo.getDeviceMac(), itableChannelInfo);
                mCurrentDeviceAddress = mBluetoothDeviceAddress;
                // Attempts to discover services after successful connection.
                mBluetoothGatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Link loss clears the channel, notifies the caller, marks the service as not
                // connected and closes this GATT handle, so a new connect has to create another
                // one.
                Log.i(TAG, "Disconnected from GATT server.");
                mChannelMap.remove(gatt.getDevice().getAddress());
                if (stateCallback != null) {
                    stateCallback.onDisConnect(gatt.getDevice().getAddress());
                }
                mConnecting = false;
                mCurrentDeviceAddress = null;

                Log.i(TAG, status + "");
                gatt.close();

                if (!shouldReConnect) {
                    disConnectTime = System.currentTimeMillis();
                }
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Success marks the link usable, drops any half-assembled frame from an earlier link,
            // then subscribes to indications; a failure only logs and leaves mConnecting false.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ITALogger.d(TAG, "Services discovered.");
                mConnecting = true;
                resetCommunication();
                setCharacteristicIndication();
            } else {
                ITALogger.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            ITALogger.d(TAG, "onCharacteristicRead: " + status);
            // Read results and indications go through the same reassembly, so the first read after
            // discovery can start a frame.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                readFromRemoteDevice(gatt, characteristic);
            }

        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            ITALogger.d(TAG, "onCharacteristicChanged");
            readFromRemoteDevice(gatt, characteristic);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completions are only logged; nothing is queued or retried here.
            ITALogger.d(TAG, "status: " + status + ", characteristic: " + characteristic.getUuid());
            ITALogger.d(TAG, "characteristic value: " + DataUtil.byteToHexString(characteristic.getValue()));
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            ITALogger.d(TAG, "status: " + status + ", descriptor: " + descriptor.getUuid());
        }
    };

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Pre-21 scan results get the same forwarding as the API 21 callback, but startLeScan is
        // called without a service filter, so every advertising device is reported.
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            ITALogger.i("device name: " + device.getName() + ", address: " + device.getAddress() + ", broadcast:" + DataUtil.byteToHexString(scanRecord) + "uuid:" + device.getUuids());
            if (mBleScanCallback != null)
                mBleScanCallback.onScan(device, rssi, scanRecord);
        }
    };

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public boolean connect(final String address, BleDeviceStateCallback stateCallback) {
        // Fails early when BLE was unavailable at construction or no address is given.
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Switching to a different device that is fully set up asks the old one to disconnect; its
        // callback closes that handle later.
        if (mConnecting && !address.equals(mBluetoothDeviceAddress)) {
            disconnect();

        } else if (mBluetoothGatt != null) {
            // A pending or same-device GATT gets no disconnection report that would close it.
            mBluetoothGatt.close();
        }

        // getRemoteDevice builds the object from the address without contacting the device; a
        // malformed address throws IllegalArgumentException rather than returning null.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        this.stateCallback = stateCallback;
        // API 23 and up choose the transport explicitly with TRANSPORT_AUTO; older versions use
        // the three-argument overload.
        if (Build.VERSION.SDK_INT >= 23) {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_AUTO);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        }
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;

        // True only means the request was issued; the outcome arrives through mGattCallback.
        return true;
    }


    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void disconnect() {
        // mAutoConnect is cleared on every call, even when there is nothing to disconnect.
        mAutoConnect = false;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        // Before services are discovered the handle is closed and dropped at once, so no
        // disconnection callback has to clean it up; after discovery disconnect() leaves closing
        // to onConnectionStateChange.
        if (!mConnecting) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        } else {
            mBluetoothGatt.disconnect();
        }

    }

    /**
     * Discards any partial frame so the next packet is read as the start of a new frame.
     */
    private void resetCommunication() {
        mLength = -1;
        mPreviousData = ByteString.EMPTY;
    }

    /**
     * 设置特征值，并读特征值
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setCharacteristicIndication() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }


        BluetoothGattCharacteristic characteristic = getIndicateCharacteristic();//拿到通知特征值
        if (characteristic == null) {//发现一个空特征值直接断开连接，
            ITALogger.d(TAG, "CharacteristicIndication null");
            this.disconnect();
            return;
        }

        // The bit tests use the Android flags PROPERTY_READ (0x02) and PROPERTY_INDICATE (0x20); a
        // characteristic with both is read once and then subscribed.
        int charaProp = characteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {//查询权限第二位
            if (mIndicateCharacteristic != null) {//特征值不为空，设置特征值不是通知状态
                setCharacteristicIndication(mIndicateCharacteristic, false);
                ITALogger.d(TAG, "setCharacteristicIndication false");
                mIndicateCharacteristic = null;
            }
            // The read result arrives in onCharacteristicRead and is fed into frame reassembly.
            mBluetoothGatt.readCharacteristic(characteristic);
        }

        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {//判断特征值权限第 6 位的值，设置为通知状态
            mIndicateCharacteristic = characteristic;
            // 设置特征通知，
            setCharacteristicIndication(characteristic, true);
            ITALogger.d(TAG, "setCharacteristicIndication true");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void readFromRemoteDevice(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        ITALogger.d(TAG, "data: " + DataUtil.byteToHexString(data));

        // Example: a 45-byte frame arrives as 20, 20 and 5 bytes. The first packet sets mLength to
        // 45 from its header; total is then 20, after the second 40, and the third is shorter than
        // 20, so all 45 bytes are unpacked and mLength returns to -1.
        ByteString total;

        // With no frame in progress the packet is taken as a new frame start and any leftover
        // mPreviousData is ignored.
        if (mLength < 0) {
            total = ByteString.copyFrom(data);

            // 帧长度位于第 2 字节起
            mLength = DataUtil.getShort(total.toByteArray(), 2);
        } else {
            total = mPreviousData.concat(ByteString.copyFrom(data));
        }

        ITALogger.d(TAG, "total hex: " + DataUtil.byteToHexString(total.toByteArray()));
        // A frame ends either at a short packet or once the collected bytes reach the announced
        // length; a frame made only of full 20-byte packets relies on the length test.
        if (data.length < MAX_PACKET_DATA_LENGTH || total.size() >= mLength) {
            DataFrame dataFrame = DataFrameFactory.unpack(total);
            ITALogger.d(TAG, dataFrame.toString());

            // Command ids 1 to 4 select auth, init, data and control handling; other ids are
            // unpacked and dropped.
            switch (dataFrame.getCmdId()) {

                case 1:
                    receiveAuthRequest(gatt, dataFrame);
                    break;

                case 2:

                    receiveInitRequest(gatt, dataFrame);
                    break;

                case 3:
                    receiveDataRequest(gatt, dataFrame);
                    break;

                case 4:
                    receiveControlDataRequest(gatt, dataFrame);
                    break;

                default:
                    break;
            }

            // Resetting mLength makes the next packet start a new frame even though mPreviousData
            // still holds this one.
            mLength = -1;
        }

        mPreviousData = total;

    }

    /**
     * 处理设备认证请求，并回复校验结果
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean receiveAuthRequest(BluetoothGatt gatt, DataFrame dataFrame) {
        // Handles command 1. The requested auth method is stored on the channel and checked per
        // method; a reply is sent whatever errCode ends as, and the result is true only when a
        // channel existed.
        boolean result = false;
        ITABLEChannelInfo itableChannelInfo;
        try {
            BLEProto.AuthRequest request = BLEProto.AuthRequest.parseFrom(dataFrame.getContent());
            ITALogger.i(TAG, "AuthRequest: " + request.toString());
            itableChannelInfo = getChannelInfo(gatt.getDevice().getAddress());

            if (itableChannelInfo != null) {
                itableChannelInfo.setmAuthMethod(request.getAuthMethod().getNumber());

                int errCode = 0;

                switch (itableChannelInfo.getmAuthMethod()) {//根据校验类型结算结果，
                    case 1:
                        // Method 1 needs both the device key and its encrypted random; the random
                        // is decrypted with the key, a failed decryption gives -4, and a fresh app
                        // random is generated either way for the reply.
                        if (request.hasDeviceKey() && request.hasAesDeviceRandom()) {
                            itableChannelInfo.setmDeviceKey(request.getDeviceKey());
                            itableChannelInfo.setmAesDevice(AesUtil.decrypt(itableChannelInfo.getmDeviceKey(), request.getAesDeviceRandom()));// 解析ase随机数
                            if (itableChannelInfo.getmAesDevice() == null) {// 解析ase随机数失败
                                errCode = -4;
                            }
                            itableChannelInfo.setmAesApp(AesUtil.generateAesAppRandom());// 生成应用ase随机数
                        } else {
                            errCode = -1;
                        }
                        break;

                    // Method 2 reads the MAC field as UTF-8 text and checks it with
                    // authenticateMacAddress; a refusal gives -1.
                    case 2:
                        String address = request.getMacAddress().toStringUtf8();
                        ITALogger.d(TAG, "mac address: " + DataUtil.byteToHexString(request.getMacAddress().toByteArray()));
                        if (!authenticateMacAddress(address)) {
                            errCode = -1;
                        }
                        break;

                    // Other method numbers get a reply with errCode 0.
                    default:
                        break;
                }

                // The request's sequence is stored first, so the reply frame is built from the
                // channel's current sequence after this update.
                itableChannelInfo.setmSerialNumber(dataFrame.getSeq());
                sendAuthResponse(errCode, itableChannelInfo);//返回蓝牙校验结果
                result = true;

            }
        } catch (InvalidProtocolBufferException e) {
            // An unparsable request drops the link and sends no reply.
            e.printStackTrace();
            disconnect();
            ITALogger.i(TAG, "Error when parse data.");
        }

        return result;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean receiveInitRequest(BluetoothGatt gatt, DataFrame dataFrame) {
        // Handles command 2. On an encrypted channel the payload is first AES-decrypted with the
        // app and device randoms stored during auth; a failed decryption replies -4 with no
        // requested fields.
        int errCode = 0;
        byte[] reqField = new byte[]{};
        byte[] data = dataFrame.getContent().toByteArray();
        final ITABLEChannelInfo itableChannelInfo = getChannelInfo(gatt.getDevice().getAddress());
        if (itableChannelInfo == null) {
            return false;
        }
        // 解密
        if (itableChannelInfo.isEncrypt()) {
            data = AesUtil.decrypt(itableChannelInfo.getmAesApp(), itableChannelInfo.getmAesDevice(), data);
            itableChannelInfo.setmSerialNumber(dataFrame.getSeq());
            if (data == null) {
                errCode = -4;
                sendInitResponse(errCode, reqField, itableChannelInfo);
                return true;
            }
        }

        try {

            final BLEProto.InitRequest request = BLEProto.InitRequest.parseFrom(data);
            ITALogger.i(TAG, "InitRequest: " + request.toString());

            // reqField lists which optional init fields the device wants; when absent it stays
            // empty and the reply carries only the fixed fields.
            if (request.hasReqField()) {
                reqField = request.getReqField().toByteArray();
            }
            final byte[] finalReqField = reqField;
            short seq = dataFrame.getSeq();
            itableChannelInfo.setmSerialNumber(seq);
            // The reply is sent 100 ms later on the main thread instead of from inside the GATT
            // callback.
            Observable.just(errCode)
                    .delay(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer code) {
                            sendInitResponse(code, finalReqField, itableChannelInfo);
                        }
                    });//延迟
            return true;
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            disconnect();
            ITALogger.i(TAG, "Error when parse data.");
        }

        return false;

    }

    /**
     * Handles command 3: optional decryption as in init, then the SendDataRequest payload is split
     * into records passed to onReceiveData. No success reply is written; only a failed decryption
     * answers through sendDataResponse with -4.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean receiveDataRequest(BluetoothGatt gatt, DataFrame dataFrame) {

        byte[] content = dataFrame.getContent().toByteArray();
        ITABLEChannelInfo itableChannelInfo = getChannelInfo(gatt.getDevice().getAddress());
        if (itableChannelInfo == null) {
            return false;
        }

        int errCode = 0;
        itableChannelInfo.setmSerialNumber(dataFrame.getSeq());

        // 解密
        if (itableChannelInfo.isEncrypt()) {
            content = AesUtil.decrypt(itableChannelInfo.getmAesApp(), itableChannelInfo.getmAesDevice(), content);
            if (content == null) {
                errCode = -4;
                sendDataResponse(errCode, itableChannelInfo);
                return true;
            }
        }

        try {

            final BLEProto.SendDataRequest request = BLEProto.SendDataRequest.parseFrom(content);
            ITALogger.i(TAG, "SendDataRequest: " + request.toString());

            byte[] data = request.getSendData().toByteArray();
            //拆解数据
            Bundle bundle = new Bundle();
            // Each record in the hex text is a 2-byte key, a 1-byte length and that many value
            // bytes; the indexing assumes two hex characters per byte. Example: bytes 00 01 02 12
            // 34 give "0001021234": key "0001", length 2, value "1234", and j moves by (3 + 2) * 2
            // = 10 to the end.
            String dataString = DataUtil.byteToHexString(data);
            int j = 0;
            // A record cut short makes substring throw StringIndexOutOfBoundsException; a repeated
            // key keeps only its last value in the bundle.
            while (j < dataString.length()) {
                String dataKey = dataString.substring(j + 0, j + 4);
                int dataLength = Integer.parseInt(dataString.substring(j + 4, j + 6), 16);

                String value = dataString.substring(j + 6, j + 6 + dataLength * 2);
                j = j + (3 + dataLength) * 2;
                bundle.putString(dataKey, value);
            }
            if (stateCallback != null) {
                stateCallback.onReceiveData(gatt.getDevice().getAddress(), bundle);
            }

            ITALogger.i(TAG, "receive data :" + dataString);

            return true;
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            disconnect();
            ITALogger.i(TAG, "Error when parse data.");
        }

        return false;
    }

    /**
     * Handles command 4 with the same decryption and record walk as receiveDataRequest, then
     * passes the channel and the undecoded frame to controlRequestCallback when sendControlRequest
     * has registered one.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean receiveControlDataRequest(BluetoothGatt gatt, DataFrame dataFrame) {

        byte[] content = dataFrame.getContent().toByteArray();
        ITABLEChannelInfo itableChannelInfo = getChannelInfo(gatt.getDevice().getAddress());
        if (itableChannelInfo == null) {
            return false;
        }

        int errCode = 0;
        itableChannelInfo.setmSerialNumber(dataFrame.getSeq());

        // 解密
        if (itableChannelInfo.isEncrypt()) {
            content = AesUtil.decrypt(itableChannelInfo.getmAesApp(), itableChannelInfo.getmAesDevice(), content);
            if (content == null) {
                errCode = -4;
                // Decryption failure is answered with a data response, the same -4 reply as
                // command 3.
                sendDataResponse(errCode, itableChannelInfo);
                return true;
            }
        }

        try {

            final BLEProto.SendDataRequest request = BLEProto.SendDataRequest.parseFrom(content);
            ITALogger.i(TAG, "ControlDataRequest: " + request.toString());

            byte[] data = request.getSendData().toByteArray();
            //拆解数据
            Bundle bundle = new Bundle();
            String dataString = DataUtil.byteToHexString(data);
            int j = 0;
            while (j < dataString.length()) {
                String dataKey = dataString.substring(j + 0, j + 4);
                int dataLength = Integer.parseInt(dataString.substring(j + 4, j + 6), 16);

                String value = dataString.substring(j + 6, j + 6 + dataLength * 2);
                j = j + (3 + dataLength) * 2;
                bundle.putString(dataKey, value);
            }
            if (controlRequestCallback != null) {
                controlRequestCallback.onRecvControlCallback(itableChannelInfo, dataFrame);
            }

            ITALogger.i(TAG, "receive data :" + dataString);

            return true;
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            disconnect();
            ITALogger.i(TAG, "Error when parse data.");
        }

        return false;
    }

    /**
     * 给设备回复认证结果
     */
    public void sendAuthResponse(int errCode, ITABLEChannelInfo itableChannelInfo) {
        // Replies to command 1 with command id 1 on success or 99 on any error. On an encrypted
        // channel the app random is encrypted with the device key; the AuthResponse body itself is
        // not encrypted, unlike the later responses.
        BLEProto.BaseResponse.Builder baseResponseBuilder = BLEProto.BaseResponse.newBuilder();
        baseResponseBuilder.setErrCode(errCode);
        BLEProto.AuthResponse.Builder builder = BLEProto.AuthResponse.newBuilder();
        builder.setBaseResponse(baseResponseBuilder);

        if (itableChannelInfo.isEncrypt()) {
            builder.setAesAppRandom(AesUtil.encrypt(itableChannelInfo.getmDeviceKey(), itableChannelInfo.getmAesApp()));// ase加密
        }

        BLEProto.AuthResponse response = builder.build();
        ITALogger.i(TAG, "AuthResponse: " + response.toString());
        DataFrame dataFrame = DataFrameFactory.pack((errCode == 0 ? 1 : 99), itableChannelInfo.getCurrentSequence(), builder.build().toByteString());
        ITALogger.i(TAG, dataFrame.toString());

        writeToRemoteDevice(itableChannelInfo, dataFrame, false);
    }

    /**
     * 按设备请求的字段回复初始化信息
     */
    public void sendInitResponse(int errCode, byte[] reqField, ITABLEChannelInfo itableChannelInfo) {

        // Replies to command 2 with command id 2 or 99. Each byte of reqField is one request code
        // compared with single-bit values from 0x01 to 0x40; for example reqField {0x02, 0x10}
        // adds the platform type and the current Unix time in seconds as an int. Unknown codes are
        // skipped.
        BLEProto.BaseResponse.Builder baseResponseBuilder = BLEProto.BaseResponse.newBuilder();
        baseResponseBuilder.setErrCode(errCode);
        BLEProto.InitResponse.Builder builder = BLEProto.InitResponse.newBuilder();
        builder.setBaseResponse(baseResponseBuilder);
        builder.setUserIdHigh(0x00000003);
        builder.setUserIdLow(0x00000005);
        for (byte field : reqField) {

            switch (field) {
                case 0x01:
                    builder.setUserNickName("nickname");
                    break;
                case 0x02:
                    builder.setPlatformType(BLEProto.EmPlatformType.EPT_andriod);
                    break;
                case 0x08:
                    builder.setOs("android " + Build.VERSION.RELEASE);
                    break;
                case 0x04:
                    builder.setModel(Build.MODEL);

                    break;
                case 0x10:
                    builder.setTime((int) (System.currentTimeMillis() / 1000));
                    break;
                case 0x20:
                    // The time zone sent is the constant 8, not read from the phone settings.
                    builder.setTimeZone(8);
                    break;
                case 0x40:
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
                    Date date = new Date();
                    builder.setTimeString(df.format(date) + 0x00000001);
                    break;

            }
        }
        BLEProto.InitResponse response = builder.build();
        ITALogger.i(TAG, "InitResponse: " + response.toString());

        // Encryption covers only the protobuf body; DataFrameFactory.pack adds the frame header
        // afterwards.
        byte[] data = response.toByteArray();
        if (itableChannelInfo.isEncrypt()) {
            data = AesUtil.encrypt(itableChannelInfo.getmAesApp(), itableChannelInfo.getmAesDevice(), data);
        }

        DataFrame dataFrame = DataFrameFactory.pack((errCode == 0 ? 2 : 99),
                itableChannelInfo.getCurrentSequence(), data);
        ITALogger.i(TAG, dataFrame.toString() + "hax:" + DataUtil.byteToHexString(dataFrame.toByteArray()));//log输出

        writeToRemoteDevice(itableChannelInfo, dataFrame, false);
        // From the caller's view the handshake completes here: onConnect fires after the init
        // reply is written, including after a -4 reply.
        if (stateCallback != null) {
            stateCallback.onConnect(mBluetoothDeviceAddress);
        }
    }

    /**
     * Replies to a data or control frame with command id 3 or 99; the body carries a fixed text as
     * recvData, encrypted like the init reply on an encrypted channel.
     */
    public void sendDataResponse(int errCode, ITABLEChannelInfo itableChannelInfo) {
        BLEProto.BaseResponse.Builder baseResponseBuilder = BLEProto.BaseResponse.newBuilder();
        baseResponseBuilder.setErrCode(errCode);
        BLEProto.SendDataResponse.Builder builder = BLEProto.SendDataResponse.newBuilder();
        builder.setBaseResponse(baseResponseBuilder);
        builder.setRecvData(ByteString.copyFromUtf8("hello, device!"));
        BLEProto.SendDataResponse response = builder.build();
        ITALogger.i(TAG, "SendDataResponse: " + response.toString());

        byte[] data = response.toByteArray();
        if (itableChannelInfo.isEncrypt()) {
            data = AesUtil.encrypt(itableChannelInfo.getmAesApp(), itableChannelInfo.getmAesDevice(), data);
        }
        DataFrame dataFrame = DataFrameFactory.pack((errCode == 0 ? 3 : 99),
                itableChannelInfo.getCurrentSequence(), data);
        ITALogger.i(TAG, dataFrame.toString());

        writeToRemoteDevice(itableChannelInfo, dataFrame, false);
    }

    /**
     * 给设备发送控制指令
     *
     * @return 当前序号，找不到设备时返回 -96
     */
    public int sendControlRequest(String deviceMac, byte[] controlData, BleControlRequestCallback controlRequestCallback) {
        // The new callback replaces any earlier one for all devices. The frame uses command id 4
        // and a sequence drawn from the channel, is recorded on the channel after writing, and the
        // channel's current sequence is returned.
        this.controlRequestCallback = controlRequestCallback;
        ITABLEChannelInfo itableChannelInfo = getChannelInfo(deviceMac);
        if (itableChannelInfo == null) {
            return -96;
        }
        short seq = itableChannelInfo.sequensor();
        BLEProto.RecvControlData.Builder controlBuilder = BLEProto.RecvControlData.newBuilder();
        BLEProto.BasePush.Builder basePushBuilder = BLEProto.BasePush.newBuilder();
        controlBuilder.setBasePush(basePushBuilder);
        controlBuilder.setControlData(ByteString.copyFrom(controlData));
        BLEProto.RecvControlData controlRequest = controlBuilder.build();

        ITALogger.i(TAG, "SendControlData: " + DataUtil.byteToHexString(controlData));
        byte[] data = controlRequest.toByteArray();
        if (itableChannelInfo.isEncrypt()) {
            data = AesUtil.encrypt(itableChannelInfo.getmAesApp(), itableChannelInfo.getmAesDevice(), data);
        }

        DataFrame dataFrame = DataFrameFactory.pack(4, seq, data);

        ITALogger.i(TAG, dataFrame.toString());

        writeToRemoteDevice(itableChannelInfo, dataFrame, true);
        return itableChannelInfo.getCurrentSequence();
    }

    public void destroy() {
        // disconnect may only ask the remote side to disconnect; any handle still held afterwards
        // is closed and cleared here, so this instance keeps no GATT handle.
        disconnect();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * 设置特征值通知
     *
     * @param characteristic
     * @param enabled
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setCharacteristicIndication(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // setCharacteristicNotification only changes local delivery; the remote device starts or
        // stops indicating after the client configuration descriptor write, done here for the
        // indicate characteristic alone. Disabling writes DISABLE_NOTIFICATION_VALUE, which turns
        // off both notifications and indications.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        if (GattAttributes.INDICATE_CHARACTERISTICS.equalsIgnoreCase(characteristic.getUuid().toString())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Sends the whole packed frame in one characteristic write, with no splitting into
     * MAX_PACKET_DATA_LENGTH pieces. Without a discovered write characteristic nothing is sent and
     * nothing is recorded; the record flag is true only for control requests.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void writeToRemoteDevice(ITABLEChannelInfo itableChannelInfo, DataFrame data, boolean record) {

        BluetoothGattCharacteristic characteristic = getWriteCharacteristic();
        if (characteristic != null) {
            characteristic.setValue(data.toByteArray());
            mBluetoothGatt.writeCharacteristic(characteristic);
            if (record) {
                itableChannelInfo.recordCommand(data);
            }
        }
    }

    /**
     * 验证设备mac地址
     *
     * @param address 设备上报的mac地址
     * @return 验证结果
     */
    private boolean authenticateMacAddress(String address) {
        // TODO 验证mac地址合法性
        return true;
    }


    /**
     * Returns null when there is no GATT handle, services are not yet discovered, or the device
     * lacks the service or characteristic; setCharacteristicIndication then disconnects.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BluetoothGattCharacteristic getIndicateCharacteristic() {
        BluetoothGattCharacteristic characteristic = null;
        if (mBluetoothGatt != null) {
            BluetoothGattService mainService = mBluetoothGatt.getService(UUID.fromString(GattAttributes.SERVICE));
            if (mainService != null) {
                characteristic = mainService.getCharacteristic(UUID.fromString(GattAttributes.INDICATE_CHARACTERISTICS));
            }
        }

        return characteristic;
    }

    /**
     * Same lookup for the write characteristic; a null result makes writeToRemoteDevice skip the
     * write.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BluetoothGattCharacteristic getWriteCharacteristic() {
        BluetoothGattCharacteristic characteristic = null;
        if (mBluetoothGatt != null) {
            BluetoothGattService mainService = mBluetoothGatt.getService(UUID.fromString(GattAttributes.SERVICE));
            if (mainService != null) {
                characteristic = mainService.getCharacteristic(UUID.fromString(GattAttributes.WRITE_CHARACTERISTICS));
            }
        }
        return characteristic;
    }

    /**
     * Returns null for a MAC with no live connection.
     */
    private ITABLEChannelInfo getChannelInfo(String id) {
        return mChannelMap.get(id);
    }
}
