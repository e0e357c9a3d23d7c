/*
 * Checks DeviceStorage.getRecord against a Firestore collection whose reachability the test
 * switches, and against the SharedPreferences copy it keeps. Each lookup runs as a coroutine, and
 * the main looper is idled so the store's answers arrive before the result is read.
 */
package `fun`.valsaro.bmsconfigurator

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import `fun`.valsaro.bmsconfigurator.data.bridge.DeviceCloudModel
import `fun`.valsaro.bmsconfigurator.data.bridge.DeviceStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceStorageTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val storage = DeviceStorage(context)
    private val bridges = Firebase.firestore.collection(DeviceStorage.collection)

    /** getRecord run to its end; the store answers on the main looper. */
    private fun record(id: String): String? {
        // The marker differs from any key and from null, so a lookup that never finishes fails the
        // assertion.
        var key: String? = "unanswered"
        // Unconfined runs the coroutine at once on this thread, up to its first suspension.
        CoroutineScope(Dispatchers.Unconfined).launch { key = storage.getRecord(id) }
        shadowOf(Looper.getMainLooper()).idle()
        return key
    }

    @After
    fun online() {
        // Runs after each test, so the next test starts with the store reachable.
        Firebase.firestore.reachable = true
    }

    @Test
    fun theStoreDecidesTheKeyAndTheCacheAnswersOnlyWhileItIsUnreachable() {
        bridges.document("b1").set(DeviceCloudModel(id = "b1", key = "k1"))
        assertEquals("k1", record("b1"))
        // The key found online is cached under the record id.
        assertEquals("k1", context.getSharedPreferences(DeviceStorage.prefName, Context.MODE_PRIVATE).getString("b1", null))

        Firebase.firestore.reachable = false
        assertEquals("k1", record("b1"))

        // the record loses its key in the store, as when it is gone
        Firebase.firestore.reachable = true
        bridges.document("b1").set(DeviceCloudModel(id = "b1"))
        // A reachable store holding the record without a key yields null, and after that the cache
        // no longer gives k1 either.
        assertNull(record("b1"))
        Firebase.firestore.reachable = false
        assertNull(record("b1"))
    }
}
