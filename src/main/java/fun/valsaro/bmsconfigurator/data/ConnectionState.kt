/*
 * Models link status as singletons plus two payload states: received unsigned bytes, or a finish
 * time as Long.
 */
package `fun`.valsaro.bmsconfigurator.data

sealed class ConnectionState {
    object Idle : ConnectionState()
    object Search : ConnectionState()
    object Connecting : ConnectionState()
    object Connected : ConnectionState()
    object Disconnected : ConnectionState()
    data class DataReceived(val data: List<UByte>) : ConnectionState()
    data class Finished(val time: Long) : ConnectionState()
}
