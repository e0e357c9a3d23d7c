/*
 * Sealed set of UI events: a command, a connect, a configurator change, a disconnect and an exit.
 */
package `fun`.valsaro.bmsconfigurator.ui

sealed class UiEvent {
    /**
     * These are plain classes, so two events with equal fields are still not equal.
     */
    class onCommand(val command: Int, val arg: Int, val payload: List<UByte>, val target: Int): UiEvent()
    class onConnect(val device: DeviceFound): UiEvent()
    class onConfiguratorChanged(val reg: Int, val value: Int, val target: Int, val analystEvent: String?): UiEvent()
    object onDisconnect: UiEvent()
    object onExit: UiEvent()
}
