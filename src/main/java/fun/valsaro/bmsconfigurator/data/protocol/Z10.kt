package `fun`.valsaro.bmsconfigurator.data.protocol

class Z10 : BleDevice() {
    /**
     * Fixes the BMS and external BMS addresses for this model before any command is sent.
     */
    init {
        setBms(0x11)
        setEbms(0x12)
    }
}
