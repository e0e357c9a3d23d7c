/*
 * Keeps register images of one or two batteries, applies decoded replies to them, and copies
 * selected values into BatteryInfo. updateRegs routes each BleCommand by its command code and
 * sender address: register replies fill regs or eregs, config replies fill config or econfig, and
 * 0xa9/0xaa replies fill the uuid and key of config. The update and merge methods only read these
 * Storage objects, so they show whatever earlier updateRegs calls stored. Subclasses change bms
 * and ebms, and a non-null ebms enables the second-battery branches.
 */
package `fun`.valsaro.bmsconfigurator.data.protocol

import `fun`.valsaro.bmsconfigurator.data.model.BleCommand
import `fun`.valsaro.bmsconfigurator.ui.BatteryInfo

@OptIn(ExperimentalUnsignedTypes::class)
open class BleDevice {
    /**
     * Main battery image and the only Storage created at construction.
     */
    var regs = Storage()

    /**
     * Created on the first register reply from ebms, so non-null means an external battery has
     * answered.
     */
    var eregs: Storage? = null

    var econfig: Storage? = null

    /**
     * Null until an 0xa0 or 0xa1 reply arrives, which is all isConfigurable tests; esc and
     * main-battery replies share it.
     */
    var config: Storage? = null

    /**
     * Compared with command.address: 32 is 0x20 and 34 is 0x22, and bms + 3 (37) also counts as
     * the main battery.
     */
    var esc: Int = 32

    var bms: Int = 34

    /**
     * Null on the base class, which skips every second-battery branch.
     */
    var ebms: Int? = null

    /**
     * Stays 0 until esc sends a one-byte 0xa0 reply.
     */
    var bridgeVersion: Int = 0

    /**
     * Creates storage only when it is missing, so a repeated 0xa0 reply keeps config data already
     * read.
     */
    private fun setConfigurable(external: Boolean) {
        if (external && econfig == null) {
            econfig = Storage()
        } else if (!external && config == null) {
            config = Storage()
        }
    }

    fun extBatteryInstalled(): Boolean = eregs != null

    fun isConfigurable(): Boolean = config != null

    fun isEConfigurable():Boolean = econfig != null

    fun isDualBattery(): Boolean = ebms != null

    /**
     * Returns null when the command was stored or deliberately ignored, and returns its code when
     * it is not handled, e.g. command 0x03 gives 3 and 0xaa with argument 1 gives 0xaa.
     */
    fun updateRegs(command: BleCommand): Int? {
        when (command.command) {
            0x01, 0x04 -> {
                // The argument is doubled to give the starting byte index, so argument 0x10 puts
                // payload byte 0 at index 32; bytes past the end of the storage are dropped.
                val addr = command.argument * 2

                if (command.address == bms || command.address == bms + 3) {
                    for ((index, value) in command.payload.withIndex()) {
                        val i = index + addr
                        if (i >= 0 && i < regs.regs.size) {
                            regs.regs[i] = value
                        }
                    }
                }

                // For ES, ebms 0x23 means addresses 35 and 38 reach this branch.
                if (ebms != null && (command.address == ebms || command.address == ebms!! + 3)) {
                    if (eregs == null) {
                        eregs = Storage()
                    }

                    for ((index, value) in command.payload.withIndex()) {
                        val i = index + addr
                        if (i >= 0 && i < eregs!!.regs.size) {
                            eregs!!.regs[i] = value
                        }
                    }
                }
            }

            // 0xa0 stores no data here; it only marks which side is configurable.
            0xa0 -> {
                if (command.address == bms) {
                    setConfigurable(false)
                }

                if (command.address == bms + 3) {
                    setConfigurable(false)
                }

                if (ebms != null && (command.address == ebms || command.address == ebms!! + 3)) {
                    setConfigurable(true)
                }

                // Only a one-byte payload is taken as the bridge version, and that reply also
                // makes the main side configurable.
                if (command.address == esc && command.payload.size == 1) {
                    bridgeVersion = command.payload.getOrNull(0)?.toInt() ?: 0x12

                    setConfigurable(false)
                }
            }

            0xa1 -> {
                val addr = command.argument * 2

                if (command.address == bms || command.address == bms + 3) {
                    if (config == null) {
                        config = Storage()
                    }

                    for ((index, value) in command.payload.withIndex()) {
                        val i = index + addr
                        if (i >= 0 && i < config!!.regs.size) {
                            config!!.regs[i] = value
                        }
                    }
                }

                // esc replies write into the same config as the main battery, so equal offsets
                // overwrite each other.
                if (command.address == esc) {
                    if (config == null) {
                        config = Storage()
                    }

                    for ((index, value) in command.payload.withIndex()) {
                        val i = index + addr
                        if (i >= 0 && i < config!!.regs.size) {
                            config!!.regs[i] = value
                        }
                    }
                }

                if (ebms != null && (command.address == ebms || command.address == ebms!! + 3)) {
                    if (econfig == null) {
                        econfig = Storage()
                    }

                    for ((index, value) in command.payload.withIndex()) {
                        val i = index + addr
                        if (i >= 0 && i < econfig!!.regs.size) {
                            econfig!!.regs[i] = value
                        }
                    }
                }
            }

            // Handled by doing nothing, so null is returned instead of the code.
            0xa2 -> {
            }

            0xa9 -> {
                // Without config the uuid reply is dropped; payload bytes beyond the uuid length
                // are cut off.
                val cfg = config ?: return null

                for ((index, value) in command.payload.withIndex()) {
                    if (index < cfg.uuid.size) {
                        cfg.uuid[index] = value
                    }
                }
            }

            0xaa -> {
                // Only argument 0 is stored as the key; other arguments go back to the caller.
                if (command.argument != 0) {
                    return command.command
                }

                val cfg = config ?: return null

                for ((index, value) in command.payload.withIndex()) {
                    if (index < cfg.key.size) {
                        cfg.key[index] = value
                    }
                }
            }

            else -> return command.command
        }

        return null
    }

