/*
 * Queues protocol commands on the BLE link for each read stage, aimed at the ESC, the main BMS
 * and, when present, the external BMS. Each public method builds its requests through prot.command
 * from an address, an operation code, a start register and a one-element payload, then enqueues
 * them. Nothing here reads the replies. Private helpers repeat a fixed request set for one
 * address, so the public methods only choose which addresses apply.
 */
package `fun`.valsaro.bmsconfigurator.data

import `fun`.valsaro.bmsconfigurator.data.protocol.BleDevice
import `fun`.valsaro.bmsconfigurator.data.protocol.BleProtocol
import `fun`.valsaro.bmsconfigurator.data.protocol.GT

class DataRequester(val link: BLELink, val prot: BleProtocol, val device: BleDevice) {

    fun getHeader() {
        // The ESC gets only this first command. Each battery then gets the same command and a
        // register read.
        link.enqueue(prot.command(device.esc, 0x0a0, 0, listOf(0x01u)), false)

        getHeaderInt(device.bms)

        // Whenever isDualBattery is true, ebms must be non-null, or the !! throws.
        if (device.isDualBattery()) {
            getHeaderInt(device.ebms!!)
        }
    }

    private fun getHeaderInt(address: Int) {
        link.enqueue(prot.command(address, 0x0a0, 0, listOf(0x01u)), false)
        link.enqueue(prot.command(address, 1, 0x31, listOf(0x08u)))
    }

    fun getInfo() {
        // Get info
        getInfoInt(device.bms)

        if (device.extBatteryInstalled()) {
            getInfoInt(device.ebms!!)
        }

        // For GT devices, three more register blocks are read from the main BMS only, with lengths
        // 6, 2 and 4.
        if (device is GT) {
            // Additional reads only issued for GT devices
            link.enqueue(prot.command(device.bms, 1, 0x52, listOf(0x06u)))

            link.enqueue(prot.command(device.bms, 1, 0x68, listOf(0x02u)))

            link.enqueue(prot.command(device.bms, 1, 0x78, listOf(0x04u)))
        }
    }

    /**
     * Enqueues five reads of length 0x10 at registers 0x10, 0x18, 0x20, 0x28 and 0x30.
     */
    private fun getInfoInt(address: Int) {
        link.enqueue(prot.command(address, 1, 0x10, listOf(0x10u)))
        link.enqueue(prot.command(address, 1, 0x18, listOf(0x10u)))
        link.enqueue(prot.command(address, 1, 0x20, listOf(0x10u)))
        link.enqueue(prot.command(address, 1, 0x28, listOf(0x10u)))
        link.enqueue(prot.command(address, 1, 0x30, listOf(0x10u)))
    }

    fun getCells() {
        getCellsInt(device.bms)

        if (device.extBatteryInstalled()) {
            getCellsInt(device.ebms!!)
        }
    }

    fun getCellsInt(address: Int) {
        link.enqueue(prot.command(address, 1, 0x40, listOf(0x10u)))
        link.enqueue(prot.command(address, 1, 0x48, listOf(0x10u)))
    }

    fun getConfigs() {
        if (device.isConfigurable()) {
            getConfigsInt(device.bms)
        }

        if (device.isEConfigurable()) {
            getConfigsInt(device.ebms!!)
        }
    }

    /**
     * The range 0..127 step 8 yields 0, 8, … 120, so sixteen 0xa1 requests are enqueued per
     * address.
     */
    private fun getConfigsInt(address: Int) {
        (0..127 step 8).forEach { regStart ->
            link.enqueue(prot.command(address, 0xa1, regStart, listOf(0x10u)))
        }
    }

    fun getUpdatable() {
        getUpdatableInt(device.bms)

        if (device.extBatteryInstalled()) {
            getUpdatableInt(device.ebms!!)
        }
    }

    /**
     * Cells are enqueued before the header, so their replies are requested in that order.
     */
    private fun getUpdatableInt(address: Int) {
        getCellsInt(address)
        getHeaderInt(address)
    }

    fun getBridgeActivation() {
        link.enqueue(prot.command(device.esc, 0xa9, 0, listOf(0x00u)))
    }

    /**
     * Steps 0..56 by 8, giving eight 0xa1 requests to the ESC.
     */
    fun getBridgeParams() {
        (0..63 step 8).forEach {
            link.enqueue(prot.command(device.esc, 0xa1, it, listOf(0x10u)));
        }
    }
}
