/*
 * Holds one register's value with its range, step, multiplier and offset.
 */
package `fun`.valsaro.bmsconfigurator.domain

data class Configurator(val reg: Int = 0, val value: Int = 0, val min: Int = 0, val max: Int = 10, val step: Int = 1, val multiplier: Float = 1f, val offset: Float = 0f)
