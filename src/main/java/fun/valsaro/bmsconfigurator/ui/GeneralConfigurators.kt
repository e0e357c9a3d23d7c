/*
 * Pairs two required Configurator values, capacity and braking_voltage.
 */
package `fun`.valsaro.bmsconfigurator.ui

import `fun`.valsaro.bmsconfigurator.domain.Configurator

data class GeneralConfigurators(
    val capacity: Configurator,
    val braking_voltage: Configurator,
)
