/*
 * Events in a BLE session: two plain markers and a characteristic write carrying a time.
 */
package `fun`.valsaro.bmsconfigurator.data.model

sealed interface BleEvent {
    object Init : BleEvent
    object Wait : BleEvent

    data class CharWrite(val time: Long) : BleEvent
}
