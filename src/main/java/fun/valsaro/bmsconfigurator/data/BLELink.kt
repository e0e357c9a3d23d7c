/*
 * Runs one BLE session at a time: a scan lists devices by address, connect opens GATT, and once
 * notifications are enabled the link reports Connected and drains its frame queue. Frames are
 * written one at a time. Each is released by its write callback, or held until a matching reply or
 * a 300 ms timeout. Incoming chunks are reassembled, decrypted and reported as DataReceived, and
 * Finished follows each emptied batch. State is touched on the main looper, and callbacks from a
 * replaced gatt are dropped.
 */
package `fun`.valsaro.bmsconfigurator.data

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import `fun`.valsaro.bmsconfigurator.data.model.BleEvent
import `fun`.valsaro.bmsconfigurator.data.protocol.BleProtocol
import `fun`.valsaro.bmsconfigurator.ui.DeviceFound
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import java.util.UUID

/**
 * Bluetooth LE link to a scooter's UART service: scans, connects, writes queued frames one at a
 * time and joins notifications into whole frames. Every callback is handled on the main looper.
 */
@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
class BLELink(private val context: Context) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Unlimited capacity, so trySend does not drop a report while the channel is open.
     */
    private val events = Channel<ConnectionState>(Channel.UNLIMITED)

    /**
     * Link reports in order; a channel, so equal DataReceived frames in a row all arrive.
     */
    val state: Flow<ConnectionState> = events.receiveAsFlow()

    private var prot = BleProtocol()
    private var gatt: BluetoothGatt? = null
    private var rx: BluetoothGattCharacteristic? = null

    private val queue = ArrayDeque<Pair<List<UByte>, Boolean>>()
    /**
     * Init means idle, so enqueue must start the queue itself. CharWrite means a write is in
     * flight, and Wait means the write is done and a reply is awaited under the timeout.
     */
    private var event: BleEvent = BleEvent.Init
    private var waitResponse = false
    private var request: List<UByte> = emptyList()
    // uptime at which the queue started running; null while it is dry
    private var started: Long? = null
    private val received = mutableListOf<UByte>()
    /**
     * When the timeout expires, the waiting frame is given up and the next one is written.
     */
    private val timeout = Runnable { next() }

    private val found = LinkedHashMap<String, DeviceFound>()
    private var onFound: (List<DeviceFound>) -> Unit = {}

    private val adapter get() = context.getSystemService(BluetoothManager::class.java)?.adapter

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val name = result.device.name ?: return
            val mac = result.device.address
            // Each address is reported once per scan.
            if (found.containsKey(mac)) return
            val data = result.scanRecord?.manufacturerSpecificData
            // The type is the first byte of the first manufacturer-data entry, read as 0..255;
            // with no such data it is 0.
            val type = if (data != null && data.size() > 0) data.valueAt(0)?.firstOrNull()?.toInt()?.and(0xff) ?: 0 else 0
            found[mac] = DeviceFound(name, mac, 0, type)
            onFound(found.values.toList())
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            handler.post {
                if (g != gatt) return@post
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A drop reported by the device clears all link state and is reported as
                    // Disconnected.
                    disconnect()
                    events.trySend(ConnectionState.Disconnected)
                }
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            handler.post {
                if (g != gatt) return@post
                val service = g.getService(UART_SERVICE) ?: return@post
                rx = service.getCharacteristic(UART_RX)
                val tx = service.getCharacteristic(UART_TX)
                // Notifications are enabled both locally and by writing the descriptor; that
                // write's callback signals that the link can be used.
                g.setCharacteristicNotification(tx, true)
                val cccd = tx.getDescriptor(CCCD)
                cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                g.writeDescriptor(cccd)
            }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            handler.post {
                if (g != gatt) return@post
                events.trySend(ConnectionState.Connected)
                // Frames enqueued before rx existed stayed in the queue because next returned
                // early; this starts them.
                if (event == BleEvent.Init) next()
            }
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            handler.post {
                if (g != gatt || event !is BleEvent.CharWrite) return@post
                // After its write, a frame that expects a reply holds the queue. If the reply
                // arrived before this callback, waitResponse is already false and the queue moves
                // on at once.
                if (waitResponse) {
                    event = BleEvent.Wait
                    handler.postDelayed(timeout, RESPONSE_TIMEOUT_MS)
                } else {
                    next()
                }
            }
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
            val value = c.value ?: return
            handler.post { if (g == gatt) receive(value.map { it.toUByte() }) }
        }
    }

    fun startScan(onFound: (List<DeviceFound>) -> Unit) {
        found.clear()
        this.onFound = onFound
        adapter?.bluetoothLeScanner?.startScan(scanCallback)
    }

    fun stopScan() {
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    fun connect(mac: String, prot: BleProtocol) {
        this.prot = prot
        events.trySend(ConnectionState.Connecting)
        gatt = adapter?.getRemoteDevice(mac)?.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    fun disconnect() {
        handler.removeCallbacks(timeout)
        queue.clear()
        received.clear()
        event = BleEvent.Init
        started = null
        rx = null
        // gatt is cleared before disconnect and close, so the state callback that follows fails
        // the gatt check and sends no Disconnected.
        val g = gatt
        gatt = null
        g?.disconnect()
        g?.close()
    }

    /**
     * Queues a frame; one that waits for a response holds the queue until its reply (a frame with
     * the same command and argument) arrives or the timeout passes.
     */
    fun enqueue(frame: List<UByte>, waitResponse: Boolean = true) {
        queue.addLast(frame to waitResponse)
        // Only an idle link starts writing here; otherwise the frame waits behind the current one.
        if (event == BleEvent.Init) next()
    }

    private fun next() {
        handler.removeCallbacks(timeout)
        // Without gatt or rx, the item stays queued and event is left as it was.
        val g = gatt ?: return
        val c = rx ?: return
        val item = queue.removeFirstOrNull()
        if (item == null) {
            // the link is idle before it says so: the report may queue the next frames at once
            val start = started
            event = BleEvent.Init
            started = null
            // Finished is sent only if a frame was written since the last idle, carrying the
            // milliseconds since the first of them.
            start?.let { events.trySend(ConnectionState.Finished(SystemClock.uptimeMillis() - it)) }
            return
        }
        if (started == null) started = SystemClock.uptimeMillis()
        request = item.first
        waitResponse = item.second
        event = BleEvent.CharWrite(SystemClock.uptimeMillis())
        // The frame is encrypted just before writing, while request keeps the plain frame for
        // matching replies.
        c.value = prot.encrypt(item.first).map { it.toByte() }.toByteArray()
        c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        g.writeCharacteristic(c)
    }

    /**
     * Joins notification chunks into whole `55 AA len ...` frames (len + 6 bytes each) and reports
     * each one; a late reply to an earlier frame does not release the frame that waits.
     */
    internal fun receive(data: List<UByte>) {
        received += data
        while (true) {
            // Bytes before a 0x55 0xAA pair are dropped; a trailing lone 0x55 is kept in case 0xAA
            // begins the next chunk.
            while (received.isNotEmpty() && !(received[0] == HEADER0 && (received.size == 1 || received[1] == HEADER1))) {
                received.removeAt(0)
            }
            if (received.size < 3) return
            // The frame length is the third byte plus 6: a length byte of 2 means 8 bytes in all.
            // A shorter buffer waits for more chunks.
            val size = received[2].toInt() + 6
            if (received.size < size) return
            val frame = received.subList(0, size).toList()
            // The frame is copied before its bytes are removed, and the loop goes on with any
            // further frames in the same chunk.
            received.subList(0, size).clear()
            val data = prot.decrypt(frame)
            events.trySend(ConnectionState.DataReceived(data))
            // A reply matches when its bytes 4 and 5 equal the request's. If the write callback
            // has already run, the next frame goes out now; otherwise clearing waitResponse lets
            // that callback release it.
            if (waitResponse && event != BleEvent.Init && data.getOrNull(4) == request.getOrNull(4) && data.getOrNull(5) == request.getOrNull(5)) {
                if (event == BleEvent.Wait) next() else waitResponse = false
            }
        }
    }

    private companion object {
        const val RESPONSE_TIMEOUT_MS = 300L
        val HEADER0: UByte = 0x55u
        val HEADER1: UByte = 0xAAu
        val UART_SERVICE: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        val UART_RX: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        val UART_TX: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
