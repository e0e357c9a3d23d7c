/*
 * Drives the whole app under Robolectric against a Scooter whose ESC answers as a bridge, with a
 * Firestore collection holding the registered bridges. Each test builds a scooter and, if needed,
 * registers its UUID. It then connects through App, with a user if one is given, and checks the
 * view model's UiState.Bridge, the screen texts, and the frames and memory the scooter ends up
 * with. Calls to app.run come between each UI action and the assertions that depend on the
 * scooter's answers.
 */
package `fun`.valsaro.bmsconfigurator

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import example.ExampleScooters
import `fun`.valsaro.bmsconfigurator.data.bridge.DeviceCloudModel
import `fun`.valsaro.bmsconfigurator.data.bridge.DeviceStorage
import `fun`.valsaro.bmsconfigurator.data.bridge.UserModel
import `fun`.valsaro.bmsconfigurator.data.bridge.UserPrivilegeModel
import `fun`.valsaro.bmsconfigurator.ui.UiEffect
import `fun`.valsaro.bmsconfigurator.ui.UiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.Esc
import standin.Phone
import standin.Scooter
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BridgeTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun registered(scooter: Scooter) = scooter.apply {
        // The document id is the ESC's 12 UUID bytes as 24 lowercase hex digits, the same form the
        // activation test reads back.
        val uuid = esc.uuid.joinToString("") { "%02x".format(it) }
        Firebase.firestore.collection(DeviceStorage.collection).document(uuid).set(DeviceCloudModel(id = uuid, key = "k"))
    }

    /** A bridge of the given version with its own uuid, ride modes and parameters of the example. */
    private fun bridge(version: Int, uuidByte: Int) = ExampleScooters.bridge().let {
        // A uuidByte of 0x60 gives bytes 0x60 to 0x6b, so each test's bridge gets a UUID different
        // from the others.
        Scooter(it.name, it.mac, it.model, it.batteries, Esc(version, ByteArray(12) { i -> (uuidByte + i).toByte() }).apply {
            // Copying the example's config bytes gives the new Esc the example's ride modes and
            // parameters, while it keeps the chosen version and UUID.
            it.esc.config.bytes.copyInto(config.bytes)
        })
    }

    private fun connect(scooter: Scooter, user: UserModel? = null) =
        App(rule, scooter).apply { user?.let { viewModel.onUserUpdate(it) } }.connect()

    @Test
    @Config(qualifiers = "w411dp-h1500dp")
    fun aRegisteredBridgeShowsItsModesAndParameters() {
        val scooter = registered(ExampleScooters.bridge())
        val app = connect(scooter)
        // Drawing the window needs the NATIVE graphics mode set on the class; the qualifier gives
        // a 1500 dp tall window.
        Phone.screenshot(rule, app.activity, File("target/bridge.png"))
        val state = app.viewModel.uiState.value as UiState.Bridge
        assertEquals(false, state.loading)
        // Six eco values and 13 parameters come from the copied example config.
        assertEquals(listOf(8000, 20, 25, 25, 20, 60), state.configurators.eco!!.map { it.value })
        assertEquals(13, state.configurators.params!!.size)
        for (text in listOf("Bridge-Scooter-02", "Bridge settings", "Walk mode", "Race mode", "v23")) {
            rule.onNodeWithText(text).assertIsDisplayed()
        }
        rule.onNodeWithText("Bridge settings").performClick()
        app.run()
        rule.onNodeWithText("German maneuver").performScrollTo().assertIsDisplayed()
        // the scooter turns on Boot in 2WD itself; switching German maneuver on re-reads the parameters
        scooter.esc.config[35] = 1
        // Clicking the third toggle writes register 36. The second toggle being on afterwards
        // shows that the app read register 35 again and did not keep its old copy.
        rule.onAllNodes(isToggleable())[2].performClick()
        app.run(1000)
        assertEquals(1, scooter.esc.config[36])
        rule.onAllNodes(isToggleable())[1].assertIsOn()
    }

    @Test
    fun aVersion18BridgeHasNineParametersAndNoToggles() {
        val app = connect(registered(bridge(18, 0x40)))
        // A version 18 bridge gets 9 parameters instead of 13, and shows neither the software
        // version nor the Boot in 2WD toggle.
        assertEquals(9, (app.viewModel.uiState.value as UiState.Bridge).configurators.params!!.size)
        rule.onNodeWithText("Software version", substring = true).assertDoesNotExist()
        rule.onNodeWithText("Bridge settings").performClick()
        app.run()
        rule.onNodeWithText("Steady current").performScrollTo().assertIsDisplayed()
        rule.onNodeWithText("Boot in 2WD").assertDoesNotExist()
    }

    @Test
    fun anUnknownBridgeCantBeActivatedByAnyone() {
        val scooter = bridge(19, 0x50)
        // With the bridge unregistered and no user, the view model raises ActivationPrompt(true).
        val app = connect(scooter)
        rule.onNodeWithText("This device can't be activated").assertIsDisplayed()
        assertEquals(UiEffect.ActivationPrompt(true), app.viewModel.uiEffect.value)
        // reading stops before the parameters
        assertTrue(scooter.received.none { it[3] == 0x20 && it[4] == 0xa1 })
    }

    @Test
    fun aUserWhoMayActivateRegistersAnUnknownBridge() {
        val scooter = bridge(19, 0x60)
        val app = connect(scooter, UserModel("Service", UserPrivilegeModel(canActivateBridge = true)))
        // Bridge 0x60 has the id 606162…6b, and its new record holds the version as text and the
        // user's name as addedBy.
        val record = Firebase.firestore.collection(DeviceStorage.collection).document("606162636465666768696a6b").get().result.toObject(DeviceCloudModel::class.java)!!
        assertEquals(listOf("19", "Service"), listOf(record.version, record.addedBy))
        assertEquals(false, (app.viewModel.uiState.value as UiState.Bridge).loading)
        rule.onNodeWithText("Walk mode").assertIsDisplayed()
    }

    @Test
    fun movingARideModeWritesTheBridge() {
        val scooter = registered(bridge(19, 0x70))
        val app = connect(scooter)
        rule.onNodeWithText("Eco mode").performScrollTo().performClick()
        app.run()
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onFirst()
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(6500f) }
        app.run(1000)
        // the slider's step lands on 6499.9995: the chosen step, not the one below, is written
        assertEquals(6500, scooter.esc.config[6])
        assertEquals(6500, (app.viewModel.uiState.value as UiState.Bridge).configurators.eco!![0].value)
    }

    @Test
    fun aServiceUserWritesTheSerialAndIsToldItIsDone() {
        val scooter = registered(bridge(19, 0x80))
        val app = connect(scooter)
        // The section is missing until a user with canServiceBridge is set and the app has run.
        rule.onNodeWithText("Service functions").assertDoesNotExist()
        app.viewModel.onUserUpdate(UserModel("Service", UserPrivilegeModel(canServiceBridge = true)))
        app.run()
        rule.onNodeWithText("Service functions").performScrollTo().performClick()
        app.run()
        // the field's default serial fails the check and goes nowhere
        rule.onNodeWithText("Write").performScrollTo().performClick()
        app.run()
        assertEquals("Wrong serial format", ShadowToast.getTextOfLatestToast())
        // it[4] is the command byte, so no 0x03 write went out for the rejected serial.
        assertTrue(scooter.received.none { it[4] == 0x03 })
        // hasSetTextAction picks the serial field.
        rule.onNode(hasSetTextAction()).performScrollTo().performTextReplacement("s1gta-1234-c0042")
        rule.onNodeWithText("Write").performClick()
        app.run()
        // The 0x03 write goes to register 0x10, which is byte 0x20 of the ESC memory. The
        // lowercase, dashed input arrives as 14 upper-case ASCII bytes with the dashes removed.
        assertEquals("S1GTA1234C0042", String(scooter.esc.regs.bytes, 0x20, 14, Charsets.US_ASCII))
        assertEquals("Command 0x03 done", ShadowToast.getTextOfLatestToast())
    }
}
