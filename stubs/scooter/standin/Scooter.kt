// Stand-in for the scooter, a device: a simulated scooter with a battery (BMS), an optional external
// battery and an ESC, reached through Robolectric's Bluetooth shadows. It advertises its name and
// model id and answers the app's frames (55 AA len addr cmd arg payload crc) from its own register
// memories, which the code that installs it fills. Test and start class path only.
package standin

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanSettings
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Registers of 16 bits, each stored low byte first, as the device keeps them. */
class Memory(registers: Int) {
    val bytes = ByteArray(registers * 2)

    operator fun get(reg: Int): Int = (bytes[reg * 2].toInt() and 0xff) or ((bytes[reg * 2 + 1].toInt() and 0xff) shl 8)

    operator fun set(reg: Int, value: Int) {
        bytes[reg * 2] = value.toByte()
        bytes[reg * 2 + 1] = (value shr 8).toByte()
    }

    /** ASCII text from the low byte of reg on. */
    fun text(reg: Int, text: String) = write(reg, text.toByteArray(Charsets.US_ASCII).toList())

    fun read(reg: Int, count: Int): List<Byte> = (reg * 2 until reg * 2 + count).map { bytes.getOrElse(it) { 0 } }

    fun write(reg: Int, data: List<Byte>) = data.forEachIndexed { i, b -> if (reg * 2 + i < bytes.size) bytes[reg * 2 + i] = b }
}

/** A battery at its bus address; the custom firmware adds the configuration memory (0xa0 to 0xa2). */
class Battery(val address: Int, val customFirmware: Boolean = false) {
    val regs = Memory(128)
    val config = Memory(128)
}

/** The ESC at 0x20; with a bridge (version 18 or 19, 0 for none) it answers, else it stays silent. */
class Esc(val bridgeVersion: Int = 0, val uuid: ByteArray = ByteArray(12)) {
    val regs = Memory(128)
    val config = Memory(128)
}

class Scooter(
    val name: String,
    val mac: String,
    val model: Int,
    val batteries: List<Battery>,
    val esc: Esc = Esc(),
) {
    /** While asleep no battery answers; pressing the power button (asleep = false) wakes them. */
    var asleep = false

    private var gatt: BluetoothGatt? = null

    /** Frames that reached the scooter, in order, as written. */
    val received = mutableListOf<List<Int>>()

    /** Makes the scooter seen by the phone's scans and lets the phone connect to it. */
    fun install() {
        val adapter = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSystemService(BluetoothManager::class.java)!!.adapter
        val device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        val advertising = byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray(Charsets.US_ASCII) +
            byteArrayOf(4, 0xff.toByte(), 0xff.toByte(), 0xff.toByte(), model.toByte())
        val result = ScanResult(device, ScanRecord.parseFromBytes(advertising), -50, SystemClock.elapsedRealtimeNanos())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.activeScans.mapNotNull { it.scanCallback() }
            .forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
    }

    /** Drops the Bluetooth link, as a scooter that goes out of range. */
    fun drop() {
        gatt?.let { shadowOf(it).notifyDisconnection(mac) }
    }

    private fun accept(gatt: BluetoothGatt) {
        this.gatt = gatt
        val service = BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val rx = BluetoothGattCharacteristic(
            UART_RX,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        val tx = BluetoothGattCharacteristic(UART_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        tx.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(rx)
        service.addCharacteristic(tx)
        val shadow = shadowOf(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(tx)
        shadow.setGattCallback(Relay(shadow.gattCallback, tx))
        shadow.notifyConnection(mac)
    }

    /**
     * Sits between the shadow and the app's callback: sees every write, and hands every callback on
     * to the app later on the main looper, as a phone does.
     */
    @Suppress("DEPRECATION")
    private inner class Relay(val app: BluetoothGattCallback, val tx: BluetoothGattCharacteristic) : BluetoothGattCallback() {
        private val main = Handler(Looper.getMainLooper())
        private var notifying = false

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            main.post { app.onConnectionStateChange(gatt, status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            main.post { app.onServicesDiscovered(gatt, status) }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            notifying = descriptor.uuid == CCCD && descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            main.post { app.onDescriptorWrite(gatt, descriptor, status) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val replies = answer(characteristic.value.map { it.toInt() and 0xff })
            main.post { app.onCharacteristicWrite(gatt, characteristic, status) }
            if (!notifying) return
            // the default MTU carries 20 bytes a notification
            replies.flatMap { it.chunked(20) }.forEach { chunk ->
                val value = chunk.map { it.toByte() }.toByteArray()
                main.post {
                    tx.value = value
                    app.onCharacteristicChanged(gatt, tx, value)
                }
            }
        }
    }

    /** The reply frames to one written frame; none when the frame is broken or nobody answers. */
    fun answer(frame: List<Int>): List<List<Int>> {
        received += frame
        if (frame.size < 8 || frame[0] != 0x55 || frame[1] != 0xaa || frame.size != frame[2] + 6) return emptyList()
        if (checksum(frame.subList(2, frame.size - 2)) != frame.subList(frame.size - 2, frame.size)) return emptyList()
        val address = frame[3]
        val command = frame[4]
        val arg = frame[5]
        val payload = frame.subList(6, frame.size - 2)
        val battery = batteries.firstOrNull { it.address == address }
        if (battery != null && !asleep) {
            val from = address + 3
            when {
                command == 0x01 -> return reply(from, command, arg, battery.regs.read(arg, payload[0]))
                !battery.customFirmware -> {}
                command == 0xa0 -> return reply(from, command, arg, emptyList())
                command == 0xa1 -> return reply(from, command, arg, battery.config.read(arg, payload[0]))
                command == 0xa2 -> {
                    battery.config.write(arg, payload.map { it.toByte() })
                    return reply(from, command, arg, emptyList())
                }
            }
        }
        if (address == ESC && esc.bridgeVersion != 0) {
            when (command) {
                0xa0 -> return reply(ESC, command, arg, listOf(esc.bridgeVersion.toByte()))
                0xa1 -> return reply(ESC, command, arg, esc.config.read(arg, payload[0]))
                0xa2 -> {
                    esc.config.write(arg, payload.map { it.toByte() })
                    return reply(ESC, command, arg, emptyList())
                }
                0xa9 -> return reply(ESC, command, arg, esc.uuid.toList())
                0x03 -> {
                    esc.regs.write(arg, payload.map { it.toByte() })
                    return reply(ESC, command, arg, emptyList())
                }
            }
        }
        return emptyList()
    }

    private fun reply(from: Int, command: Int, arg: Int, payload: List<Byte>): List<List<Int>> {
        val body = listOf(payload.size + 2, from, command, arg) + payload.map { it.toInt() and 0xff }
        return listOf(listOf(0x55, 0xaa) + body + checksum(body))
    }

    /** Sum of the bytes after the header, inverted, 16 bits, low byte first. */
    private fun checksum(body: List<Int>): List<Int> = (body.sum() xor 0xffff and 0xffff).let { listOf(it and 0xff, it shr 8) }

    companion object {
        const val ESC = 0x20
        val UART_SERVICE: UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        val UART_RX: UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")
        val UART_TX: UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
