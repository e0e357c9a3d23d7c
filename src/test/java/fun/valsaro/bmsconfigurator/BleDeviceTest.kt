/*
 * Feeds decoded replies straight into the device models' updateRegs and checks which storage each
 * reply lands in, with no Bluetooth link involved. The reply helper builds a BleCommand in the
 * shape unwrapping gives. updateRegs returns null for a reply it took in, and returns the command
 * number for one it hands back to the caller. ES keeps a second battery's registers in eregs, and
 * GT has extra registers that updateInfo turns into temperatures and capacities.
 */
package `fun`.valsaro.bmsconfigurator

import `fun`.valsaro.bmsconfigurator.data.model.BleCommand
import `fun`.valsaro.bmsconfigurator.data.protocol.BleDevice
import `fun`.valsaro.bmsconfigurator.data.protocol.ES
import `fun`.valsaro.bmsconfigurator.data.protocol.GT
import `fun`.valsaro.bmsconfigurator.ui.BatteryInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BleDeviceTest {
    /**
     * Each payload Int is cut to an unsigned byte, so a value above 255 would wrap.
     */
    private fun reply(address: Int, command: Int, argument: Int, vararg payload: Int) =
        BleCommand(address = address, command = command, argument = argument, payload = payload.map { it.toUByte() })

    @Test
    fun readsFillTheBatteryThatAnswersFromItsAddressOrThreeAbove() {
        val device = ES()
        assertNull(device.updateRegs(reply(0x25, 0x01, 0x32, 75, 0)))
        // A read answered from 0x25 fills regs: payload 75, 0 is register 0x32, low byte first.
        assertEquals(75, device.regs.getUInt(0x32))
        assertFalse(device.extBatteryInstalled())

        // An answer from 0x23 goes to eregs, which exists only once such a reply has come, so
        // extBatteryInstalled turns true while the main battery keeps its 75.
        device.updateRegs(reply(0x23, 0x01, 0x32, 60, 0))
        assertTrue(device.extBatteryInstalled())
        assertEquals(60, device.eregs!!.getUInt(0x32))
        assertEquals(75, device.regs.getUInt(0x32))
        // bytes past the end are dropped
        device.updateRegs(reply(0x22, 0x01, 0x7f, 1, 2, 3, 4))
        // Bytes 1 and 2 form register 0x7f, low byte first, giving 0x0201; bytes 3 and 4 have no
        // register left to fill.
        assertEquals(0x0201, device.regs.getUInt(0x7f))
    }

    @Test
    fun aCustomFirmwareOrABridgeMakesTheDeviceConfigurable() {
        val battery = BleDevice()
        // An empty 0xa0 answer from 0x25 makes the battery configurable, but bridgeVersion stays 0
        // because the answer is not from the ESC address 0x20.
        battery.updateRegs(reply(0x25, 0xa0, 0))
        assertTrue(battery.isConfigurable())
        assertEquals(0, battery.bridgeVersion)
        battery.updateRegs(reply(0x25, 0xa1, 0x03, 56, 0))
        // The 0xa1 payload 56, 0 lands in config register 3.
        assertEquals(56, battery.config!!.getUInt(3))

        // the external battery's answer, again on a refresh, makes only it configurable
        val two = ES()
        // 0x26 is three above the external 0x23, so even after a repeated answer only the external
        // battery is configurable and the main config stays null.
        repeat(2) { two.updateRegs(reply(0x26, 0xa0, 0)) }
        assertTrue(two.isEConfigurable())
        assertNull(two.config)

        val bridge = BleDevice()
        // A single payload byte from 0x20 is taken as the bridge version.
        bridge.updateRegs(reply(0x20, 0xa0, 0, 19))
        assertEquals(19, bridge.bridgeVersion)
        assertTrue(bridge.isConfigurable())
        // a longer answer from the ESC is no bridge
        val plain = BleDevice()
        plain.updateRegs(reply(0x20, 0xa0, 0, 19, 1))
        assertEquals(0, plain.bridgeVersion)
    }

    @Test
    fun uuidAndKeyNeedAConfigAndUnknownCommandsAreHandedBack() {
        val device = BleDevice()
        // Before any 0xa0 answer there is no config to hold the UUID, so it is dropped, yet the
        // reply still counts as handled.
        assertNull(device.updateRegs(reply(0x20, 0xa9, 0, 0x3a, 0x17)))
        assertNull(device.config)
        device.updateRegs(reply(0x20, 0xa0, 0, 18))
        // Fourteen bytes 1 to 14 arrive, but the UUID is the hex of the first twelve only.
        device.updateRegs(reply(0x20, 0xa9, 0, *IntArray(14) { it + 1 }))
        assertEquals("0102030405060708090a0b0c", device.config!!.getUUID())
        // 0xaa with argument 0 stores its payload as the key; with argument 1 it is handed back
        // like 0x03, while a 0xa2 write answer is taken in.
        assertNull(device.updateRegs(reply(0x20, 0xaa, 0, 9, 8, 7, 6)))
        assertEquals(listOf(9, 8, 7, 6), device.config!!.key.map { it.toInt() })
        assertEquals(0xaa, device.updateRegs(reply(0x20, 0xaa, 1)))
        assertEquals(0x03, device.updateRegs(reply(0x20, 0x03, 0x10)))
        assertNull(device.updateRegs(reply(0x20, 0xa2, 0x10)))
    }

    @Test
    fun aGtReadsItsExtraTemperaturesAndCapacities() {
        val device = GT()
        // Each byte at 0x52 is a temperature 20 above its degrees, so 45 to 48 give 25 to 28; the
        // high byte 49 at 0x68 gives 29, and 0x2710 and 0x4e20 at 0x78 give 10000 and 20000.
        device.updateRegs(reply(0x25, 0x01, 0x52, 45, 46, 47, 48))
        device.updateRegs(reply(0x25, 0x01, 0x68, 0, 49))
        device.updateRegs(reply(0x25, 0x01, 0x78, 0x10, 0x27, 0x20, 0x4e))
        val info = device.updateInfo(BatteryInfo.initial(), false)
        assertEquals(listOf(25, 26, 27, 28, 29), listOf(info.temp3, info.temp4, info.dischargeTemp, info.chargeTemp, info.frontendTemp))
        assertEquals(listOf(10000, 20000), listOf(info.accumulatedCharge, info.capacity))
    }
}
