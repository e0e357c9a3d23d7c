/*
 * Declares suspend steps to start sign-in, finish it from the returned Intent, and read the user's
 * privileges.
 */
package `fun`.valsaro.bmsconfigurator.data.bridge

import android.content.Intent
import android.content.IntentSender
import `fun`.valsaro.bmsconfigurator.data.bridge.model.SignInResult

interface UserAuthRepo {

    suspend fun signIn(): IntentSender?

    suspend fun signInWithIntent(intent: Intent): SignInResult?

    suspend fun getUserPrivileges(): UserPrivilegeModel?

}
