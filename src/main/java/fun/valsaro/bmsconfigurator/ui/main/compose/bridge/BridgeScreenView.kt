/*
 * Builds the control screen for a connected bridge device. A device header sits on top, followed
 * by one configurator card for each list in state.configurators that is not null: bridge settings,
 * four ride modes, service functions for privileged users, and a software version line. Every edit
 * leaves the screen only as a UiEvent passed to onEvent, tagged with the caller's target. Incoming
 * UiEffect values either show a toast or switch a local flag. That flag blurs the scrolling
 * content and lays ActivationView over it.
 */
package `fun`.valsaro.bmsconfigurator.ui.main.compose.bridge

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.data.bridge.UserPrivilegeModel
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.domain.DeviceType
import `fun`.valsaro.bmsconfigurator.ui.BridgeConfigurators
import `fun`.valsaro.bmsconfigurator.ui.DeviceInfo
import `fun`.valsaro.bmsconfigurator.ui.UiEffect
import `fun`.valsaro.bmsconfigurator.ui.UiEvent
import `fun`.valsaro.bmsconfigurator.ui.UiState
import `fun`.valsaro.bmsconfigurator.ui.configurator.ConfiguratorView
import `fun`.valsaro.bmsconfigurator.ui.configurator.bridge.BridgeParamsView
import `fun`.valsaro.bmsconfigurator.ui.configurator.bridge.BridgeServiceView
import `fun`.valsaro.bmsconfigurator.ui.configurator.bridge.RideModeView
import `fun`.valsaro.bmsconfigurator.ui.main.compose.LoadingView
import `fun`.valsaro.bmsconfigurator.ui.main.compose.bms.HeaderView
import `fun`.valsaro.bmsconfigurator.ui.search.compose.getPicByType
import `fun`.valsaro.bmsconfigurator.ui.theme.fragmentBackground
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.promptBorder

private const val serviceFunctionsTitle = "Service functions"

/**
 * Holds no configurator values of its own: it reads them from state and reports changes through
 * onEvent. The target value is never read here; it is forwarded unchanged into every
 * onConfiguratorChanged and onCommand event.
 */
@Composable
fun BridgeScreenView(target: Int, state: UiState.Bridge, effect: UiEffect, onEvent: (UiEvent) -> Unit) {

    val context = LocalContext.current
    val scrollState = rememberScrollState()

    // Only the LaunchedEffect below writes this flag. It stays the same across recompositions but
    // starts again at false if the screen leaves the composition.
    var activationPrompt by remember {
        mutableStateOf(false)
    }

    // Children later in this Box are drawn on top of earlier ones. The loading indicator therefore
    // covers the content, and the activation overlay covers both.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = fragmentBackground)
    ) {
        // The blur is 12dp only while the activation prompt is shown and 0dp otherwise, so the
        // content behind the overlay stays visible but cannot be read.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .blur(radius = if (activationPrompt) 12.dp else 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The header is always marked as connected on this screen; its disconnect button sends
            // only UiEvent.onDisconnect.
            HeaderView(
                name = state.deviceInfo.name,
                model = state.deviceInfo.model,
                pic = getPicByType(state.deviceInfo.type),
                bridge = true,
                onButton = { onEvent(UiEvent.onDisconnect) }
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Indices 2 to 8 use plain indexing, so a params list with fewer than 9 entries
                // throws. Indices 10 to 12 use getOrNull: with exactly 10 entries the last three
                // arguments are null, and with 13 all are present. Indices 0 and 1 are not passed
                // on here. Index 9 is read further down for the version.
                state.configurators.params?.let {
                    ConfiguratorView(
                        title = stringResource(R.string.bridgeSettings),
                        content = {
                            BridgeParamsView(
                                it[2],
                                it[3],
                                it[4],
                                it[5],
                                it[6],
                                it[7],
                                it[8],
                                it.getOrNull(10),
                                it.getOrNull(11),
                                it.getOrNull(12)
                            ) { reg, value, name ->
                                onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                            }
                        }
                    )
                }

                // Each ride-mode list must hold at least six entries, read as indices 0 to 5. A
                // null list hides that mode's card completely, and the same applies to eco, sport
                // and race below.
                state.configurators.walk?.let {
                    ConfiguratorView(
                        title = stringResource(R.string.modeWalk),
                        content = {
                            RideModeView(it[0], it[1], it[2], it[3], it[4], it[5]) { reg, value, name ->
                                onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                            }
                        }
                    )
                }

                state.configurators.eco?.let {
                    ConfiguratorView(
                        title = stringResource(R.string.modeEco),
                        content = {
                            RideModeView(it[0], it[1], it[2], it[3], it[4], it[5]) { reg, value, name ->
                                onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                            }
                        }
                    )
                }

                state.configurators.sport?.let {
                    ConfiguratorView(
                        title = stringResource(R.string.modeSport),
                        content = {
                            RideModeView(it[0], it[1], it[2], it[3], it[4], it[5]) { reg, value, name ->
                                onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                            }
                        }
                    )
                }

                state.configurators.race?.let {
                    ConfiguratorView(
                        title = stringResource(R.string.modeRace),
                        content = {
                            RideModeView(it[0], it[1], it[2], it[3], it[4], it[5]) { reg, value, name ->
                                onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                            }
                        }
                    )
                }

                // The service card needs both a params list and the canServiceBridge privilege.
                // The params content is not used; only its presence is checked.
                state.configurators.params?.let {
                    if (state.user.canServiceBridge) {
                        ConfiguratorView(
                            title = stringResource(R.string.serviceFunctions),
                            content = {
                                BridgeServiceView { command, arg, payload ->
                                    onEvent(UiEvent.onCommand(command, arg, payload, target))
                                }
                            }
                        )
                    }
                }

                // The version row shows only when params has an entry at index 9. A shorter list
                // simply leaves it out.
                state.configurators.params?.getOrNull(9)?.let {
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 20.dp, vertical = 10.dp)
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The two trailing spaces separate the label from the version Text that
                        // follows.
                        Text(text = stringResource(R.string.bcvSoftwareVersion) + "  ", color = Color.LightGray, fontSize = normalFontSize)
                        // Produces, for example, "v" followed by the entry's value, so a value of
                        // 1.2.3 appears as v1.2.3.
                        Text("v" + it.value, color = Color.LightGray, fontSize = normalFontSize)
                    }
                }
            }
        }

        // Shown over the content while state.loading is true, but drawn below the activation
        // overlay.
        if (state.loading) {
            LoadingView()
        }

        if (activationPrompt) {
            ActivationView()
        }

        // The block is keyed on effect, so it runs again only when effect changes by equality.
        // Sending the same toast effect a second time therefore does not show the toast again.
        // Effect types other than Toast and ActivationPrompt are ignored.
        LaunchedEffect(effect) {
            if (effect is UiEffect.Toast) {
                Toast.makeText(context, effect.text, Toast.LENGTH_SHORT).show()
            } else if (effect is UiEffect.ActivationPrompt) {
                // ActivationPrompt(false) hides the overlay and removes the blur;
                // ActivationPrompt(true) shows both.
                activationPrompt = effect.show
            }
        }
    }
}

