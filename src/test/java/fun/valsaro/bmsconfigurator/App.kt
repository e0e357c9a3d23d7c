package `fun`.valsaro.bmsconfigurator

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import org.robolectric.Shadows.shadowOf
import standin.Phone
import standin.Scooter
import java.time.Duration

/** MainActivity started as on a phone whose user grants what it asks, with scooters nearby. */
class App(private val rule: ComposeTestRule, vararg scooters: Scooter, acceptPrompt: Boolean = true) {
    lateinit var activity: MainActivity
    val viewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]

    init {
        Phone.grantPermissions()
        scooters.forEach { it.install() }
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        if (acceptPrompt) acceptPrompt()
    }

    fun acceptPrompt() {
        Phone.acceptBluetoothPrompt(activity)
        run()
    }

    /** The user taps Connect on the scooter shown, and the app reads it. */
    fun connect(): App {
        rule.onNodeWithText("Connect").performClick()
        run(3000)
        return this
    }

    /** Lets the app and the scooters run for a while of virtual time. */
    fun run(millis: Long = 500) {
        rule.waitForIdle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        rule.waitForIdle()
    }
}
