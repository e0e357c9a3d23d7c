/*
 * Decoded packet: mutable source, sender address, command code, argument and payload bytes.
 */
package `fun`.valsaro.bmsconfigurator.data.model

data class BleCommand(
    var source: Int = 0,
    val address: Int,
    val command: Int,
    val argument: Int,
    val payload: List<UByte>
)