/**
 * Draws a translucent dark layer over the whole screen, with a panel anchored to the bottom that
 * holds a red-tinted alert icon and a message. The panel has no dismiss action: it stays up until
 * BridgeScreenView receives ActivationPrompt(false).
 */
@Composable
fun ActivationView() {
    // The semi-transparent black background dims the screen, while the padding keeps the panel
    // 10dp away from the side edges.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xA8000000))
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Background and border use the same shape, rounded on top and square at the bottom, so
        // the outline follows the panel's corners.
        Column(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .background(
                    color = fragmentBackground,
                    shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
                )
                .border(
                    width = 1.dp,
                    color = promptBorder,
                    shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp, bottomStart = 0.dp, bottomEnd = 0.dp)
                )
                .padding(horizontal = 20.dp, vertical = 30.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The icon is decorative, so with a null contentDescription accessibility services
            // skip it. The red tint and 0.6 alpha give it a muted warning colour.
            Image(
                painter = painterResource(id = R.drawable.alert),
                contentDescription = null,
                modifier = Modifier
                    .size(150.dp)
                    .alpha(0.6f),
                colorFilter = ColorFilter.tint(Color.Red)
            )

            // The text fills the panel width and is centred, so long translations wrap evenly
            // under the icon.
            Text(
                text = stringResource(R.string.deviceCantBeActivated),
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth(),
                fontSize = normalFontSize,
                textAlign = TextAlign.Center
            )
        }

    }
}

// ==================== Preview ====================
@Preview
@Composable
private fun PreviewBridgeScreenView() {
    // Uses ActivationPrompt(false), so the preview shows the content without blur or overlay. The
    // mock params list has 13 entries, so every optional settings index and the version row are
    // present.
    BridgeScreenView(
        target = 32,
        state = mockBridgeState(),
        effect = UiEffect.ActivationPrompt(false),
        onEvent = {}
    )
}

// 测试数据
private fun mockBridgeState() = UiState.Bridge(
    deviceInfo = DeviceInfo(name = "NBScooter0228", model = "Segway GT", type = DeviceType.GT),
    loading = false,
    user = UserPrivilegeModel(canServiceBridge = true),
    configurators = BridgeConfigurators(
        List(6) { Configurator() },
        List(6) { Configurator() },
        List(6) { Configurator() },
        List(6) { Configurator() },
        List(13) { Configurator() }
    )
)
