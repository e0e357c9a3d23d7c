/*
 * Keeps the default bms 0x22 and sets ebms 0x23, which enables dual-battery handling.
 */
package `fun`.valsaro.bmsconfigurator.data.protocol

class ES : BleDevice() {
    init {
        bms = 0x22
        ebms = 0x23
    }
}
