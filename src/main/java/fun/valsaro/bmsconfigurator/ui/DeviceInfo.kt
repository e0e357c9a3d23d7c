/*
 * Holds a device's name, model and DeviceType.
 */
package `fun`.valsaro.bmsconfigurator.ui

import `fun`.valsaro.bmsconfigurator.domain.DeviceType

data class DeviceInfo(
    val name: String,
    val model: String,
    val type: DeviceType
) {
    companion object {
        /**
         * Returns a starting value with blank name and model and type G30.
         */
        fun initial() = DeviceInfo(
            name = "",
            model = "",
            type = DeviceType.G30
        )
    }
}
