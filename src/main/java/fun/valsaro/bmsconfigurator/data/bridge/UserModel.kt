/*
 * Pairs a user name with that user's privilege flags.
 */
package `fun`.valsaro.bmsconfigurator.data.bridge

data class UserModel (
    val name: String,
    val privilege: UserPrivilegeModel,
)
