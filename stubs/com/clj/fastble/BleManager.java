// Stand-in for FastBle (com.clj.fastble, not served): BLE through android.bluetooth. A scan runs on the
// adapter's BluetoothLeScanner for 10 s; connect opens a BluetoothGatt and discovers its services;
// read, write and notify go through that gatt. Callbacks come on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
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
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final BleManager sInstance = new BleManager();
    /**
     * A fixed 10 s, because the scan rule's own scan timeout is never read here. In FastBle the
     * rule's timeout, 10 s unless set, ends the scan.
     */
    private static final long SCAN_TIME = 10000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int WRITE = 0;
    private static final int READ = 1;
    private static final int NOTIFY = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> mConnections = new LinkedHashMap<>();
    private final Runnable mScanEnd = this::cancelScan;
    private Application mContext;
    private BluetoothAdapter mAdapter;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private BleScanState mScanState = BleScanState.STATE_IDLE;
    private ScanCallback mScan;
    private BleScanCallback mScanCallback;
    private List<BleDevice> mScanResults;
    private int mReConnectCount;
    private long mReConnectInterval;
    private int mSplitWriteNum = 20;
    private long mConnectOverTime = 10000;
    private int mOperateTimeout = 5000;

    public static BleManager getInstance() {
        return sInstance;
    }

    /** Only the first call of an application counts (a test host may start several in one process). */
    public synchronized void init(Application app) {
        if (mContext != app) {
            mContext = app;
            BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
            mAdapter = manager != null ? manager.getAdapter() : null;
            mConnections.clear();
            mScanState = BleScanState.STATE_IDLE;
        }
    }

    /** The stand-in logs nothing. */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /** A failed connect is tried again count times, interval ms apart. */
    public BleManager setReConnectCount(int count, long interval) {
        mReConnectCount = count;
        mReConnectInterval = interval;
        return this;
    }

    /** Bytes per packet of a split write. */
    public BleManager setSplitWriteNum(int num) {
        mSplitWriteNum = num;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        mConnectOverTime = time;
        return this;
    }

    public int getOperateTimeout() {
        return mOperateTimeout;
    }

    public BleManager setOperateTimeout(int timeout) {
        mOperateTimeout = timeout;
        return this;
    }

    public boolean isBlueEnable() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public BleScanState getScanSate() {
        return mScanState;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config;
    }

    /** onScanStarted(false) when Bluetooth is off or a scan runs; each device is reported once. */
    public synchronized void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = isBlueEnable() && mScanState == BleScanState.STATE_IDLE ? mAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        List<ScanFilter> filters = new ArrayList<>();
        // Only the rule's service UUIDs filter the scan here, and any device names or MACs set in
        // the rule are ignored. FastBle drops results that match none of those.
        if (mScanRule.getServiceUuids() != null) {
            for (UUID uuid : mScanRule.getServiceUuids()) {
                if (uuid != null) {
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
                }
            }
        }
        List<BleDevice> found = new ArrayList<>();
        mScanState = BleScanState.STATE_SCANNING;
        mScanCallback = callback;
        mScanResults = found;
        post(() -> callback.onScanStarted(true));
        mScan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                post(() -> {
                    for (BleDevice device : found) {
                        if (device.getMac().equals(result.getDevice().getAddress())) {
                            return;
                        }
                    }
                    byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
                    BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), record);
                    found.add(device);
                    callback.onScanning(device);
                });
            }
        };
        scanner.startScan(filters.isEmpty() ? null : filters, new ScanSettings.Builder().build(), mScan);
        mHandler.postDelayed(mScanEnd, SCAN_TIME);
    }

    public synchronized void cancelScan() {
        if (mScanState != BleScanState.STATE_SCANNING) {
            return;
        }
        mHandler.removeCallbacks(mScanEnd);
        if (isBlueEnable() && mAdapter.getBluetoothLeScanner() != null) {
            mAdapter.getBluetoothLeScanner().stopScan(mScan);
        }
        mScanState = BleScanState.STATE_IDLE;
        mScan = null;
        BleScanCallback callback = mScanCallback;
        List<BleDevice> found = mScanResults;
        post(() -> callback.onScanFinished(found));
    }

    /** Throws IllegalArgumentException for a malformed MAC. */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        return connect(new BleDevice(mAdapter.getRemoteDevice(mac), 0, null), callback);
    }

    public synchronized BluetoothGatt connect(BleDevice device, BleGattCallback callback) {
        if (device == null || !isBlueEnable()) {
            post(() -> callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth is off or no device")));
            return null;
        }
        post(callback::onStartConnect);
        return new Connection(device, callback).connect();
    }

    public void disconnect(BleDevice device) {
        Connection connection = connection(device);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void disconnectAllDevice() {
        List<Connection> connections;
        synchronized (this) {
            connections = new ArrayList<>(mConnections.values());
        }
        for (Connection connection : connections) {
            connection.disconnect();
        }
    }

    /** Ends the scan and the connections; init stays. */
    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    /** A new list each call; null before init. */
    public synchronized List<BleDevice> getAllConnectedDevice() {
        if (mContext == null) {
            return null;
        }
        List<BleDevice> devices = new ArrayList<>();
        for (Connection connection : mConnections.values()) {
            devices.add(connection.mDevice);
        }
        return devices;
    }

    /** null when the device is not connected. */
    public BluetoothGatt getBluetoothGatt(BleDevice device) {
        Connection connection = connection(device);
        return connection != null ? connection.mGatt : null;
    }

    /** null when the device is not connected. */
    public List<BluetoothGattService> getBluetoothGattServices(BleDevice device) {
        BluetoothGatt gatt = getBluetoothGatt(device);
        return gatt != null ? gatt.getServices() : null;
    }

    public List<BluetoothGattCharacteristic> getBluetoothGattCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    /** With split, data goes in packets of setSplitWriteNum bytes, each reported to onWriteSuccess. */
    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data, boolean split, BleWriteCallback callback) {
        if (data == null) {
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "data is Null!")));
            return;
        }
        Connection connection = connection(device);
        BluetoothGattCharacteristic characteristic = connection != null ? connection.find(uuidService, uuidWrite) : null;
        if (characteristic == null) {
            post(() -> callback.onWriteFailure(notFound()));
            return;
        }
        int size = split && mSplitWriteNum > 0 ? mSplitWriteNum : Math.max(data.length, 1);
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i == 0 || i < data.length; i += size) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        }
        connection.start(WRITE, characteristic, callback, packets);
    }

    public void read(BleDevice device, String uuidService, String uuidRead, BleReadCallback callback) {
        Connection connection = connection(device);
        BluetoothGattCharacteristic characteristic = connection != null ? connection.find(uuidService, uuidRead) : null;
        if (characteristic == null) {
            post(() -> callback.onReadFailure(notFound()));
            return;
        }
        connection.start(READ, characteristic, callback, null);
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Connection connection = connection(device);
        BluetoothGattCharacteristic characteristic = connection != null ? connection.find(uuidService, uuidNotify) : null;
        if (characteristic == null) {
            post(() -> callback.onNotifyFailure(notFound()));
            return;
        }
        connection.start(NOTIFY, characteristic, callback, null);
    }

    public boolean stopNotify(BleDevice device, String uuidService, String uuidNotify) {
        Connection connection = connection(device);
        BluetoothGattCharacteristic characteristic = connection != null ? connection.find(uuidService, uuidNotify) : null;
        if (characteristic == null) {
            return false;
        }
        synchronized (connection) {
            connection.mNotifies.remove(characteristic.getUuid());
        }
        boolean result = connection.mGatt.setCharacteristicNotification(characteristic, false);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            result &= connection.mGatt.writeDescriptor(descriptor);
        }
        return result;
    }

    private synchronized Connection connection(BleDevice device) {
        return device != null ? mConnections.get(device.getMac()) : null;
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private static BleException notFound() {
        return new BleException(BleException.ERROR_CODE_OTHER, "device not connected or characteristic not found");
    }

    /** One device's gatt, from connect until it is disconnected. */
    private class Connection extends BluetoothGattCallback {
        private static final int CONNECTING = 0;
        private static final int CONNECTED = 1;
        private static final int ENDED = 2;

        final BleDevice mDevice;
        final Map<UUID, BleNotifyCallback> mNotifies = new HashMap<>();
        private final BleGattCallback mCallback;
        private final Map<String, Op> mOps = new HashMap<>();
        private final Runnable mTimeout = () -> failConnect(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
        BluetoothGatt mGatt;
        private int mState = CONNECTING;
        private boolean mActive;
        private int mRetries;

        Connection(BleDevice device, BleGattCallback callback) {
            mDevice = device;
            mCallback = callback;
        }

        BluetoothGatt connect() {
            mHandler.postDelayed(mTimeout, mConnectOverTime);
            // the callbacks may come before connectGatt returns
            BluetoothGatt gatt = mDevice.getDevice().connectGatt(mContext, false, this);
            if (mGatt == null) {
                mGatt = gatt;
            }
            return gatt;
        }

        void disconnect() {
            mActive = true;
            mGatt.disconnect();
        }

        BluetoothGattCharacteristic find(String uuidService, String uuidCharacteristic) {
            try {
                BluetoothGattService service = mGatt.getService(UUID.fromString(uuidService));
                return service != null ? service.getCharacteristic(UUID.fromString(uuidCharacteristic)) : null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        void start(int kind, BluetoothGattCharacteristic characteristic, Object callback, List<byte[]> packets) {
            new Op(kind, characteristic, callback, packets).start();
        }

        private void failConnect(BleException exception) {
            synchronized (this) {
                if (mState != CONNECTING) {
                    return;
                }
                mState = ENDED;
            }
            mHandler.removeCallbacks(mTimeout);
            if (mGatt != null) {
                mGatt.disconnect();
                mGatt.close();
                mGatt = null;
            }
            if (mRetries < mReConnectCount) {
                mRetries++;
                mHandler.postDelayed(() -> {
                    mState = CONNECTING;
                    connect();
                }, mReConnectInterval);
            } else {
                post(() -> mCallback.onConnectFail(mDevice, exception));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                mGatt = gatt;
                if (!gatt.discoverServices()) {
                    failConnect(new BleException(BleException.ERROR_CODE_GATT, "discoverServices failed"));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected;
                synchronized (this) {
                    wasConnected = mState == CONNECTED;
                    if (wasConnected) {
                        mState = ENDED;
                    }
                }
                if (!wasConnected) {
                    failConnect(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status=" + status));
                    return;
                }
                synchronized (BleManager.this) {
                    mConnections.remove(mDevice.getMac());
                }
                gatt.close();
                post(() -> mCallback.onDisConnected(mActive, mDevice, gatt, status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failConnect(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status=" + status));
                return;
            }
            synchronized (this) {
                if (mState != CONNECTING) {
                    return;
                }
                mState = CONNECTED;
            }
            mHandler.removeCallbacks(mTimeout);
            synchronized (BleManager.this) {
                mConnections.put(mDevice.getMac(), this);
            }
            post(() -> mCallback.onConnectSuccess(mDevice, gatt, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Op op = op(WRITE, characteristic);
            if (op == null) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                op.fail(new BleException(BleException.ERROR_CODE_GATT, "write status=" + status));
                return;
            }
            byte[] packet = op.mPackets.get(op.mIndex);
            int current = ++op.mIndex;
            int total = op.mPackets.size();
            BleWriteCallback callback = (BleWriteCallback) op.mCallback;
            post(() -> callback.onWriteSuccess(current, total, packet));
            if (current < total) {
                mHandler.removeCallbacks(op);
                op.start();
            } else {
                op.end();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            read(characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            read(characteristic, characteristic.getValue(), status);
        }

        private void read(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            Op op = op(READ, characteristic);
            if (op == null) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                op.fail(new BleException(BleException.ERROR_CODE_GATT, "read status=" + status));
            } else if (op.end()) {
                post(() -> ((BleReadCallback) op.mCallback).onReadSuccess(value));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Op op = op(NOTIFY, descriptor.getCharacteristic());
            if (op == null) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                op.fail(new BleException(BleException.ERROR_CODE_GATT, "descriptor write status=" + status));
            } else {
                op.notifying();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            changed(characteristic, characteristic.getValue());
        }

        private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
            BleNotifyCallback callback;
            synchronized (this) {
                callback = mNotifies.get(characteristic.getUuid());
            }
            if (callback != null) {
                post(() -> callback.onCharacteristicChanged(value));
            }
        }

        private synchronized Op op(int kind, BluetoothGattCharacteristic characteristic) {
            return mOps.get(kind + characteristic.getUuid().toString());
        }

        /** A read, write or notify set-up waiting for its gatt callback; runs as its timeout. */
        private class Op implements Runnable {
            final int mKind;
            final BluetoothGattCharacteristic mCharacteristic;
            final Object mCallback;
            final List<byte[]> mPackets;
            int mIndex;

            Op(int kind, BluetoothGattCharacteristic characteristic, Object callback, List<byte[]> packets) {
                mKind = kind;
                mCharacteristic = characteristic;
                mCallback = callback;
                mPackets = packets;
            }

            String key() {
                return mKind + mCharacteristic.getUuid().toString();
            }

            void start() {
                synchronized (Connection.this) {
                    mOps.put(key(), this);
                }
                mHandler.postDelayed(this, mOperateTimeout);
                boolean sent;
                if (mKind == WRITE) {
                    mCharacteristic.setValue(mPackets.get(mIndex));
                    sent = mGatt.writeCharacteristic(mCharacteristic);
                } else if (mKind == READ) {
                    sent = mGatt.readCharacteristic(mCharacteristic);
                } else {
                    sent = mGatt.setCharacteristicNotification(mCharacteristic, true);
                    BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(CLIENT_CONFIG);
                    // A characteristic without the CLIENT_CONFIG descriptor counts as subscribed
                    // here. FastBle's notify reports onNotifyFailure when that descriptor is
                    // missing.
                    if (sent && descriptor == null) {
                        notifying();
                    } else if (sent) {
                        // A characteristic that lacks the notify property gets indications enabled
                        // instead. FastBle's notify always writes the enable-notification value
                        // and leaves indications to its separate indicate call.
                        boolean indicate = (mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
                        descriptor.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        sent = mGatt.writeDescriptor(descriptor);
                    }
                }
                if (!sent) {
                    fail(new BleException(BleException.ERROR_CODE_OTHER, "gatt refused the operation"));
                }
            }

            void notifying() {
                if (end()) {
                    BleNotifyCallback callback = (BleNotifyCallback) mCallback;
                    synchronized (Connection.this) {
                        mNotifies.put(mCharacteristic.getUuid(), callback);
                    }
                    post(callback::onNotifySuccess);
                }
            }

            /** false when the operation had already ended. */
            boolean end() {
                mHandler.removeCallbacks(this);
                synchronized (Connection.this) {
                    return mOps.remove(key(), this);
                }
            }

            void fail(BleException exception) {
                if (!end()) {
                    return;
                }
                post(() -> {
                    if (mKind == WRITE) {
                        ((BleWriteCallback) mCallback).onWriteFailure(exception);
                    } else if (mKind == READ) {
                        ((BleReadCallback) mCallback).onReadFailure(exception);
                    } else {
                        ((BleNotifyCallback) mCallback).onNotifyFailure(exception);
                    }
                });
            }

            @Override
            public void run() {
                fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        }
    }
}
