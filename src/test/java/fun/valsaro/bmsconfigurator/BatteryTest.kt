package `fun`.valsaro.bmsconfigurator

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.semantics.SemanticsActions
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import example.ExampleScooters
import `fun`.valsaro.bmsconfigurator.ui.UiEffect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.Phone
import standin.Scooter
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BatteryTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * App.connect taps Connect and runs three seconds of virtual time.
     */
    private fun connect(scooter: Scooter) = App(rule, scooter).connect()

    /** Opens the General card, moves its slider to value, then closes and reopens the card. */
    private fun moveTheGeneralSlider(app: App, value: Float) {
        rule.onNodeWithText("General").performScrollTo().performClick()
        app.run()
        // Targets the first node with a SetProgress action on the opened card and sets it to
        // value.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        // A second of virtual time lets the write and the configuration re-read complete.
        app.run(1000)
        repeat(2) {
            rule.onNodeWithText("General").performScrollTo().performClick()
            app.run()
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h1500dp")
    fun connectShowsTheReadingsAndRefreshesThem() {
        val scooter = ExampleScooters.bms()
        val app = connect(scooter)
        Phone.screenshot(rule, app.activity, File("target/main.png"))
        // Expected texts come from the example battery: 75 and 11475 are its percent and remaining
        // registers, and 3.920 and 3.905 V are its highest and lowest cells. 0.015 V is their
        // difference (3920 - 3905 = 15 mV).
        for (text in listOf("BMS-Scooter-01", "Valsaro G30", "3JAGX23A5543AB", "75%", "11475mAh", "3.920 v", "3.905 v", "0.015v", "Balancing")) {
            rule.onNodeWithText(text).assertIsDisplayed()
        }
        assertTrue(Firebase.analytics.events.any { (name, params) -> name == "connected" && params.getString("name") == "BMS-Scooter-01" })

        // Waiting 1.5 s covers the 1 s refresh delay plus the read, so the changed percent must
        // appear without reconnecting.
        scooter.batteries[0].regs[0x32] = 74
        app.run(1500)
        rule.onNodeWithText("74%").assertIsDisplayed()
    }

    @Test
    fun anAsleepScooterAsksForThePowerButtonUntilItWakes() {
        // The prompt is expected while asleep is set; clearing it and waiting lets a later header
        // read succeed and the serial show.
        val scooter = ExampleScooters.bms().apply { asleep = true }
        val app = connect(scooter)
        rule.onNodeWithText("Tap the scooter's power button to wake the battery").assertIsDisplayed()

        scooter.asleep = false
        app.run(3000)
        rule.onNodeWithText("Tap the scooter's power button to wake the battery").assertDoesNotExist()
        rule.onNodeWithText("3JAGX23A5543AB").assertIsDisplayed()
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp") // performScrollTo stops at the pager: every card fits instead
    fun aTwoBatteryScooterShowsAndConfiguresTheSecondBatteryOnTheSecondPage() {
        val external = ExampleScooters.battery(0x23, customFirmware = true).apply { regs.text(0x10, "EXT00000000042") }
        // The second battery, at 0x23 with its own serial, is expected on the pager's second page.
        val scooter = Scooter("Two-Batteries", "0C:00:00:00:00:03", 33, listOf(ExampleScooters.battery(0x22, true), external))
        val app = connect(scooter)
        rule.onNodeWithText("3JAGX23A5543AB").assertIsDisplayed().performTouchInput { swipeLeft() }
        app.run()
        rule.onNodeWithText("EXT00000000042").assertIsDisplayed()
        // its own configuration: a slider writes the external battery alone and shows what it reads back
        moveTheGeneralSlider(app, 4200f)
        // Only the second battery's register 42 changes: 4150 stays on the first battery and 4200
        // lands on the second.
        assertEquals(listOf(4150, 4200), scooter.batteries.map { it.config[42] })
        rule.onNodeWithText("4200 mV").assertIsDisplayed()
    }

    @Test
    fun movingAConfiguratorWritesItAndShowsWhatTheBatteryHolds() {
        val scooter = ExampleScooters.bms()
        val app = connect(scooter)
        moveTheGeneralSlider(app, 4200f)
        assertEquals(4200, scooter.batteries[0].config[42])
        val logged = Firebase.analytics.events.last { it.first == "reg_update" }.second
        // The write is logged with its register, its value and the configurator's analytics
        // comment.
        assertEquals(listOf(42, 4200, "Braking voltage"), listOf(logged.getInt("reg"), logged.getInt("value"), logged.getString("comment")))
        // the card shows, once reopened, the value read back from the battery
        rule.onNodeWithText("4200 mV").performScrollTo().assertIsDisplayed()
    }

    @Test
    fun backReturnsToSearchAndBackOnSearchExits() {
        val app = connect(ExampleScooters.bms())
        // the phone's back key disconnects and stays in the app
        app.activity.onBackPressed()
        // After the back key only the search screen listing the one installed scooter is expected,
        // and the activity keeps running.
        app.run()
        rule.onNodeWithText("Found 1 device").assertIsDisplayed()
        assertFalse(app.activity.isFinishing)

        app.connect()
        rule.onNodeWithText("Back").performClick()
        app.run()
        rule.onNodeWithText("Found 1 device").assertIsDisplayed()

        app.activity.onBackPressed()
        app.run()
        // Back on the search screen asks to exit through the effect, and the activity finishes.
        assertEquals(UiEffect.Exit, app.viewModel.uiEffect.value)
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun aDroppedLinkReturnsToSearchAndScansAgain() {
        val scooter = ExampleScooters.bms()
        val app = connect(scooter)
        // A link dropped by the scooter rather than the user must still end on the search screen,
        // with a new scan listing the scooter again.
        scooter.drop()
        app.run()
        rule.onNodeWithText("Found 1 device").assertIsDisplayed()
        rule.onNodeWithText("BMS-Scooter-01").assertIsDisplayed()
        // nothing is left to show on the next scooter's screen
        assertEquals(UiEffect.Loaded, app.viewModel.uiEffect.value)
    }
}
