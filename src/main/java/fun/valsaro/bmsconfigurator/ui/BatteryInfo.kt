/*
 * Holds one snapshot of battery readings, with core readings required and extra ones nullable so a
 * source lacking them leaves them null. The companion supplies a zeroed placeholder.
 */
package `fun`.valsaro.bmsconfigurator.ui

/**
 * As a data class, equality and copy() cover every constructor property, including the var ones
 * that callers may change later.
 */
data class BatteryInfo(
    val serial: String,
    val firmware: Int,
    val percent: Int,
    val capacity: Int,
    val remaining: Int,
    val accumulatedCharge: Int? = null,
    val charges: Int,
    val cycles: Int,
    val voltage: Float,
    val chargeVoltage: Float? = null,
    val dischargeVoltage: Float? = null,
    val current: Float,
    val temp1: Int,
    val temp2: Int,
    var temp3: Int? = null,
    var temp4: Int? = null,
    var dischargeTemp: Int? = null,
    var chargeTemp: Int? = null,
    var frontendTemp: Int? = null,
    var stmTemp: Int? = null,
    val cells: List<Float>,
    val balanceMap: List<Boolean>,
    var warrantyTripped: Int? = null,
    var efuse_1: Int? = null,
    var efuse_2: Int? = null,
    var cellsDetected: Int? = null
) {
    companion object {
        /**
         * Placeholder values: numbers are zero, serial is dashes, nullable fields stay null, cells
         * holds 10 zeros and balanceMap 16 false flags.
         */
        fun initial(): BatteryInfo {
            return BatteryInfo(
                serial = "-----",
                firmware = 0,
                percent = 0,
                capacity = 0,
                remaining = 0,
                charges = 0,
                cycles = 0,
                voltage = 0f,
                current = 0f,
                temp1 = 0,
                temp2 = 0,
                cells = List(10) { 0f },
                balanceMap = List(16) { false }
            )
        }
    }
}
