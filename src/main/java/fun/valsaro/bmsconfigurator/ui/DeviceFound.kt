/*
 * Describes a found device by name and mac; protocol and type default to zero.
 */
package `fun`.valsaro.bmsconfigurator.ui

data class DeviceFound(
    val name: String,
    val mac: String,
    val protocol: Int = 0,
    val type: Int = 0,
)
