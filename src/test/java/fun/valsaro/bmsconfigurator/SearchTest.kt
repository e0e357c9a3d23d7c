/*
 * Starts the app with two scooters advertising and the Bluetooth prompt not yet accepted, then
 * checks the search screen before and after it is accepted.
 */
package `fun`.valsaro.bmsconfigurator

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import example.ExampleScooters
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun opensOnSearchAndListsScootersOnceBluetoothIsAllowed() {
        val app = App(rule, ExampleScooters.bms(), ExampleScooters.bridge(), acceptPrompt = false)
        // Before the prompt is accepted no scan result is listed and Connect stays disabled.
        rule.onNodeWithText("Found 0 devices").assertIsDisplayed()
        rule.onNodeWithText("Connect").assertIsNotEnabled()

        app.acceptPrompt()
        // Once it is accepted, both scooters are listed under their advertised names and Connect
        // becomes enabled.
        rule.onNodeWithText("Found 2 devices").assertIsDisplayed()
        rule.onNodeWithText("BMS-Scooter-01").assertExists()
        rule.onNodeWithText("Bridge-Scooter-02").assertExists()
        rule.onNodeWithText("Connect").assertIsEnabled()
    }
}
