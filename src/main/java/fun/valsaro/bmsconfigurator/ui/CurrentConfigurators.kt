/*
 * Bundles five required Configurator values: threshold, delay and recovery for scd, and threshold
 * and delay for occ.
 */
package `fun`.valsaro.bmsconfigurator.ui

import `fun`.valsaro.bmsconfigurator.domain.Configurator

data class CurrentConfigurators(
    val scd_threshold: Configurator,
    val scd_delay: Configurator,
    val scd_recovery: Configurator,
    val occ_threshold: Configurator,
    val occ_delay: Configurator
)
