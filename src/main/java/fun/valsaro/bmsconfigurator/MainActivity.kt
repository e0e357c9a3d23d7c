/*
 * Hosts the app's single Compose UI. It picks a screen from the view model's UI state and sends
 * each screen's events back to the view model. On creation it builds the sign-in repository and
 * starts a one-time sign-in, whose result becomes a user model handed to the view model. It also
 * runs a permission and Bluetooth-enable chain whose order depends on the Android version. Exit
 * effects from the view model finish the task while the activity is started, and the back key maps
 * to exit or disconnect depending on the current state.
 */
package `fun`.valsaro.bmsconfigurator

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.identity.Identity
import `fun`.valsaro.bmsconfigurator.data.bridge.UserAuthRepo
import `fun`.valsaro.bmsconfigurator.data.bridge.UserAuthRepoImpl
import `fun`.valsaro.bmsconfigurator.data.bridge.UserModel
import `fun`.valsaro.bmsconfigurator.data.bridge.UserPrivilegeModel
import `fun`.valsaro.bmsconfigurator.ui.UiEffect
import `fun`.valsaro.bmsconfigurator.ui.UiEvent
import `fun`.valsaro.bmsconfigurator.ui.UiState
import `fun`.valsaro.bmsconfigurator.ui.main.compose.MainScreenView
import `fun`.valsaro.bmsconfigurator.ui.main.compose.bridge.BridgeScreenView
import `fun`.valsaro.bmsconfigurator.ui.search.compose.SearchScreenView
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private val viewModel: MainViewModel by viewModels()
    /**
     * Assigned in onCreate before setContent, because both the sign-in result callback and the
     * launch effect read it.
     */
    private lateinit var authRepo: UserAuthRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        authRepo = UserAuthRepoImpl(Identity.getSignInClient(this))

        setContent {

            val signInLauncher = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartIntentSenderForResult(),
                onResult = { result ->
                    if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
                    lifecycleScope.launch {
                        // Each missing piece ends the coroutine quietly: no intent data, or a null
                        // sign-in result, means the view model never gets a user update.
                        val intentData = result.data ?: return@launch
                        val result = authRepo.signInWithIntent(intentData) ?: return@launch
                        // The inner result shadows the launcher's result. A missing username
                        // becomes an empty string, and null privileges fall back to a default
                        // UserPrivilegeModel, so the view model always receives a complete model.
                        val userAuthName = result.data?.username ?: ""
                        val userPrivilege = authRepo.getUserPrivileges()
                        viewModel.onUserUpdate(UserModel(userAuthName, userPrivilege ?: UserPrivilegeModel()))
                    }
                }
            )

            Surface(modifier = Modifier.fillMaxSize()) {

                val state by viewModel.uiState.collectAsState()
                // Collected here only to pass to the Bridge screen; the Exit handling reads the
                // same flow separately below.
                val effect by viewModel.uiEffect.collectAsState()

                // The explicit casts are needed because a delegated property cannot be smart-cast
                // inside the when branches.
                when (state) {
                    is UiState.Search -> SearchScreenView(
                        state = state as UiState.Search,
                        onEvent = { event -> viewModel.onEvent(event) }
                    )

                    is UiState.Main -> MainScreenView(
                        target = viewModel.bmsTarget,
                        etarget = viewModel.ebmsTarget,
                        state = state as UiState.Main,
                        onEvent = { event -> viewModel.onEvent(event) }
                    )

                    is UiState.Bridge -> BridgeScreenView(
                        target = viewModel.escTarget,
                        state = state as UiState.Bridge,
                        effect = effect,
                        onEvent = { event -> viewModel.onEvent(event) }
                    )

                    is UiState.Loading -> {}
                }

                // Starts the sign-in flow once when the content is first composed
                LaunchedEffect(key1 = Unit) {
                    // Runs in the activity's lifecycle scope rather than the effect's own scope,
                    // so leaving the composition does not cancel it, though destroying the
                    // activity does. If signIn returns null, no sign-in UI is shown.
                    lifecycleScope.launch {
                        val signInIntent = authRepo.signIn() ?: return@launch
                        val intentSenderRequest = IntentSenderRequest.Builder(signInIntent).build()
                        signInLauncher.launch(intentSenderRequest)
                    }
                }
            }
        }

        // The launchers in both branches are registered here during onCreate, since
        // registerForActivityResult throws if called once the activity has reached STARTED.
        checkPermissionsInt()

        lifecycleScope.launch {
            // flowWithLifecycle collects only while the activity is at least STARTED and restarts
            // collection when it returns to that state.
            viewModel.uiEffect.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { effect ->
                    if (effect is UiEffect.Exit) finishAndRemoveTask()
                }
        }
    }


    // Android 12+ needs the runtime Bluetooth permissions instead of location
    private fun checkPermissionsInt() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            checkPermissionsNewStyle() else checkPermissions()

    /**
     * Before Android 12 the chain runs as: ask to enable Bluetooth, then on RESULT_OK request fine
     * location, then on grant report permissions and check the location setting. A refusal at any
     * step simply ends the chain.
     */
    private fun checkPermissions() {

        // Declared before bluetoothLauncher because that launcher's callback launches this one.
        val permissionsLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (result[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
                viewModel.permissionsGranted()
                checkLocationStatus()
            }
        }

        val bluetoothLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK)
                permissionsLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }

        bluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }

    /**
     * Here the order is reversed: request the scan and connect permissions first, and only a
     * granted BLUETOOTH_SCAN leads to the Bluetooth-enable prompt. BLUETOOTH_CONNECT's result is
     * not checked, and the location setting is not queried on this path.
     */
    private fun checkPermissionsNewStyle() {

        val bluetoothLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK)
                // The true argument separates this path from the pre-12 call, which passes no
                // argument.
                viewModel.permissionsGranted(true)
        }

        val permissionsLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (result[Manifest.permission.BLUETOOTH_SCAN] == true)
                bluetoothLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }

        permissionsLauncher.launch(
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        )
    }

    /**
     * If the service is unavailable or location is switched off, locationEnabled is simply not
     * called and nothing retries.
     */
    private fun checkLocationStatus() {
        val locationManager: LocationManager? = applicationContext
            .getSystemService(Context.LOCATION_SERVICE) as? LocationManager

        if (locationManager != null)
            if (locationManager.isLocationEnabled) viewModel.locationEnabled()
    }


    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back from Search exits, after the default back handling; back from Main or Bridge only
        // disconnects the current device.
        when (viewModel.uiState.value) {
            is UiState.Search -> {
                super.onBackPressed()
                viewModel.onEvent(UiEvent.onExit)
            }
            is UiState.Main -> viewModel.onEvent(UiEvent.onDisconnect)
            is UiState.Bridge -> viewModel.onEvent(UiEvent.onDisconnect)
            is UiState.Loading -> {}
        }
    }

}
