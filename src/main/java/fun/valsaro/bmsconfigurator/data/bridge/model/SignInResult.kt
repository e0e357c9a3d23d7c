/*
 * Pairs optional user data with an optional error message from a sign-in.
 */
package `fun`.valsaro.bmsconfigurator.data.bridge.model

data class SignInResult(
    val data: UserData?,
    val errorMessage: String?
)
