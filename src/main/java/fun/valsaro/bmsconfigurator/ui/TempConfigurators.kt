/*
 * Holds four threshold Configurators in one data class, compared and copied field by field.
 */
package `fun`.valsaro.bmsconfigurator.ui

import `fun`.valsaro.bmsconfigurator.domain.Configurator

data class TempConfigurators(
    val otc_threshold: Configurator,
    val otd_threshold: Configurator,
    val utc_threshold: Configurator,
    val utd_threshold: Configurator
)
