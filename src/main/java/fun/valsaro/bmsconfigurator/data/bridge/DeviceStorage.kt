/*
 * Keeps per-device keys in the Firestore "bridges" collection and caches them in private shared
 * preferences under the device id. getRecord asks Firestore through getFromFirestore, which turns
 * the callback API into a suspend result, then updates or clears the cache from the answer.
 * addRecord makes a new random key and writes the whole record. Both Firestore calls suspend until
 * a success or failure listener fires, so they must run inside a coroutine.
 */
package `fun`.valsaro.bmsconfigurator.data.bridge

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import java.security.SecureRandom
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.random.asKotlinRandom

class DeviceStorage(context: Context) {
    companion object {
        const val prefName = "PNPreferences"
        const val collection = "bridges"
    }

    private val preferences: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    private val db = Firebase.firestore

    suspend fun getRecord(id: String): String? {
        // The cached key is read before the network call so it can still be returned if Firestore
        // fails; e.g. a failed request with "ab12" cached yields "ab12".
        val localKey = preferences.getString(id, null)
        val firestoreKey = getFromFirestore(id)
        // An empty key from Firestore means the record is gone; null means Firestore was unreachable.
        if (firestoreKey != null) {
            if (firestoreKey.isEmpty()) {
                // Dropping the stale cached key means later calls that cannot reach Firestore also
                // return null.
                preferences.edit().remove(id).apply()
                return null
            }
            preferences.edit().putString(id, firestoreKey).apply()
            return firestoreKey
        }
        return localKey
    }

    private suspend fun getFromFirestore(id: String): String? =
        suspendCoroutine { continuation ->
            db.collection(collection).document(id).get()
                .addOnSuccessListener { documentSnapshot ->
                    val firestoreModel = documentSnapshot.toObject(DeviceCloudModel::class.java)
                    // toObject yields null for a missing document, so both that case and a null
                    // key become the empty string.
                    continuation.resume(firestoreModel?.key ?: "")
                }
                .addOnFailureListener {
                    continuation.resume(null)
                }
        }

    @OptIn(ExperimentalStdlibApi::class)
    suspend fun addRecord(id: String, version: String, addedBy: String): Boolean =
        suspendCoroutine { continuation ->
            val timestamp = System.currentTimeMillis()
            // Sixteen bytes from SecureRandom, each formatted as hex and joined without
            // separators.
            val key = SecureRandom().asKotlinRandom().nextBytes(16).joinToString("") {
                String.format("%x", it)
            }
            val deviceCloudModel =
                DeviceCloudModel(id = id, key = key, version = version, timestamp, addedBy)
            // set replaces any existing document with this id; the new key is not cached here,
            // only picked up by a later getRecord.
            db.collection(collection).document(id).set(deviceCloudModel)
                .addOnSuccessListener {
                    continuation.resume(true)
                }
                .addOnFailureListener { exception ->
                    continuation.resume(false)
                }
        }
}