    /**
     * Pass external = true only once extBatteryInstalled() is true, or eregs!! throws.
     */
    fun updateHeader(batteryInfo: BatteryInfo, external: Boolean): BatteryInfo {
        val reg = if (external) eregs!! else regs

        return batteryInfo.copy(
            percent = reg.getUInt(0x32),
            remaining = reg.getUInt(0x31),
            voltage = reg.getUFloat(0x34, 100f)
        )
    }

    fun updateInfo(batteryInfo: BatteryInfo, external: Boolean): BatteryInfo {
        val reg = if (external) eregs!! else regs
        // temp1 and temp2 both read register 0x35 and differ only in the flag passed to getTemp.
        var result = batteryInfo.copy(
            serial = reg.getString(0x10, 0x0e),
            firmware = reg.getUInt(0x17),
            percent = reg.getUInt(0x32),
            capacity = reg.getUInt(0x18),
            remaining = reg.getUInt(0x31),
            charges = reg.getUInt(0x1c),
            cycles = reg.getUInt(0x1b),
            voltage = reg.getUFloat(0x34, 100f),
            current = reg.getFloat(0x33, 100f),
            temp1 = reg.getTemp(0x35),
            temp2 = reg.getTemp(0x35, false),
        )

        // GT adds temperatures from 0x52, 0x53 and 0x68, and takes cycles and capacity from 0x54
        // and 0x79 instead of 0x1b and 0x18.
        if (this is GT) {
            result = result.copy(
                temp3 = reg.getTemp(0x52),
                temp4 = reg.getTemp(0x52, false),
                dischargeTemp = reg.getTemp(0x53),
                chargeTemp = reg.getTemp(0x53, false),
                frontendTemp = reg.getTemp(0x68, false),
                cycles = reg.getUInt(0x54),
                accumulatedCharge = reg.getUInt(0x78),
                capacity = reg.getUInt(0x79)
            )
        }

        return result
    }

    fun updateCells(batteryInfo: BatteryInfo, external: Boolean): BatteryInfo {
        val reg = if (external) eregs!! else regs

        return batteryInfo.copy(
            cells = reg.getCells(),
            balanceMap = reg.getBalancingList(),
        )
    }

    fun mergeAdditionalInfo(batteryInfo: BatteryInfo, external: Boolean): BatteryInfo {
        // Reads config rather than live registers, and returns the input unchanged when that
        // config has not arrived.
        val reg = (if (external) econfig else config) ?: return batteryInfo

        return batteryInfo.copy(
            cellsDetected = reg.getInt(0x01),
            frontendTemp = reg.getInt(0x2b),
            chargeVoltage = reg.getUFloat(0x2d, 100f),
            dischargeVoltage = reg.getUFloat(0x2e, 100f)
        )
    }
}

/**
 * Gives two lowercase hex digits per byte, e.g. bytes 0x0a and -1 give "0aff"; an empty array
 * gives "".
 */
fun ByteArray.toHexString(): String = fold("") { str, it -> str + "%02x".format(it) }
