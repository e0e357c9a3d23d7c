// Stand-in for Firebase Analytics (not served by the registry): records each logged event with its
// parameters in memory and writes it to the log, so that it can be seen; nothing is sent anywhere.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase

class FirebaseAnalytics internal constructor() {
    /** Every event logged so far, in order, with its parameters. */
    val events = mutableListOf<Pair<String, Bundle>>()

    fun logEvent(name: String, params: Bundle) {
        events += name to params
        Log.i("FirebaseAnalytics", "$name ${params.keySet().sorted().joinToString { "$it=${params.get(it)}" }}")
    }

    internal companion object {
        val instance = FirebaseAnalytics()
    }
}

val Firebase.analytics: FirebaseAnalytics get() = FirebaseAnalytics.instance

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
    fun param(key: String, value: Long) = bundle.putLong(key, value)
    fun param(key: String, value: Int) = bundle.putInt(key, value)
}

fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) =
    logEvent(name, ParametersBuilder().apply(block).bundle)
