/*
 * Groups one impedance Configurator with an ordered list of curve Configurators.
 */
package `fun`.valsaro.bmsconfigurator.ui

import `fun`.valsaro.bmsconfigurator.domain.Configurator

data class SocConfigurators(
    val impedance: Configurator,
    val curve: List<Configurator>,
)
