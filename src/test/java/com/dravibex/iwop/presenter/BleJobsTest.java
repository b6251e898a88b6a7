/*
 * Exercises the web page's Bluetooth LE bridge against Robolectric shadows of the adapter and one
 * device. setUp builds a device with one primary service holding one characteristic, makes a GATT
 * connection expose that service, queues a scan result, logs in and opens the first home app. js()
 * sends one bridge command and returns host.news() right after it. In the page the callback ids
 * count up with each call, so in bleFromPage cbN belongs to the Nth command: openBluetoothAdapter
 * is the 2nd (cb2), writeBLECharacteristicValue the 9th (cb9) and closeBluetoothAdapter the 14th
 * (cb14).
 */
package com.dravibex.iwop.presenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/** BLE from a web app page: the page's bridge calls, through BlePresenter and FastBle, on a device of the host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class BleJobsTest {

    private static final String MAC = "11:22:33:44:55:66";
    /**
     * Service and characteristic ids are in the Bluetooth base UUID form; the page passes them as
     * strings and replies are matched against these same strings.
     */
    private static final String SVC = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String CHR = "0000ffe1-0000-1000-8000-00805f9b34fb";

    private AppHost host;
    private BluetoothDevice mDevice;
    private BluetoothGattCharacteristic mChar;

    @Before
    public void setUp() {
        host = new AppHost();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter reports itself as enabled, so opening it from the page can succeed.
        shadowOf(adapter).setEnabled(true);
        mDevice = adapter.getRemoteDevice(MAC);
        shadowOf(mDevice).setName("Printer");
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SVC), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Read, write and notify only: the characteristics reply must show exactly these as true,
        // with writeNoResponse and indicate false.
        mChar = new BluetoothGattCharacteristic(UUID.fromString(CHR), BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(mChar);
        // Runs when the app opens a GATT connection to the device. It adds the service for
        // discovery and allows notifications on mChar before connecting.
        shadowOf(mDevice).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(mChar);
            g.connect();
        });
        // in range: a scan finds it
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(mDevice, null, -60, 0));
        // log in and open the first app of the home screen
        host.launch().tap("tv_agree");
        // Fixed waits instead of polling, so on a slower run a later tap may find its view
        // missing.
        host.waitMs(2500);
        host.type("edt_user_name", "zhangsan");
        host.type("edt_user_pwd", "123456");
        host.tap("btn_account_login").waitMs(3000);
        // Both home dialogs are answered with button 2, then the first home item opens the web app
        // page.
        host.dialog(2).dialog(2).tap("item_title");
        host.news();
    }

    private String js(String command, String params) {
        host.js(command, params);
        return host.news();
    }

    @Test
    public void bleFromPage() {
        String dev = "{\"deviceId\":\"" + MAC + "\"";
        String ch = dev + ",\"serviceId\":\"" + SVC + "\",\"characteristicId\":\"" + CHR + "\"";
        // Before openBluetoothAdapter every query fails with not-initialised. The same error
        // returns after closeBluetoothAdapter at the end, so closing resets that state.
        assertTrue(js("getBluetoothAdapterState", "{}").contains("ERR_MSG_BLE_NOT_INIT"));
        assertTrue(js("openBluetoothAdapter", "{}").contains("triggerSuccess('cb2'"));
        assertTrue(js("getBluetoothAdapterState", "{}").contains("\"available\":true"));
        String news = js("startBluetoothDevicesDiscovery", "{\"services\":[]}");
        assertTrue(news, news.contains("triggerSuccess('cb4'") && news.contains("onBluetoothDeviceFound")
                && news.contains("\"name\":\"Printer\""));
        assertTrue(js("getBluetoothDevices", "{}").contains("\"deviceId\":\"" + MAC + "\",\"RSSI\":-60"));
        news = js("createBLEConnection", dev + "}");
        assertTrue(news, news.contains("triggerSuccess('cb6'") && news.contains("\"connected\":true"));
        news = js("getBLEDeviceServices", dev + "}");
        assertTrue(news, news.contains(SVC) && news.contains("\"isPrimary\":true"));
        news = js("getBLEDeviceCharacteristics", dev + ",\"serviceId\":\"" + SVC + "\"}");
        assertTrue(news, news.contains("\"read\":true,\"write\":true,\"writeNoResponse\":false,\"notify\":true,\"indicate\":false"));
        assertTrue(js("writeBLECharacteristicValue", ch + ",\"value\":[27,64]}").contains("triggerSuccess('cb9'"));
        // The first GATT object the device created is the one the page's connection uses, so its
        // last written bytes must be the page's [27, 64].
        BluetoothGatt gatt = shadowOf(mDevice).getBluetoothGatts().get(0);
        assertTrue(java.util.Arrays.equals(new byte[]{27, 64}, shadowOf(gatt).getLatestWrittenBytes()));
        // (byte) 200 is stored as -56. The reply still shows 200, so bytes reach the page as
        // unsigned values.
        mChar.setValue(new byte[]{1, (byte) 200});
        news = js("readBLECharacteristicValue", ch + "}");
        assertTrue(news, news.contains("triggerSuccess('cb10'") && news.contains("\"value\":[1,200]"));
        assertTrue(js("notifyBLECharacteristicValueChange", ch + ",\"state\":true}").contains("triggerSuccess('cb11'"));
        // Calls the app's GATT callback directly as if the device had notified, then settles so
        // the event is delivered on the main thread.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, mChar, new byte[]{7});
        host.settle();
        news = host.news();
        assertTrue(news, news.contains("onBLECharacteristicValueChange") && news.contains("\"value\":[7]"));
        news = js("closeBLEConnection", dev + "}");
        assertTrue(news, news.contains("triggerSuccess('cb12'") && news.contains("\"connected\":false"));
        assertTrue(js("stopBluetoothDevicesDiscovery", "{}").contains("\"discovering\":false"));
        assertTrue(js("closeBluetoothAdapter", "{}").contains("triggerSuccess('cb14'"));
        assertTrue(js("getBluetoothDevices", "{}").contains("ERR_MSG_BLE_NOT_INIT"));
    }

    /** A device that was scanned but not connected answers ERR_MSG_BLE_NO_DEVICE. */
    @Test
    public void unconnectedDevice() {
        js("openBluetoothAdapter", "{}");
        assertTrue(js("startBluetoothDevicesDiscovery", "{}").contains("onBluetoothDeviceFound"));   // no services given: any device
        String dev = "{\"deviceId\":\"" + MAC + "\"";
        // Each of the three queries names the scanned device without a connection, and each must
        // fail with no-device instead of touching GATT.
        assertTrue(js("getBLEDeviceServices", dev + "}").contains("ERR_MSG_BLE_NO_DEVICE"));
        assertTrue(js("getBLEDeviceCharacteristics", dev + ",\"serviceId\":\"" + SVC + "\"}").contains("ERR_MSG_BLE_NO_DEVICE"));
        assertTrue(js("readBLECharacteristicValue", dev + ",\"serviceId\":\"" + SVC + "\",\"characteristicId\":\"" + CHR + "\"}")
                .contains("ERR_MSG_BLE_NO_DEVICE"));
    }
}
