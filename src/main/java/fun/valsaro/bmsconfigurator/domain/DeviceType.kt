/*
 * Lists the device models that ResourceProvider maps numeric ids and display names to.
 */
package `fun`.valsaro.bmsconfigurator.domain

enum class DeviceType {
    G30, M365_1S, ESSENTIAL, PRO2, ES2, AIR, ES, M365, PRO, Z10, S2, F, F2, F65, GT, G2, P100
}
