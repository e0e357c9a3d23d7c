/*
 * Launches MainActivity under Robolectric with permissions granted and both example scooters
 * installed, then accepts the Bluetooth prompt. It lets three seconds of virtual main-looper time
 * pass, prints the texts on screen and saves a screenshot.
 */
package example

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import `fun`.valsaro.bmsconfigurator.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.Phone
import java.io.File
import java.time.Duration

/**
 * The start: the app on a phone under Robolectric, with two stand-in scooters nearby. Prints what
 * the screen shows and writes its picture to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartExample {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        Phone.grantPermissions()
        // The scooters are installed before the activity launches, so they are already present
        // when the app starts.
        ExampleScooters.bms().install()
        ExampleScooters.bridge().install()
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            Phone.acceptBluetoothPrompt(activity)
            // The main looper runs its posted work for three seconds of virtual time, with no real
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            rule.waitForIdle()
            println(Phone.texts(rule).joinToString("\n", "--- on screen ---\n", "\n-----------------"))
            Phone.screenshot(rule, activity, File("target/start.png"))
        }
    }
}
