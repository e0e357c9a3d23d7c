/*
 * Checks that each field of R resolves at runtime to a resource of the same type and name,
 * skipping the names in notNeeded.
 */
package `fun`.valsaro.bmsconfigurator

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    // Firebase's generated configuration and labels that nothing shows have no resource
    private val notNeeded = setOf(
        "default_web_client_id", "firebase_database_url", "gcm_defaultSenderId", "google_api_key", "google_app_id",
        "google_crash_reporting_api_key", "google_storage_bucket", "project_id",
        "bcvAbsoluteCurrent", "rmvPhaseCurrent", "unitV",
    )

    @Test
    fun everyFieldOfTheGivenRNamesItsResource() {
        val resources = ApplicationProvider.getApplicationContext<Context>().resources
        // R's nested classes are the resource types, such as string or style.
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                if (field.name in notNeeded) continue
                // The fields are static ints, so they are read with a null receiver.
                val id = field.getInt(null)
                // Style resource names have their dots turned into underscores in R, so those are
                // turned back before comparing; other types compare as they are.
                val name = "${type.simpleName}/${field.name.replace('_', '.').takeIf { type.simpleName == "style" } ?: field.name}"
                assertEquals(name, "${resources.getResourceTypeName(id)}/${resources.getResourceEntryName(id)}")
            }
        }
    }
}
