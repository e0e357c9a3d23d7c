/*
 * Holds five optional Configurator lists (walk, eco, sport, race and params), all null by default.
 */
package `fun`.valsaro.bmsconfigurator.ui

import `fun`.valsaro.bmsconfigurator.domain.Configurator

data class BridgeConfigurators(
    val walk: List<Configurator>? = null,
    val eco: List<Configurator>? = null,
    val sport: List<Configurator>? = null,
    val race: List<Configurator>? = null,
    val params: List<Configurator>? = null,
)
