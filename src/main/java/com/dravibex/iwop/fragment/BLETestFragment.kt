/*
 * Drives a BLE printing test through a shared BleManager instance from a list of tappable rows.
 * initView builds fixed action rows with addItem and addChildItem. Each row stores a
 * SettingItemHolder as its view tag, and every row's ClickItems listener switches on that holder's
 * tag. Scanning fills mDevices and a "devices" group with TAG_DEVICE rows. Tapping one of those
 * rows connects to the device and, on success, stores it in mLastDevice, which the write action
 * needs before it sends command and text bytes.
 */
package com.dravibex.iwop.fragment

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.daldenix.utils.DifViewUtils
import com.daldenix.utils.Logger
import com.dravibex.iwop.R
import com.dravibex.iwop.general.BlePrintCommands

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.UUID

import org.json.JSONArray

class BLETestFragment : AppBaseV4Fragment() {

    /**
     * Holds what a row needs when it is tapped: its title, its action tag and, for device rows,
     * the scanned BleDevice. addChildItem puts it in the TextView's tag so ClickItems can read it
     * back.
     */
    inner class SettingItemHolder constructor(val title: String, val tag: Int) {

        var content: String? = null
        var uuid: String? = null

        /**
         * Set only by the device constructor, and passed to connect when a TAG_DEVICE row is
         * tapped.
         */
        var mBleDevice: BleDevice? = null

        constructor(title: String, tag: Int, content: String) : this(title, tag) {
            this.content = content
        }

        constructor(title: String, tag: Int, content: String, uuid: String) : this(title, tag) {
            this.content = content
            this.uuid = uuid
        }

        constructor(title: String, tag: Int, device: BleDevice) : this(title, tag) {
            mBleDevice = device
        }
    }

    /**
     * ClickItems dispatches on these action tags. TAG_DEVICE marks rows created from scan results
     * rather than from the fixed action list built in initView.
     */
    companion object {
        private const val TAG_INIT = 100
        private const val TAG_DISCOVER = 101
        private const val TAG_CONNECT = 102
        private const val TAG_WRITE = 103
        private const val TAG_CLEAR = 104
        private const val TAG_CHARR_PROP = 105

        private const val TAG_BYTE = 106

        private const val TAG_DEVICE = 200
    }

    private lateinit var mTextView: TextView

    /**
     * Devices already listed during the current scan. onScanning uses it to drop repeat reports,
     * and onScanStarted clears it.
     */
    private lateinit var mDevices: MutableList<BleDevice>

    /**
     * Device from the latest successful connect. A connect failure or a disconnect resets it to
     * null, and TAG_WRITE writes nothing while it is null.
     */
    var mLastDevice: BleDevice? = null


    override fun initArguments(savedInstanceState: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ble_test
    }

    override fun onVisibilityChange(isShown: Boolean) {
    }

    /**
     * Created here so that scan callbacks always find an existing list to clear and add to.
     */
    override fun initVar(context: Context) {
        mDevices = mutableListOf()
    }

    /**
     * Only the fixed action group is built here; the l_layout_devices box stays empty until a scan
     * reports named devices.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mTextView = mView.findViewById(R.id.tv_msg)

        val mBox = mView.findViewById<LinearLayoutCompat>(R.id.l_layout_actions)
        val mDevicesBox = mView.findViewById<LinearLayoutCompat>(R.id.l_layout_devices)

        val actions = mutableListOf<SettingItemHolder>()
        actions.add(SettingItemHolder("初始化", TAG_INIT))
        actions.add(SettingItemHolder("搜索", TAG_DISCOVER))
        actions.add(SettingItemHolder("断开", TAG_CLEAR))
        actions.add(SettingItemHolder("写入", TAG_WRITE))
        actions.add(SettingItemHolder("生成byte", TAG_BYTE))
        actions.add(SettingItemHolder("char prop", TAG_CHARR_PROP))
        addItem("web", actions, mBox)

    }

    override fun loadData() {
    }

    override fun handleMessage(msg: Message) {
    }


    /**
     * Each row is a TextView 60dp tall with 16dp of left padding. It gets its own ClickItems
     * instance, but every instance dispatches on the holder stored in the tag.
     */
    fun addChildItem(item: SettingItemHolder, parent: ViewGroup) {
        val text = TextView(mContext)
        text.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DifViewUtils.dp2px(mContext, 60F))
        text.setPadding(DifViewUtils.dp2px(mContext, 16F), 0, 0, 0)
        text.text = item.title
        text.textSize = 17F
        text.gravity = Gravity.CENTER_VERTICAL
        text.background = ContextCompat.getDrawable(mContext, R.drawable.selector_item_divider1)
        text.tag = item
        text.setOnClickListener(ClickItems())

