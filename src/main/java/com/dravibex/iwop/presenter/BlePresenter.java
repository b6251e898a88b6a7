/*
 * Bridges a page-level Bluetooth Low Energy API onto the BleManager singleton. Each public method
 * takes a callbackId, runs guard checks, calls BleManager and answers through
 * mViewCallback.triggerSuccess or triggerFail. Things that happen asynchronously are pushed as
 * named events through triggerEvent with JSON string payloads: scan results, connection changes,
 * characteristic values and adapter state. openBluetoothAdapter must run first because it sets
 * mHasInit, which most other calls require, and closeBluetoothAdapter clears it again. Devices
 * seen while scanning are kept in mAllDevices, so later lookups by MAC can find devices that are
 * not connected.
 */
package com.dravibex.iwop.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;
import com.dravibex.networking.network.ResHelper;
import com.dravibex.iwop.utils.JsonArrayParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlePresenter {

    /**
     * Event names handed to triggerEvent. Each one labels a kind of pushed notification, so
     * changing a string changes the event the page receives.
     */
    private static final String CMD_NAME_ON_BLE_CHARACRACTERISTIC_VALUE_CHANGE = "onBLECharacteristicValueChange";
    private static final String CMD_NAME_ON_BLE_CONNECTION_STATE_CHANGE = "onBLEConnectionStateChange";
    private static final String CMD_NAME_ON_BLUETOOTH_DEVICE_FOUND = "onBluetoothDeviceFound";
    private static final String CMD_NAME_ON_BLUETOOTH_ADAPTER_STATE_CHANGE = "onBluetoothAdapterStateChange";
    /**
     * Devices reported by the current scan. onScanning appends to it and a successful scan start
     * clears it. A device reported several times is added each time, and getDeviceByMac returns
     * the first match.
     */
    List<BleDevice> mAllDevices;
    private PageViewCallbackKt mViewCallback;
    /**
     * True between a successful openBluetoothAdapter and closeBluetoothAdapter. While it is false,
     * assertWithBaseCheck and getBluetoothAdapterState refuse to work.
     */
    private boolean mHasInit;
    /**
     * Scanning flag cached from BleManager's scan state in the scan callbacks and reported by
     * triggerEventScan. It is only refreshed there, so it can lag the real state between
     * callbacks.
     */
    private boolean mScanning;

    /**
     * Binds the presenter to the callback used for every reply and event. The constructor is
     * private, so this is the only way to build one.
     */
    public static BlePresenter create(PageViewCallbackKt viewCallback) {
        return new BlePresenter(viewCallback);
    }

    private BlePresenter(PageViewCallbackKt viewCallback) {
        mViewCallback = viewCallback;
        mAllDevices = new ArrayList<>();
    }

    /**
     * Routes adapter on/off broadcasts and ACL connect/disconnect broadcasts to
     * stateChangeReceiver. Pair it with unregisterBroadcastReceiver on the same Context.
     */
    public void registerBroadcastReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(stateChangeReceiver, filter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. The catch
     * reduces that to a log line, so a second call does no harm.
     */
    public void unregisterBroadcastReceiver(Context context) {
        try {
            context.unregisterReceiver(stateChangeReceiver);
        } catch (Exception e) {
            Logger.i(1, "重复解注册");
        }
    }

    public void openBluetoothAdapter(String callbackId) {
        // init runs before the enabled check, so BleManager is initialised even when this call
        // fails with ERR_MSG_BLE_NOT_AVAILABLE. In that case mHasInit keeps its old value.
        BleManager.getInstance().init(ApplicationIWOP.getInstance());
        if (!BleManager.getInstance().isBlueEnable()) {
            mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_NOT_AVAILABLE", null);
            return;
        }

        // Global settings: one reconnect retry after 5000 ms, writes split into 20-byte packets, a
        // 10000 ms connect timeout and a 5000 ms operation timeout. createBLEConnection later
        // overwrites the connect timeout.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
        mHasInit = true;
        mViewCallback.triggerSuccess(callbackId, (String) null);
    }

    public void closeBluetoothAdapter(String callbackId) {
        // Disconnects every device, then tears BleManager down and clears mHasInit. Later calls
        // fail with ERR_MSG_BLE_NOT_INIT until the adapter is opened again.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        mHasInit = false;
        // A null callbackId closes silently, with no reply.
        if (callbackId != null) {
            mViewCallback.triggerSuccess(callbackId, (String) null);
        }
    }

    public void getBluetoothAdapterState(String callbackId) {
        // Checks only mHasInit, not whether Bluetooth is on, so with the adapter off it still
        // succeeds and reports available=false. discovering is read from BleManager's live scan
        // state, not from mScanning.
        if (!mHasInit) {
            mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_NOT_INIT", null);
            return;
        }
        boolean scanning = BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING;
        boolean blueEnable = BleManager.getInstance().isBlueEnable();

        JSONObject json = ResHelper.create()
                .put("discovering", scanning)
                .put("available", blueEnable)
                .JSON();

        mViewCallback.triggerSuccess(callbackId, json);
    }

    public void getBluetoothDevices(String callbackId) {
        // Returns the devices from the last scan as cached in mAllDevices, repeats included, each
        // shaped by wrapDeviceToJSON.
        if (assertWithBaseCheck(callbackId)) return;
        JSONArray devices = wrapDevicesToJSONArray(mAllDevices);
        JSONObject result = ResHelper.create()
                .put("devices", devices)
                .JSON();
        mViewCallback.triggerSuccess(callbackId, result);
    }

    public void getConnectedBluetoothDevices(String callbackId, List<String> serviceUuids) {
        if (assertWithBaseCheck(callbackId)) return;
        // Lists the devices BleManager currently holds connections to, in the same JSON shape as
        // scan results.
        JSONArray jsonArray = wrapDevicesToJSONArray(BleManager.getInstance().getAllConnectedDevice());
        JSONObject result = ResHelper.create()
                .put("devices", jsonArray)
                .JSON();
        mViewCallback.triggerSuccess(callbackId, result);
    }

    public void startBluetoothDevicesDiscovery(String callbackId, List<String> serviceUuids) {
        // serviceUuids must not be null. An empty list scans with no service filter.
        if (assertWithBaseCheck(callbackId)) return;
        BleScanRuleConfig.Builder builder = new BleScanRuleConfig.Builder();
        int uuidSize = serviceUuids.size();
        UUID[] uuids = new UUID[uuidSize];
        for (int i = 0; i < serviceUuids.size(); i++) {
            try {
                uuids[i] = UUID.fromString(serviceUuids.get(i));
            } catch (Exception ex) {
                Logger.e("create UUID error:" + serviceUuids.get(i));
            }
        }
        BleScanRuleConfig ruleConfig;
        // Example: an empty list gives uuidSize 0 and a rule with no filter, while two UUID
        // strings give a two-entry service filter.
        if (uuidSize > 0) {
            ruleConfig = builder.setServiceUuids(uuids).build();
        } else {
            ruleConfig = builder.setServiceUuids(null).build();
        }

        // The rule is stored inside BleManager, so it also shapes any later scan until it is
        // replaced.
        BleManager.getInstance().initScanRule(ruleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Both the start and finish callbacks refresh mScanning and push an adapter-state
                // event, so the page sees discovering switch on and then off.
                mScanning = BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING;
                triggerEventScan();
            }

            @Override
            public void onScanStarted(boolean success) {
                mScanning = BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING;
                triggerEventScan();
                Logger.i(1, "onScanStarted", success, mScanning);
                // Only a successful start clears the cache, so results from an earlier scan stay
                // listed if starting fails. A failed start while a scan is already running is
                // still answered with success.
                if (success) {
                    mViewCallback.triggerSuccess(callbackId, (String) null);
                    mAllDevices.clear();
                } else if (!mScanning) {
                    mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_NOT_AVAILABLE", null);
                } else {
                    mViewCallback.triggerSuccess(callbackId, (String) null);
                }
            }

            @Override
            public void onScanning(BleDevice result) {
                // Each result is cached and also pushed at once as onBluetoothDeviceFound. The
                // event's devices field holds that single device object.
                mAllDevices.add(result);

                JSONObject object = wrapDeviceToJSON(result);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(object);
                String data = ResHelper.create()
                        .put("devices", object)
                        .JsonStr();
                mViewCallback.triggerEvent(CMD_NAME_ON_BLUETOOTH_DEVICE_FOUND, data);
            }
        });
    }

    public void stopBluetoothDevicesDiscovery(String callbackId) {
        if (assertWithBaseCheck(callbackId)) return;
        // Replies with success right after requesting the stop, without waiting for the scan to
        // end.
        BleManager.getInstance().cancelScan();
        mViewCallback.triggerSuccess(callbackId, (String) null);
    }

    public void createBLEConnection(String callbackId, String deviceId, int timeout) {
        if (assertWithBaseCheck(callbackId)) return;
        // A timeout of zero or less falls back to 10000 ms. The value is written into BleManager's
        // shared connect timeout, so it stays in force for later connections too.
        if (timeout <= 0) timeout = 10000;
        BleManager.getInstance().setConnectOverTime(timeout);
        try {
            // Connects by MAC string. Connection events echo deviceId exactly as the caller passed
            // it, not the MAC read from the BleDevice.
            BleManager.getInstance().connect(deviceId, new BleGattCallback() {
                @Override
                public void onStartConnect() {

                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_CONNECTION_FAIL", exception.toString());
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    // Success sends the reply and also a connected=true event. The ACL broadcast
                    // handled by stateChangeReceiver can push another event for the same link.
                    mViewCallback.triggerSuccess(callbackId, (String) null);
                    String data = ResHelper.create()
                            .put("deviceId", deviceId)
                            .put("connected", true)
                            .JsonStr();
                    mViewCallback.triggerEvent(CMD_NAME_ON_BLE_CONNECTION_STATE_CHANGE, data);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    Logger.i(1, "onDisConnected");
                    String data = ResHelper.create()
                            .put("deviceId", deviceId)
                            .put("connected", false)
                            .JsonStr();
                    mViewCallback.triggerEvent(CMD_NAME_ON_BLE_CONNECTION_STATE_CHANGE, data);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.i(1, "connectBle err:" + e.toString());
            mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_CONNECTION_FAIL", "deviceId不合法");
        } catch (Exception e) {
            Logger.i(1, "connectBle err:" + e.toString());
            mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_CONNECTION_FAIL", e.getMessage());
        }
    }

    public void closeBLEConnection(String callbackId, String deviceId) {
        if (assertWithBaseCheck(callbackId)) return;
        // Looks only at connected devices, so an unknown or already disconnected id fails with
        // ERR_MSG_BLE_NO_DEVICE. The reply is sent as soon as the disconnect is requested.
        BleDevice device = getConnectedDeviceByMac(deviceId);
        if (assertNullCheck(callbackId, device, "ERR_MSG_BLE_NO_DEVICE")) return;
        BleManager.getInstance().disconnect(device);
        mViewCallback.triggerSuccess(callbackId, (String) null);
    }

    public void getBLEDeviceServices(String callbackId, String deviceId) {
        if (assertWithBaseCheck(callbackId)) return;
        // The device may come from the connected list or the scan cache. A null service list from
        // BleManager is also reported as ERR_MSG_BLE_NO_DEVICE.
        BleDevice device = getDeviceByMac(deviceId);
        if (assertNullCheck(callbackId, device, "ERR_MSG_BLE_NO_DEVICE")) return;
        List<BluetoothGattService> services = BleManager.getInstance().getBluetoothGattServices(device);
        if (assertNullCheck(callbackId, services, "ERR_MSG_BLE_NO_DEVICE")) return;
        // Each service becomes an object with uuid and isPrimary, where isPrimary is false for
        // secondary services.
        JSONArray servicesArray = new JsonArrayParser<BluetoothGattService>().wrapToJSONArray(services, (service, jsonObject) -> {
            jsonObject
                    .put("uuid", service.getUuid())
                    .put("isPrimary", service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY);
        });

        JSONObject result = ResHelper.create()
                .put("services", servicesArray)
                .JSON();
        mViewCallback.triggerSuccess(callbackId, result);
    }

    public void getBLEDeviceCharacteristics(String callbackId, String deviceId, String serviceId) {
        if (assertWithBaseCheck(callbackId)) return;
        BleDevice bleDevice = getDeviceByMac(deviceId);
        if (assertNullCheck(callbackId, bleDevice, "ERR_MSG_BLE_NO_DEVICE")) return;
        // A GATT handle is required, so a device known only from scanning fails with
        // ERR_MSG_BLE_NO_DEVICE.
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (assertNullCheck(callbackId, gatt, "ERR_MSG_BLE_NO_DEVICE")) return;
        // The service is found by parsed UUID, so the case of the hex digits in serviceId does not
        // matter.
        BluetoothGattService gatService = gatt.getService(UUID.fromString(serviceId));
        if (assertNullCheck(callbackId, gatService, "ERR_MSG_BLE_NO_SERVICE")) return;
        List<BluetoothGattCharacteristic> characteristics = BleManager.getInstance().getBluetoothGattCharacteristics(gatService);
        JSONArray jsonArray = new JsonArrayParser<BluetoothGattCharacteristic>().wrapToJSONArray(characteristics, (characteristic, jsonObject) -> {
            // Each flag is one bit of the properties mask. For example, 0x12 (READ 0x02 plus
            // NOTIFY 0x10) gives read and notify true and all write flags false.
            int property = characteristic.getProperties();
            JSONObject properties = ResHelper.create()
                    .put("read", (property & BluetoothGattCharacteristic.PROPERTY_READ) > 0)
                    .put("write", (property & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
                    .put("writeNoResponse", (property & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
                    .put("notify", (property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                    .put("indicate", (property & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0)
                    .JSON();
            jsonObject.put("uuid", characteristic.getUuid().toString())
                    .put("properties", properties);
        });
        JSONObject result = ResHelper.create()
                .put("characteristics", jsonArray)
                .JSON();
        mViewCallback.triggerSuccess(callbackId, result);
    }

    public void writeBLECharacteristicValue(String callbackId,
                                            String deviceId,
                                            String serviceId,
                                            String characteristicId,
                                            byte[] value) {
        // Requires the characteristic to allow write or write-without-response before anything is
        // sent.
        if (assertWithFullCheck(callbackId, deviceId, serviceId, characteristicId, BluetoothGattCharacteristic.PROPERTY_WRITE)) return;
        BleDevice device = getDeviceByMac(deviceId);
        if (assertNullCheck(callbackId, device, "ERR_MSG_BLE_NO_DEVICE")) return;
        // The false argument turns off BleManager's packet splitting, so value goes out as a
        // single write and the 20-byte split setting does not apply.
        BleManager.getInstance().write(device, serviceId, characteristicId, value, false,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Logger.i(1, "writeSuccess", current, total);
                        mViewCallback.triggerSuccess(callbackId, (String) null);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Logger.i(1, "onWriteFailure", exception.toString());
                        mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_SYSTEM_ERROR", exception.getDescription());
                    }
                });
    }

    public void readBLECharacteristicValue(String callbackId,
                                           String deviceId,
                                           String serviceId,
                                           String characteristicId) {
        // Requires PROPERTY_READ on the characteristic.
        if (assertWithFullCheck(callbackId, deviceId, serviceId, characteristicId, BluetoothGattCharacteristic.PROPERTY_READ)) return;
        BleDevice device = getDeviceByMac(deviceId);
        if (assertNullCheck(callbackId, device, "ERR_MSG_BLE_NO_DEVICE")) return;
        BleManager.getInstance().read(device, serviceId, characteristicId, new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                Logger.i(1, "readSuccess", Arrays.toString(data));
                // The reply carries no data. The bytes arrive afterwards through the
                // onBLECharacteristicValueChange event, the same event used for notifications.
                mViewCallback.triggerSuccess(callbackId, (String) null);
                triggerEventNotify(deviceId, serviceId, characteristicId, data);
            }

            @Override
            public void onReadFailure(BleException exception) {
                Logger.i(1, "readFail", exception.toString());
                mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_SYSTEM_ERROR", exception.getDescription());
            }
        });
    }

    public void notifyBLECharacteristicValueChange(String callbackId,
                                                   String deviceId,
                                                   String serviceId,
                                                   String characteristicId,
                                                   boolean enable) {
        // Requires PROPERTY_NOTIFY, so a characteristic that supports only indicate is refused,
        // even for enable=false.
        if (assertWithFullCheck(callbackId, deviceId, serviceId, characteristicId, BluetoothGattCharacteristic.PROPERTY_NOTIFY)) return;
        BleDevice device = getDeviceByMac(deviceId);
        if (assertNullCheck(callbackId, device, "ERR_MSG_BLE_NO_DEVICE")) return;
        // Disabling stops notifications and replies at once. Enabling replies only when the
        // subscription succeeds, and from then on forwards each changed value as an event.
        if (!enable) {
            BleManager.getInstance().stopNotify(device, serviceId, characteristicId);
            mViewCallback.triggerSuccess(callbackId, (String) null);
            return;
        }

        BleManager.getInstance().notify(device, serviceId, characteristicId, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                Logger.i(1, "onNotifySuccess");
                mViewCallback.triggerSuccess(callbackId, (String) null);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_SYSTEM_ERROR", exception.toString());
                Logger.i(1, "onNotifyFailure", exception.toString());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Logger.i(1, "onCharacteristicChanged", Arrays.toString(data));
                triggerEventNotify(deviceId, serviceId, characteristicId, data);
            }
        });
    }

    private JSONObject wrapDeviceToJSON(BleDevice device) {
        // Bytes are masked with 0xFF so each is sent as 0 to 255; for example, byte -1 becomes
        // 255. A device with no scan record gets an empty advertisData array.
        byte[] advertisData = device.getScanRecord();
        JSONArray simpleAdvertisData = new JSONArray();
        if (advertisData != null) {
            for (short data : advertisData) {
                simpleAdvertisData.put(data & 0xFF);
            }
        }
        JSONObject object = ResHelper.create()
                .put("name", device.getName())
                .put("deviceId", device.getMac())
                .put("RSSI", device.getRssi())
                .put("advertisData", simpleAdvertisData)
                .JSON();
        return object;
    }

    private JSONArray wrapDevicesToJSONArray(List<BleDevice> devices) {
        JSONArray jsonArray = new JSONArray();
        for (BleDevice device : devices) {
            jsonArray.put(wrapDeviceToJSON(device));
        }
        return jsonArray;
    }

    private BleDevice getConnectedDeviceByMac(String deviceId) {
        // Matches only connected devices, comparing MACs exactly with TextUtils.equals.
        List<BleDevice> devices = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice device : devices) {
            if (TextUtils.equals(device.getMac(), deviceId)) {
                return device;
            }
        }
        return null;
    }

    private BleDevice getDeviceByMac(String deviceId) {
        // Connected devices are searched before the scan cache, so a device found in both resolves
        // to its connected entry.
        List<BleDevice> devices = BleManager.getInstance().getAllConnectedDevice();
        devices.addAll(mAllDevices);
        for (BleDevice device : devices) {
            if (TextUtils.equals(device.getMac(), deviceId)) {
                return device;
            }
        }
        return null;
    }

    private BluetoothGattService getServiceById(BleDevice device, String serviceId) {
        // Matches the service by its UUID text with case ignored, whereas
        // getBLEDeviceCharacteristics parses serviceId into a UUID.
        List<BluetoothGattService> services = BleManager.getInstance().getBluetoothGattServices(device);
        for (BluetoothGattService service : services) {
            if (service.getUuid().toString().equalsIgnoreCase(serviceId)) {
                return service;
            }
        }
        return null;
    }

    private BluetoothGattCharacteristic getcharacteristicById(BluetoothGattService service, String characteristicId) {
        BluetoothGattCharacteristic characteristic;
        // Parses characteristicId into a UUID. The service gives null when it has no such
        // characteristic, and the caller reports that as ERR_MSG_BLE_NO_CHARACTERISTIC.
        characteristic = service.getCharacteristic(UUID.fromString(characteristicId));
        return characteristic;
    }

    private void triggerEventNotify(String deviceId, String serviceId, String characteristicId, byte[] data) {
        // The ids are echoed as the caller passed them, and the bytes become unsigned ints; for
        // example, 0x01 and 0xFF give [1, 255]. Null data gives an empty value array.
        JSONArray value = new JSONArray();
        if (data != null) {
            for (short byteData : data) {
                value.put(byteData & 0xFF);
            }
        }
        String jsonData = ResHelper.create()
                .put("deviceId", deviceId)
                .put("serviceId", serviceId)
                .put("characteristicId", characteristicId)
                .put("value", value)
                .JsonStr();
        mViewCallback.triggerEvent(CMD_NAME_ON_BLE_CHARACRACTERISTIC_VALUE_CHANGE, jsonData);
    }

    private void triggerEventScan() {
        // Combines the live enabled state with the cached mScanning flag.
        boolean blueEnable = BleManager.getInstance().isBlueEnable();
        String data = ResHelper.create()
                .put("available", blueEnable)
                .put("discovering", mScanning)
                .JsonStr();
        mViewCallback.triggerEvent(CMD_NAME_ON_BLUETOOTH_ADAPTER_STATE_CHANGE, data);
    }


    // 检查是否有service或 characteristic
    private boolean assertNullCheck(String callbackId, Object value, String error) {
        // Sends the given error and returns true when value is null, so a caller can return at
        // once. A return of false means carry on.
        if (value == null) {
            mViewCallback.triggerFail(callbackId, error, null);
            return true;
        }
        return false;
    }

    /**
     * Returns true after sending ERR_MSG_BLE_PROPERTY_NOT_SUPPORT when the operation is
     * unsupported, so true means stop, as in the other assert helpers. Any property value not
     * listed in the switch, such as a combined mask, is refused.
     */
    private boolean assertWithProperty(String callbackId, int properties, int property) {
        boolean result = true;
        switch (property) {
            case BluetoothGattCharacteristic.PROPERTY_NOTIFY:
            case BluetoothGattCharacteristic.PROPERTY_READ:
                if ((properties & property) <= 0) {
                    result = false;
                }
                break;
            case BluetoothGattCharacteristic.PROPERTY_WRITE:
                // Write passes if either write bit is set. For properties 0x04, 0x04 & WRITE(0x08)
                // is 0 but the WRITE_NO_RESPONSE test gives 0x04, so result stays true and the
                // method returns false.
                if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0 &&
                        (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
                    result = false;
                }
                break;
            case BluetoothGattCharacteristic.PROPERTY_INDICATE:
                if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) <= 0) {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        if (!result) {
            mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_PROPERTY_NOT_SUPPORT", null);
        }
        return !result;
    }

    /**
     * Runs the checks in order: base state, known device, GATT handle, service, characteristic,
     * then property. It stops at the first failure, so at most one failure reply is sent.
     */
    private boolean assertWithFullCheck(String callbackId, String deviceId, String serviceId, String charId, int property) {
        if (assertWithBaseCheck(callbackId)) {
            return true;
        }
        BleDevice device = getDeviceByMac(deviceId);
        if (assertNullCheck(callbackId, device, "ERR_MSG_BLE_NO_DEVICE")
                || assertNullCheck(callbackId, BleManager.getInstance().getBluetoothGatt(device), "ERR_MSG_BLE_NO_DEVICE")) {
            return true;
        }
        BluetoothGattService service = getServiceById(device, serviceId);
        if (assertNullCheck(callbackId, service, "ERR_MSG_BLE_NO_SERVICE")) {
            return true;
        }
        BluetoothGattCharacteristic characteristic = getcharacteristicById(service, charId);
        if (assertNullCheck(callbackId, characteristic, "ERR_MSG_BLE_NO_CHARACTERISTIC")) {
            return true;
        }
        // property为0时不检查properties
        if (property == 0) return false;
        return assertWithProperty(callbackId, characteristic.getProperties(), property);
    }

    private boolean assertWithBaseCheck(String callbackId) {
        // The enabled check runs before the init check, so with Bluetooth off callers get
        // ERR_MSG_BLE_NOT_AVAILABLE even if the adapter was never opened.
        if (!BleManager.getInstance().isBlueEnable()) {
            mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_NOT_AVAILABLE", null);
            return true;
        }
        if (!mHasInit) {
            mViewCallback.triggerFail(callbackId, "ERR_MSG_BLE_NOT_INIT", null);
            return true;
        }
        return false;
    }

    public boolean isSupportBle() {
        // Reads the platform's BLE feature flag. The result does not depend on whether the adapter
        // is on or the presenter is initialised.
        return ApplicationIWOP.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Turns system broadcasts into page events. An ACL change for any remote device, not only
     * links made through this presenter, produces onBLEConnectionStateChange.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(1, "action", action);
            if (action == null) {
                return;
            }
            String data;
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                String address = ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress();
                data = ResHelper.create()
                        .put("deviceId", address)
                        .put("connected", true)
                        .JsonStr();
                mViewCallback.triggerEvent(CMD_NAME_ON_BLE_CONNECTION_STATE_CHANGE, data);
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Logger.i(1, "ble", "ACTION_ACL_DISCONNECTED");
                String address = ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress();
                data = ResHelper.create()
                        .put("deviceId", address)
                        .put("connected", false)
                        .JsonStr();
                mViewCallback.triggerEvent(CMD_NAME_ON_BLE_CONNECTION_STATE_CHANGE, data);
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing EXTRA_STATE reads as 0, matches no case and is ignored. Only the
                // settled ON and OFF states push an adapter-state event; the transitional states
                // are only logged.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                Logger.i(1, "ble", "state change " + state);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        triggerEventScan();
                        Logger.i(1, "STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        triggerEventScan();
                        Logger.i(1, "STATE_ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.i(1, "TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.i(1, "STATE_TURNING_OFF");
                        break;
                }
            }
        }
    };


}
