// Stand-in for the phone around the app (the host's part under Robolectric): the user granting the
// Bluetooth permissions and accepting the Bluetooth-enable prompt, and what the screen shows.
// Test and start class path only.
package standin

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import java.io.File

object Phone {
    /** The user allows the app to find and connect to Bluetooth devices (asked at the app's start). */
    fun grantPermissions() {
        val application = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(application).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /** The user accepts the app's prompt to turn Bluetooth on. */
    fun acceptBluetoothPrompt(activity: Activity) {
        val prompt = shadowOf(activity).nextStartedActivityForResult
        check(prompt?.intent?.action == BluetoothAdapter.ACTION_REQUEST_ENABLE) { "no Bluetooth prompt" }
        shadowOf(activity.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null)
    }

    /** Every text on screen, top to bottom. */
    fun texts(rule: ComposeTestRule): List<String> {
        fun walk(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { walk(it) }
        return walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    /** Draws the window into a PNG file (needs @GraphicsMode(NATIVE)). */
    fun screenshot(rule: ComposeTestRule, activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        rule.runOnIdle { root.draw(Canvas(bitmap)) }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
