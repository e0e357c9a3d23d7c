/*
 * Two bridge permission flags; both default to false, granting nothing.
 */
package `fun`.valsaro.bmsconfigurator.data.bridge

data class UserPrivilegeModel (
    val canActivateBridge: Boolean = false,
    val canServiceBridge: Boolean = false
)
