/*
 * Groups battery info with six optional configurator groups; each group is null by default, while
 * batteryInfo starts from BatteryInfo.initial().
 */
package `fun`.valsaro.bmsconfigurator.ui

data class BatteryState(
    val batteryInfo: BatteryInfo = BatteryInfo.initial(),
    val generalConfigurators: GeneralConfigurators? = null,
    val voltageConfigurators: VoltageConfigurators? = null,
    val currentConfigurators: CurrentConfigurators? = null,
    val tempConfigurators: TempConfigurators? = null,
    val socConfigurators: SocConfigurators? = null,
    val balancingConfigurators: BalancingConfigurators? = null
)
