/*
 * Models screen state as four sealed variants, so a when over UiState must cover Bridge, Main,
 * Search and Loading. Bridge and Main default to loading with initial device info.
 */
package `fun`.valsaro.bmsconfigurator.ui

import `fun`.valsaro.bmsconfigurator.data.bridge.UserPrivilegeModel

sealed class UiState {
    data class Bridge(
        val deviceInfo: DeviceInfo    = DeviceInfo.initial(),
        val loading: Boolean          = true,
        val user: UserPrivilegeModel  = UserPrivilegeModel(),
        val configurators: BridgeConfigurators = BridgeConfigurators(),
    ): UiState()

    /**
     * Only ext may be null here, while int always holds a BatteryState.
     */
    data class Main(
        val deviceInfo: DeviceInfo    = DeviceInfo.initial(),
        val int: BatteryState         = BatteryState(),
        val ext: BatteryState?        = null,
        val loading: Boolean          = true,
        val buttonPrompt: Boolean     = false,
        val appVersion: String        = ""
    ): UiState()

    data class Search(
        val permissionsGranted: Boolean,
        val locationEnabled: Boolean,
        val devices: List<DeviceFound>,
    ): UiState() {
        companion object {
            /**
             * Starts with permissions not granted, location treated as enabled and no devices
             * found.
             */
            fun initial() = Search(
                permissionsGranted = false,
                locationEnabled = true,
                devices = emptyList(),
            )
        }
    }

    data class Loading(val progress: Int): UiState()
}
