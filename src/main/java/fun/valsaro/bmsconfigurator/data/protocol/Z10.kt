/*
 * Sets the inherited bms and ebms values to 0x11 and 0x12.
 */
package `fun`.valsaro.bmsconfigurator.data.protocol

class Z10 : BleDevice() {
    init {
        bms = 0x11
        ebms = 0x12
    }
}
