/*
 * Groups the minimum voltage, threshold and cell count Configurator settings together.
 */
package `fun`.valsaro.bmsconfigurator.ui

import `fun`.valsaro.bmsconfigurator.domain.Configurator

data class BalancingConfigurators(val min_voltage: Configurator, val threshold: Configurator, val cell_count: Configurator)
