/*
 * Checks BLELink and DataRequester against a Scooter reached through Robolectric's Bluetooth
 * shadows, using Xiaomi framing. BLELink reports through its state flow, which events reads with a
 * one-second limit, and the scooter records each written frame in received. Tests that send must
 * call connected first: it installs the scooter, connects, and consumes the Connecting and
 * Connected reports. sent then clears the record, runs one DataRequester call and idles five
 * seconds of looper time, so that queued frames and timeouts play out.
 */
package `fun`.valsaro.bmsconfigurator

import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import example.ExampleScooters
import `fun`.valsaro.bmsconfigurator.data.BLELink
import `fun`.valsaro.bmsconfigurator.data.ConnectionState
import `fun`.valsaro.bmsconfigurator.data.DataRequester
import `fun`.valsaro.bmsconfigurator.data.protocol.BleDevice
import `fun`.valsaro.bmsconfigurator.data.protocol.ES
import `fun`.valsaro.bmsconfigurator.data.protocol.GT
import `fun`.valsaro.bmsconfigurator.data.protocol.Storage
import `fun`.valsaro.bmsconfigurator.data.protocol.Xiaomi
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.Battery
import standin.Esc
import standin.Scooter

@RunWith(RobolectricTestRunner::class)
class LinkTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val link = BLELink(context)

    /**
     * take(count) stops after count reports; if fewer come within 1000 ms, withTimeout fails the
     * test.
     */
    private fun events(count: Int) = runBlocking { withTimeout(1000) { link.state.take(count).toList() } }

    private fun frame(vararg b: Int) = b.map { it.toUByte() }

    /** A link connected to the scooter, its Connecting and Connected reports taken. */
    private fun connected(scooter: Scooter): Scooter {
        // Bluetooth is switched on in the shadow adapter before connecting.
        shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        scooter.install()
        link.connect(scooter.mac, Xiaomi())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(ConnectionState.Connecting, ConnectionState.Connected), events(2))
        return scooter
    }

    /** (address, command, argument) of each frame the scooter got while the requester ran. */
    private fun sent(scooter: Scooter, device: BleDevice, request: DataRequester.() -> Unit): List<List<Int>> {
        scooter.received.clear()
        DataRequester(link, Xiaomi(), device).request()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        // Indices 3 to 5 skip 55 aa and the length byte.
        return scooter.received.map { it.subList(3, 6) }
    }

    @Test
    fun notificationsAreJoinedIntoWholeFrames() {
        // A frame is 55 aa, a length equal to the payload size plus two, then address, command,
        // argument, payload and two checksum bytes: 9 bytes for a, 8 for b.
        val a = frame(0x55, 0xaa, 0x03, 0x25, 0x01, 0x31, 0x08, 0xa0, 0xff)
        val b = frame(0x55, 0xaa, 0x02, 0x20, 0xa0, 0x00, 0x3d, 0xff)
        // noise before a header, a frame split in three, two frames in one notification
        link.receive(frame(0x00, 0x12, 0x55) + frame(0xaa, 0x03))
        link.receive(a.drop(3).take(3))
        link.receive(a.drop(6) + b)
        link.receive(b.take(5))
        link.receive(b.drop(5))
        // Exactly three whole frames come out, a once and b twice, each as one DataReceived.
        assertEquals(listOf(a, b, b).map { ConnectionState.DataReceived(it) }, events(3))
    }

    @Test
    fun theQueueRunsDryOnlyAfterTheReplyOfTheFrameThatWaits() {
        val scooter = connected(ExampleScooters.bms())
        val prot = Xiaomi()
        // the answer to the first frame comes in while the second waits for its own
        link.enqueue(prot.command(0x22, 0xa0, 0, listOf(1u)), false)
        link.enqueue(prot.command(0x22, 0x01, 0x32, listOf(2u)))
        shadowOf(Looper.getMainLooper()).idle()
        val (a0, read, finished) = events(3)
        assertEquals(0xa0, (a0 as ConnectionState.DataReceived).data[4].toInt())
        // data[4..6] are command 0x01, argument 0x32 and the first payload byte.
        assertEquals(listOf(0x01, 0x32, 75), (read as ConnectionState.DataReceived).data.subList(4, 7).map { it.toInt() })
        assertTrue(finished is ConnectionState.Finished)
        assertEquals(2, scooter.received.size)
    }

    @Test
    fun aFrameThatGetsNoReplyHoldsTheQueueUntilTheTimeout() {
        // An asleep scooter answers nothing, so each frame has to wait out its timeout.
        val scooter = connected(ExampleScooters.bms().apply { asleep = true })
        link.enqueue(Xiaomi().command(0x22, 0x01, 0x32, listOf(2u)))
        link.enqueue(Xiaomi().command(0x22, 0x01, 0x33, listOf(2u)))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        // At 200 ms the second frame is still queued, and by 700 ms it has been sent, so the
        // timeout falls between the two.
        assertEquals(1, scooter.received.size)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(2, scooter.received.size)
        assertTrue(events(1).single() is ConnectionState.Finished)
    }

    @Test
    fun theRequesterAsksEachBatteryForItsRegisters() {
        // Battery 0x22 has custom firmware, 0x23 does not, and the ESC is a version 18 bridge.
        val scooter = connected(Scooter("Two", "0C:00:00:00:00:09", 33, listOf(Battery(0x22, true), Battery(0x23)), Esc(18)))
        val es = ES()
        // The header asks the ESC for 0xa0, then asks each battery for 0xa0 and a read of register
        // 0x31.
        val header = listOf(listOf(0x20, 0xa0, 0), listOf(0x22, 0xa0, 0), listOf(0x22, 0x01, 0x31), listOf(0x23, 0xa0, 0), listOf(0x23, 0x01, 0x31))
        assertEquals(header, sent(scooter, es) { getHeader() })
        // Info reads start at 0x10, 0x18, 0x20, 0x28 and 0x30.
        val info = (0x10..0x30 step 8).map { listOf(0x22, 0x01, it) }
        val cells = listOf(listOf(0x22, 0x01, 0x40), listOf(0x22, 0x01, 0x48))
        // the external battery is read once it has answered, its configuration once it has one
        assertEquals(info, sent(scooter, es) { getInfo() })
        assertEquals(cells, sent(scooter, es) { getCells() })
        // With no config yet, getConfigs sends nothing.
        assertEquals(emptyList<List<Int>>(), sent(scooter, es) { getConfigs() })
        // The header run's replies did not fill this ES, so eregs and config are set by hand to
        // bring in the external battery and the config reads.
        es.eregs = Storage()
        es.config = Storage()
        assertEquals(info + info.map { listOf(0x23) + it.drop(1) }, sent(scooter, es) { getInfo() })
        assertEquals(cells + cells.map { listOf(0x23) + it.drop(1) }, sent(scooter, es) { getCells() })
        // Config reads go only to 0x22: registers 0 to 120 in steps of 8, sixteen frames.
        assertEquals((0..120 step 8).map { listOf(0x22, 0xa1, it) }, sent(scooter, es) { getConfigs() })
        // getUpdatable reads each battery's cells and then its 0xa0 and 0x31 header frames, main
        // battery first.
        assertEquals(cells.take(2) + header.subList(1, 3) + cells.map { listOf(0x23) + it.drop(1) } + header.subList(3, 5), sent(scooter, es) { getUpdatable() })

        // GT adds reads at 0x52, 0x68 and 0x78 after the ES info reads.
        assertEquals(info + listOf(0x52, 0x68, 0x78).map { listOf(0x22, 0x01, it) }, sent(scooter, GT()) { getInfo() })
    }

    @Test
    fun theRequesterAsksTheBridgeForItsUuidAndParameters() {
        val scooter = connected(Scooter("Bridge", "0C:00:00:00:00:0A", 112, listOf(Battery(0x22)), Esc(19)))
        // Activation asks the ESC only for its UUID with 0xa9; the parameters take eight 0xa1
        // reads, at registers 0 to 56.
        assertEquals(listOf(listOf(0x20, 0xa9, 0)), sent(scooter, GT()) { getBridgeActivation() })
        assertEquals((0..56 step 8).map { listOf(0x20, 0xa1, it) }, sent(scooter, GT()) { getBridgeParams() })
    }
}
