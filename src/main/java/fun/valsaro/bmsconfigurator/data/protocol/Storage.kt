/*
 * Keeps a raw image of device registers and turns it into typed values and editable settings. The
 * 256-byte regs buffer holds 128 registers; register n spans byte 2n (low) and byte 2n+1 (high).
 * The Storage getters decode those pairs as numbers, temperatures, text, cell voltages or
 * balancing flags. The extension functions build Configurator lists for each settings group from
 * fixed register indexes. Every getter reads regs as it stands, so results only mean something
 * once the buffer holds data read from the device.
 */
package `fun`.valsaro.bmsconfigurator.data.protocol

import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.BalancingConfigurators
import `fun`.valsaro.bmsconfigurator.ui.CurrentConfigurators
import `fun`.valsaro.bmsconfigurator.ui.GeneralConfigurators
import `fun`.valsaro.bmsconfigurator.ui.SocConfigurators
import `fun`.valsaro.bmsconfigurator.ui.TempConfigurators
import `fun`.valsaro.bmsconfigurator.ui.VoltageConfigurators
import kotlin.experimental.and

class Storage {
    /**
     * Its size sets the register limit: any reg index of 128 or more makes the pair readers throw
     * IndexOutOfBoundsException.
     */
    var regs: MutableList<UByte> = MutableList(256) {0.toUByte()}
    val uuid: MutableList<UByte> = MutableList(12) {0.toUByte()}
    val key: MutableList<UByte> = MutableList(4) {0.toUByte()}

    /**
     * Returns null while the first byte is zero, treating the buffer as unset; otherwise it
     * encodes all 12 bytes with toHexString.
     */
    fun getUUID(): String? {
        return if (uuid[0] == 0u.toUByte()) {
            null
        }
        else {
            uuid.map { it.toByte() }.toByteArray().toHexString()
        }
    }

    /**
     * Unsigned little-endian 16-bit read in the range 0..65535. For example, bytes 0x34 (low) and
     * 0x12 (high) give 0x1234 = 4660.
     */
    fun getUInt(reg:Int): Int {
        return ((regs[reg*2 + 1].toInt() and 0xFF) shl 8 and 0xFF00) or (regs[reg*2 ].toInt() and 0xFF)
    }

    // Register pair read as a signed little-endian 16-bit value
    fun getInt(reg:Int): Int {
        // Casting the shifted high byte to Short keeps the sign. For example, high 0xFF and low
        // 0x38 give -256 + 56 = -200.
        return ((regs[reg*2 + 1].toInt() and 0xFF) shl 8).toShort()  + (regs[reg*2 ].toInt().toShort() and 0xFF).toShort()
    }

    fun getFloat(reg:Int, divider: Float = 1.0f): Float {
        return getInt(reg) / divider
    }

    fun getUFloat(reg:Int, divider: Float = 1.0f): Float {
        return getUInt(reg) / divider
    }

    // Temperatures are stored as a single byte with a +20 offset
    fun getTemp(reg: Int, lower: Boolean = true): Int {
        // The lower flag picks byte 2*reg, otherwise byte 2*reg+1. A raw 45 yields 25, so results
        // range from -20 to 235.
        val r = reg*2 + if (lower) 0 else 1
        return (regs[r].toInt() and 0xFF) - 20
    }

    fun getString(reg: Int, len: Int): String {
        // Reads len bytes starting at byte 2*reg and can run into the following registers. Zero
        // bytes are not stripped, so they stay in the decoded string.
        val r = reg*2
        val strArr = mutableListOf<Byte>()
        for (i in 0 until len) {
            strArr.add(regs[r+i].toByte())
        }
        return strArr.toByteArray().toString(Charsets.UTF_8)
    }

    /**
     * Cell voltages come from registers 64..79, read in millivolts and divided by 1000. A raw 3700
     * becomes 3.7.
     */
    fun getCells(): List<Float> {
        val res = mutableListOf<Float>()
        for (i in 0 until 16) {
            val v = getUFloat(64 + i, 1000.0f)
            // Values at or below 1.0 are dropped, so channels reading zero do not show up in the
            // list.
            if (v > 1.0) {
                res.add(v)
            }
        }
        // When no cell passes the filter, the result is ten zeros rather than an empty list.
        if (res.isEmpty()) {
            for (i in 0 until 10) {
                res.add(0.toFloat())
            }
        }
        return res
    }

    fun getBalancingList(): List<Boolean> {
        val res: MutableList<Boolean> = MutableList(16) {false}
        // Masking with 0xFFFF limits the sign-extended value to its 16 bits, one per cell. A raw
        // 0x0005 marks cells 0 and 2.
        val rawBalancing = getInt(54) and 0xFFFF
        for (i in 0 until 16) {
            res[i] = (((1 shl i) and rawBalancing) > 0)
        }
        return res
    }
}

/**
 * Each Configurator gets a register index, that register's current unsigned value, then fixed
 * numeric constants.
 */
fun Storage.getGeneralConfigurators(): GeneralConfigurators {
    return GeneralConfigurators(
        capacity = Configurator(30, this.getUInt(30), 2000, 65536, 1),
        braking_voltage = Configurator(42, this.getUInt(42), 3900, 4300, 50))
}