        parent.addView(text)
    }

    /**
     * Inflates with the parent so layout params resolve, but with attachToRoot false, so the group
     * is added only by the addView below. Rows appear in itemList order.
     */
    fun addItem(title: String, itemList: MutableList<SettingItemHolder>, parent: ViewGroup) {

        val items = LayoutInflater.from(mContext).inflate(R.layout.layout_test_item, parent, false) as ViewGroup
        val mTitle = items.findViewById<TextView>(R.id.tv_test_item_title)
        mTitle.text = title
        for (item in itemList) {
            addChildItem(item, items)
        }
        parent.addView(items)

    }

    /**
     * if null,to creating ....
     */
    fun checkItemBox(boxDevices: ViewGroup?): ViewGroup {

        // Reuses the first child of the box as the devices group when that child is a ViewGroup;
        // otherwise it inflates a new "devices" group. Because onScanStarted removes all views,
        // the first named device of each scan creates a fresh group. If boxDevices is null, the
        // group is returned but attached nowhere.
        var box = (boxDevices?.getChildAt(0)) as? ViewGroup
        if (null == box) {

            box = LayoutInflater.from(mContext).inflate(R.layout.layout_test_item, boxDevices, false) as ViewGroup
            val mTitle = box.findViewById<TextView>(R.id.tv_test_item_title)
            mTitle.text = "devices"
            boxDevices?.addView(box)
        }
        return box
    }


    /**
     * Sends one write to mLastDevice on the given service and characteristic. Success and failure
     * are only logged, so callers never learn the outcome. Each call is made without waiting for
     * the previous write's callback.
     */
    private fun simpleWrite(sUUID: UUID, cUUID: UUID, orderData: ByteArray) {

        BleManager.getInstance().write(mLastDevice, sUUID.toString(), cUUID.toString(), orderData, false, object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                Logger.i(1, "writeSuccess", current, total)
            }

            override fun onWriteFailure(exception: BleException) {
                Logger.i(1, "onWriteFailure", exception.toString())
            }

        })
    }

    /**
     * Masks each byte with 0xFF so signed values print as 0..255. For example, byte -1 becomes 255
     * and 0x1B stays 27.
     */
    private fun byteToJSON(bytes: ByteArray): JSONArray {
        val result = JSONArray()
        for (byte in bytes) result.put(byte.toInt() and 0xFF)
        return result
    }

    inner class ClickItems : View.OnClickListener {
        override fun onClick(v: View) {

            // Every row built by addChildItem carries a SettingItemHolder tag, so this cast holds
            // for views created here.
            val holder = v.tag as SettingItemHolder
            when {

                holder.tag == TAG_INIT -> {
                    // When the fragment has no activity, run is skipped and nothing is
                    // initialised. Otherwise the shared BleManager gets logging, the reconnect
                    // count and interval, a split-write size of 20, and the connect and operation
                    // timeouts exactly as passed.
                    activity?.run {
                        BleManager.getInstance().init(this.application)
                        BleManager.getInstance()
                                .enableLog(true)
                                .setReConnectCount(1, 5000)
                                .setSplitWriteNum(20)
                                .setConnectOverTime(10000)
                                .operateTimeout = 5000
                    }

                }

                holder.tag == TAG_DISCOVER -> {

                    // The device box is looked up again on each scan instead of being kept from
                    // initView.
                    val mDeviceBox = mView.findViewById<LinearLayoutCompat>(R.id.l_layout_devices)

                    BleManager.getInstance().scan(object : BleScanCallback() {
                        override fun onScanFinished(scanResultList: List<BleDevice>) {
                            Logger.i(1, "onComplete: search")
                            // Appends to the existing message text, so the "complete" marker piles
                            // up over repeated scans.
                            mTextView.text = "${mTextView.text}\n\ncomplete"
                        }

                        override fun onScanStarted(success: Boolean) {
                            // Clears both the rows and the list at the start, so each scan shows
                            // only its own results.
                            mDeviceBox.removeAllViews()
                            mDevices.clear()
                        }

                        override fun onScanning(bleDevice: BleDevice) {
                            bleDevice.run {
                                val deviceName = this.name
                                // contains relies on BleDevice equality; a device reported again
                                // is only logged.
                                if (mDevices.contains(this)) {
                                    Logger.i(1, "设备重复,不添加")
                                } else {
                                    // A device with a null or empty name is neither shown nor
                                    // remembered, so each later report of it passes through this
                                    // check again.
                                    if (!TextUtils.isEmpty(deviceName)) {
                                        mDevices.add(this)
                                        val checkBox = checkItemBox(mDeviceBox)

                                        addChildItem(SettingItemHolder(deviceName, TAG_DEVICE, this), checkBox)

                                    }
                                }
                            }
                        }
                    })
                }
                // The connection result reaches this fragment only through the callbacks below,
                // which set or clear mLastDevice.
                holder.tag == TAG_DEVICE -> {
                    val holder = v.tag as SettingItemHolder
                    BleManager.getInstance().connect(holder.mBleDevice, object : BleGattCallback() {
                        override fun onStartConnect() {
                            Logger.i(1, "onStartConnect")
                        }

                        override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                            Logger.i(1, "onConnectFail", exception.toString())
                            mLastDevice = null
                        }

                        override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt, status: Int) {
                            Logger.i(1, "onDisConnected", isActiveDisConnected, status)
                            mLastDevice = null
                        }

                        override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                            Logger.i(1, "onConnectSuccess", status)
                            mLastDevice = bleDevice
                        }

                    })
                }
                // mLastDevice is cleared here only when the library reports the disconnect through
                // onDisConnected.
                holder.tag == TAG_CLEAR -> {
                    BleManager.getInstance().disconnectAllDevice()
                }
                holder.tag == TAG_WRITE -> {

                    // gattServices is null when no device is connected; in that case the guard
                    // below returns before any write.
                    val gattServices = if (mLastDevice == null) null else BleManager.getInstance().getBluetoothGattServices(mLastDevice)

                    // Nothing is written if no device is connected, the device exposes fewer than
                    // two services, or that service has no characteristics.
                    if (gattServices == null || gattServices.size < 2 || gattServices[1].characteristics.isEmpty()) {
                        Logger.i(1, "writeException", "no service to write")
                        return
                    }
                    // Default target is the first characteristic of the second service. It is kept
                    // only if no service has a characteristic that advertises
                    // write-without-response.
                    var writeSService: UUID = gattServices[1].uuid
                    var writeCharacteristic: UUID = gattServices[1].characteristics[0].uuid // 可写的特征值

                    // break leaves only the inner loop, so later services are still searched and a
                    // later match overwrites an earlier one. If services A and C both have such a
                    // characteristic, C's first one is used.
                    for (bluetoothGattService in gattServices) {
                        Logger.i(1, "u1", bluetoothGattService.uuid.toString(), bluetoothGattService.type)

                        for (c in bluetoothGattService.characteristics) {
                            val u2 = c.uuid
                            val property = c.properties
                            // The infix and binds tighter than >, so the mask is tested before the
                            // comparison. Properties 0x0C (write 0x08 | no-response 0x04) make
                            // both flags true; 0x08 alone sets only isWriteable.
                            val isWriteable = property and BluetoothGattCharacteristic.PROPERTY_WRITE > 0
                            val isWritaNoResponse = property and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE > 0

                            Logger.i(1, "u2", u2.toString(), isWriteable || isWritaNoResponse, Integer.toBinaryString(c.properties))
                            // use the first characteristic of this service that supports write without response
                            if (isWritaNoResponse) {
                                writeSService = bluetoothGattService.uuid
                                writeCharacteristic = c.uuid
                                break
                            }
                        }
                    }
                    try {


                        // The text lines are encoded as GBK bytes before they are sent.
                        val GBK = Charset.forName("gbk")

                        // Sent in this order: reset, default line spacing, center alignment,
                        // eighteen copies of the header line, NORMAL, then four newlines. All of
                        // them go to the same characteristic.
                        simpleWrite(writeSService, writeCharacteristic, BlePrintCommands.RESET) // 初始化
                        simpleWrite(writeSService, writeCharacteristic, BlePrintCommands.LINE_SPACING_DEFAULT)
                        simpleWrite(writeSService, writeCharacteristic, BlePrintCommands.ALIGN_CENTER)

                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))

                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        simpleWrite(writeSService, writeCharacteristic, "-----示例公司-----\n".toByteArray(GBK))
                        // NORMAL comes after the header lines, and the trailing newlines are the
                        // last bytes sent.
                        simpleWrite(writeSService, writeCharacteristic, BlePrintCommands.NORMAL)
                        simpleWrite(writeSService, writeCharacteristic, "\n\n\n\n".toByteArray(GBK))

                    } catch (e: UnsupportedEncodingException) {
                        // Only logged; writes issued before the exception are not undone.
                        Logger.i(1, "writeException", e.toString())
                        e.printStackTrace()
                    }
                }
                // Logs the same command bytes and header line that TAG_WRITE sends, as 0..255 JSON
                // arrays. This works without any connection.
                holder.tag == TAG_BYTE -> {
                    Logger.i(1, byteToJSON(BlePrintCommands.RESET).toString())
                    Logger.i(1, byteToJSON(BlePrintCommands.LINE_SPACING_DEFAULT).toString())
                    Logger.i(1, byteToJSON(BlePrintCommands.ALIGN_CENTER).toString())

                    val GBK = Charset.forName("gbk")
                    Logger.i(1, byteToJSON("-----示例公司-----\n".toByteArray(GBK)).toString())
                }
            }

        }
    }


}
