/*
 * Implements UserAuthRepo with fixed results: both sign-in calls return null, and
 * getUserPrivileges returns a UserPrivilegeModel whose two flags are false.
 */
package `fun`.valsaro.bmsconfigurator.data.bridge

import android.content.Intent
import android.content.IntentSender
import com.google.android.gms.auth.api.identity.SignInClient
import `fun`.valsaro.bmsconfigurator.data.bridge.model.SignInResult

class UserAuthRepoImpl (private val oneTapClient: SignInClient): UserAuthRepo {

    override suspend fun signIn(): IntentSender? {
        return null
    }

    override suspend fun signInWithIntent(intent: Intent): SignInResult? {
        return null
    }

    /**
     * The override narrows the interface's nullable return type to non-null.
     */
    override suspend fun getUserPrivileges(): UserPrivilegeModel {
        return UserPrivilegeModel()
    }
}
