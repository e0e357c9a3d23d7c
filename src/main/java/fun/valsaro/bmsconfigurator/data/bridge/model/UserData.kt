/*
 * Holds a user's id plus an optional name and picture URL.
 */
package `fun`.valsaro.bmsconfigurator.data.bridge.model

data class UserData(
    val userId: String,
    val username: String?,
    val profilePictureUrl: String?
)