/**
 * The two recovery entries take an extra value computed from their threshold register (3 or 6)
 * times 50.6, read at the same moment.
 */
fun Storage.getVoltageConfigurators(): VoltageConfigurators {
    return VoltageConfigurators(
        uv_threshold = Configurator(3, this.getUInt(3), 40, 70, 1, 50.6f),
        uv_delay = Configurator(4, this.getUInt(4), 50, 1000, 1, 0.0033f),
        uv_recovery = Configurator(5, this.getUInt(5), 2, 10, 1, 50.6f, this.getFloat(3) * 50.6f),
        ov_threshold = Configurator(6, this.getUInt(6), 72, 86, 1, 50.6f),
        ov_delay = Configurator(7, this.getUInt(7), 50, 1000, 1, 0.0033f),
        ov_recovery = Configurator(8, this.getUInt(8), 2, 10, 1, -50.6f, this.getFloat(6) * 50.6f)
    )
}

fun Storage.getCurrentConfigurators(): CurrentConfigurators {
    return CurrentConfigurators(
        scd_threshold = Configurator(14, this.getUInt(14), 4, 11, 1),
        scd_delay = Configurator(15, this.getUInt(15), 2, 31, 1, 15f),
        scd_recovery = Configurator(16, this.getUInt(16), 1, 60, 1),

        occ_threshold = Configurator(9, this.getUInt(9), 2, 4, 1, 2f),
        occ_delay = Configurator(10, this.getUInt(10), 1, 100, 1, 3.3f),
    )
}

/**
 * These read signed values with getInt, since utd_threshold allows a negative bound of -10.
 */
fun Storage.getTempConfigurators(): TempConfigurators {
    return TempConfigurators(
        otc_threshold = Configurator(17, this.getInt(17), 35, 80, 1),
        otd_threshold = Configurator(20, this.getInt(20), 40, 90, 1),
        utc_threshold = Configurator(23, this.getInt(23), 0, 10, 1),
        utd_threshold = Configurator(26, this.getInt(26), -10, 10, 1)
    )
}

fun Storage.getSocConfigurators(): SocConfigurators {
    val cells = mutableListOf<Configurator>()
    // The curve uses the six consecutive registers 35..40.
    for (i in 0 until 6) {
        cells.add(Configurator(35 + i, this.getUInt(35 + i), 2500, 4300, 5))
    }
    return SocConfigurators(
        impedance = Configurator(41, this.getUInt(41), 1, 30, 1),
        curve = cells
    )
}

fun Storage.getBalancingConfigurators(): BalancingConfigurators {
    return BalancingConfigurators(
        min_voltage = Configurator(34, this.getUInt(34), 3600, 4000, 50),
        threshold = Configurator(33, this.getUInt(33), 10, 50, 5),
        cell_count = Configurator(32, this.getUInt(32), 1, 3, 1)
    )
}

/**
 * Six consecutive registers starting at offset, which defaults to register 0.
 */
fun Storage.getModeConfigurators(offset: Int = 0): List<Configurator> {
    return listOf(
        Configurator(offset, this.getUInt(offset), 1000, 50000, 500),
        Configurator(offset + 1, this.getUInt(offset + 1), 5, 150, 1),
        Configurator(offset + 2, this.getUInt(offset + 2), 1, 250, 1),
        Configurator(offset + 3, this.getUInt(offset + 3), 1, 250, 1),
        Configurator(offset + 4, this.getUInt(offset + 4), 1, 250, 1),
        Configurator(offset + 5, this.getUInt(offset + 5), 1, 99, 1),
    )
}

fun Storage.getBridgeParamsConfigurators(offset: Int = 0, ver: Int = 18): List<Configurator> {
    val basicParams = listOf(
        Configurator(offset, this.getUInt(offset), 0, 250, 1),
        Configurator(offset + 1, this.getUInt(offset + 1), 25, 100, 1),
        Configurator(offset + 2, this.getUInt(offset + 2), 0, 50, 1),
        Configurator(offset + 3, this.getUInt(offset + 3), 0, 65, 1),
        Configurator(offset + 4, this.getUInt(offset + 4), 0, 65, 1),
        Configurator(offset + 5, this.getUInt(offset + 5), 0, 65, 1),
        Configurator(offset + 6, this.getUInt(offset + 6), 0, 65, 1),
        Configurator(offset + 7, this.getUInt(offset + 7), 5, 65, 1),
        Configurator(offset + 8, this.getUInt(offset + 8), 0, 1000, 100),
    )
    // Version 18 gets only the nine basic registers; any other ver value also gets the four
    // registers offset+9..offset+12.
    if (ver == 18) {
        return basicParams
    }
    val ver19Params = listOf(
        Configurator(offset + 9, this.getUInt(offset + 9), 0, 255, 1),
        Configurator(offset + 10, this.getUInt(offset + 10), 0, 1, 1),
        Configurator(offset + 11, this.getUInt(offset + 11), 0, 1, 1),
        Configurator(offset + 12, this.getUInt(offset + 12), 0, 1, 1),
    )

    return basicParams + ver19Params
}
