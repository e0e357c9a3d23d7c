/*
 * Checks Xiaomi framing and unwrapping, and Storage's register decoding, against byte values
 * worked by hand, with no Android involved. The storage helper writes each (register, value) pair
 * low byte first at byte reg*2, the layout every Storage getter reads.
 */
package `fun`.valsaro.bmsconfigurator

import `fun`.valsaro.bmsconfigurator.data.model.BleCommand
import `fun`.valsaro.bmsconfigurator.data.protocol.Storage
import `fun`.valsaro.bmsconfigurator.data.protocol.Xiaomi
import `fun`.valsaro.bmsconfigurator.data.protocol.getTempConfigurators
import `fun`.valsaro.bmsconfigurator.data.protocol.getVoltageConfigurators
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProtocolTest {
    private fun bytes(vararg b: Int) = b.map { it.toUByte() }

    private fun storage(vararg regs: Pair<Int, Int>) = Storage().apply {
        for ((reg, value) in regs) {
            this.regs[reg * 2] = (value and 0xff).toUByte()
            this.regs[reg * 2 + 1] = (value shr 8 and 0xff).toUByte()
        }
    }

    @Test
    fun xiaomiFramesACommandWithLengthAndInvertedSum() {
        // 03 + 22 + 01 + 31 + 08 = 0x5f, inverted 0xffa0, low byte first
        assertEquals(bytes(0x55, 0xaa, 0x03, 0x22, 0x01, 0x31, 0x08, 0xa0, 0xff), Xiaomi().command(0x22, 0x01, 0x31, bytes(0x08)))
        // With no payload the length is 2; 02 + 20 + a9 + 00 = 0xcb, which inverted is 0xff34 and
        // is sent as 34 ff.
        assertEquals(bytes(0x55, 0xaa, 0x02, 0x20, 0xa9, 0x00, 0x34, 0xff), Xiaomi().command(0x20, 0xa9, 0, emptyList()))
    }

    @Test
    fun xiaomiUnwrapsAddressCommandArgumentAndPayloadWithoutTheChecksum() {
        // Length 4 covers the two payload bytes; the payload is what lies between the argument and
        // the last two bytes.
        val reply = Xiaomi().unwrap(bytes(0x55, 0xaa, 0x04, 0x25, 0x01, 0x32, 0x4b, 0x00, 0x12, 0xff))
        assertEquals(BleCommand(address = 0x25, command = 0x01, argument = 0x32, payload = bytes(0x4b, 0x00)), reply)
    }

    @Test
    fun storageReadsRegistersLowByteFirst() {
        val s = storage(1 to 0x1234, 2 to 0xffff, 3 to 0x8000, 4 to 0xff85)
        assertEquals(0x1234, s.getUInt(1))
        // 0xffff reads as 65535 unsigned and -1 signed, 0x8000 as -32768, and 0xff85 is -123,
        // which over 100 gives -1.23.
        assertEquals(65535, s.getUInt(2))
        assertEquals(-1, s.getInt(2))
        assertEquals(-32768, s.getInt(3))
        assertEquals(-1.23f, s.getFloat(4, 100f), 0.0001f)
        assertEquals(655.35f, s.getUFloat(2, 100f), 0.0001f)
    }

    @Test
    fun storageReadsTemperaturesAsOneByteEachWithATwentyDegreeOffset() {
        // Low byte 45 and high byte 15: getTemp reads the low byte by default and the high byte
        // when given false, each minus 20.
        val s = storage(0x35 to (45 or (15 shl 8)))
        assertEquals(25, s.getTemp(0x35))
        assertEquals(-5, s.getTemp(0x35, false))
    }

    @Test
    fun storageReadsTextCellsBalancingAndUuid() {
        // 3650 and 4100 become 3.65 and 4.1, and 900 drops out; register 54 = 0x8005 sets bits 0,
        // 2 and 15 of the balancing list.
        val s = storage(0x40 to 3650, 0x41 to 900, 0x42 to 4100, 54 to 0x8005)
        "AB1".forEachIndexed { i, c -> s.regs[0x10 * 2 + i] = c.code.toUByte() }
        assertEquals("AB1", s.getString(0x10, 3))
        // a cell of 1 V or less is no cell
        assertEquals(listOf(3.65f, 4.1f), s.getCells())
        assertEquals(listOf(0, 2, 15), s.getBalancingList().withIndex().filter { it.value }.map { it.index })
        // An empty Storage gives ten zero cells, not an empty list.
        assertEquals(List(10) { 0f }, Storage().getCells())

        assertNull(s.getUUID())
        // Once bytes are set, the UUID is 24 hex digits over all twelve bytes, with the unset ones
        // shown as 00.
        listOf(0x3a, 0x0f, 0xff).forEachIndexed { i, b -> s.uuid[i] = b.toUByte() }
        assertEquals("3a0fff000000000000000000", s.getUUID())
    }

    @Test
    fun configuratorGroupsReadTheirRegisters() {
        // Register 3 is uv_threshold and 6 is ov_threshold; 26 holds 0xfffb, which reads signed as
        // -5.
        val s = storage(3 to 56, 5 to 4, 6 to 80, 26 to 0xfffb)
        val voltages = s.getVoltageConfigurators()
        assertEquals(listOf(3, 56), listOf(voltages.uv_threshold.reg, voltages.uv_threshold.value))
        assertEquals(listOf(6, 80), listOf(voltages.ov_threshold.reg, voltages.ov_threshold.value))
        // the recovery is shown above the threshold it belongs to
        assertEquals(56 * 50.6f, voltages.uv_recovery.offset, 0.01f)
        // the minimum charge temperature goes below zero
        assertEquals(-5, s.getTempConfigurators().utd_threshold.value)
    }
}
