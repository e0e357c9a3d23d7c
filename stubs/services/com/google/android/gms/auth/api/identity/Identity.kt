// Stand-in for Google Identity sign-in (not served by the registry): a plain client. The app's
// UserAuthRepoImpl keeps it and never calls it, so nobody is signed in.
package com.google.android.gms.auth.api.identity

import android.content.Context

interface SignInClient

object Identity {
    fun getSignInClient(context: Context): SignInClient = object : SignInClient {}
}
