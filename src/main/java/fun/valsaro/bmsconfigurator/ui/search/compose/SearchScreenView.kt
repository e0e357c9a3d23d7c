/*
 * Renders the device-search screen: a swipeable carousel of found scooters, a connect button, a
 * page indicator and a location hint, all driven by a UiState.Search, with the user's choice
 * reported through onEvent. SearchScreenView copies the pager position into a local currentPage
 * through a snapshotFlow, and the connect handler reads that copy to choose which DeviceFound goes
 * into UiEvent.onConnect. A pressed flag swaps the button label for a spinner, and a
 * LaunchedEffect clears it after two seconds. ScooterCard, getPicById and getPicByType turn each
 * DeviceFound into a name and a picture, while the previews feed the screen mock states.
 */
package `fun`.valsaro.bmsconfigurator.ui.search.compose

import android.content.res.Configuration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import `fun`.valsaro.bmsconfigurator.domain.DeviceType
import `fun`.valsaro.bmsconfigurator.domain.ResourceProvider
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.ui.DeviceFound
import `fun`.valsaro.bmsconfigurator.ui.UiEvent
import `fun`.valsaro.bmsconfigurator.ui.UiState
import `fun`.valsaro.bmsconfigurator.ui.theme.fragmentBackground
import `fun`.valsaro.bmsconfigurator.ui.theme.greenIndicator
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor
import `fun`.valsaro.bmsconfigurator.ui.theme.midFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.largeFontSize

import kotlinx.coroutines.delay

import kotlin.math.abs

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SearchScreenView(state: UiState.Search, onEvent: (UiEvent) -> Unit) {
    // The page count lambda is read again on each recomposition, so the pager grows as new devices
    // appear in state.devices.
    val pagerState = rememberPagerState { state.devices.size }
    // Starts at 0 and is updated only by the snapshotFlow collector below; it decides both which
    // card is raised and which device the connect button sends.
    var currentPage by remember { mutableIntStateOf(0) }
    var pressed by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(fragmentBackground),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The device count is passed twice: once to pick the plural form and once as the format
        // argument that fills the number into the text.
        Text(
            text = stringResource(R.string.svFound) + " " + pluralStringResource(R.plurals.svDevices, state.devices.size, state.devices.size),
            color = primaryFontColor,
            fontSize = midFontSize,
            maxLines = 1,
        )
        Spacer(Modifier.height(10.dp))
        // The pager is built only when there is at least one device, so state.devices[page] inside
        // it always has a valid index; an empty list shows a spinner instead.
        if (state.devices.isNotEmpty()) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(400.dp),
                pageSize = PageSize.Fill,
                flingBehavior = PagerDefaults.flingBehavior(state = pagerState),
                beyondViewportPageCount = 3,
                pageNestedScrollConnection = PagerDefaults.pageNestedScrollConnection(
                    pagerState, Orientation.Horizontal
                )
            ) { page: Int ->
                val pageOffset: Float = pagerState.currentPage - page + pagerState.currentPageOffsetFraction
                val selected = page == currentPage
                // pageOffset is the signed distance of this page from the settled page; for
                // example, currentPage 2, page 3 and fraction 0.4 give -0.6. Remembering keyed on
                // it gives a new layer block whenever the offset changes.
                val layerBlock: GraphicsLayerScope.() -> Unit = remember(pageOffset) {
                    {
                        // Dp lerp is used as a plain float interpolation and .value pulls the
                        // number back out; with offset -0.6 the fraction is 0.4, so scale = 0.65 +
                        // 0.35 * 0.4 = 0.79, and any page a full step or more away stays at 0.65.
                        val scale = lerp(
                            start = 0.65.dp,
                            stop = 1.dp,
                            fraction = 1f - abs(pageOffset).coerceIn(0f, 1f)
                        ).value
                        scaleX = scale
                        scaleY = scale
                        // Since scale stays within 0.65..1, alpha equals scale here; the 0.2 floor
                        // would only take effect if the start value dropped below 0.2.
                        alpha = kotlin.math.max(0.2f, scale)
                    }
                }
                // The selected card gets zIndex 2 so it is drawn above its scaled neighbours.
                ScooterCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .zIndex(if (selected) 2f else 1f)
                        .graphicsLayer(block = layerBlock),
                    found = state.devices[page]
                )
            }
        } else {
            LoadingView()
        }
        Spacer(Modifier.height(32.dp))
        // The button needs granted permissions and at least one device, which also keeps the
        // state.devices[currentPage] lookup from running on an empty list.
        val enabled = state.permissionsGranted && state.devices.isNotEmpty()
        ConnectButton(pressed, enabled) {
            // Setting pressed first shows the spinner at once and starts the two-second reset
            // effect.
            pressed = true
            onEvent(UiEvent.onConnect(state.devices[currentPage]))
        }
        // Lower pager indicator
        Row(
            modifier = Modifier
                .height(40.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (state.devices.size > 1)
                // One 8dp dot per device; the highlight follows pagerState.currentPage directly
                // rather than the copied currentPage, so it updates during the swipe.
                repeat(state.devices.size) { iteration ->
                    val color = if (pagerState.currentPage == iteration)
                        greenIndicator
                    else
                        Color.LightGray
                    Box(
                        modifier = Modifier
                            .padding(4.dp)
                            .clip(CircleShape)
                            .background(color)
                            .size(8.dp)
                    )
                }
        }
        // The faded hint is shown only when location is off, and is capped at two lines.
        if (!state.locationEnabled)
            Text(
                text = stringResource(R.string.svLocationPrompt),
                modifier = Modifier
                    .alpha(0.25f)
                    .padding(start = 20.dp, top = 20.dp, end = 20.dp),
                color = primaryFontColor,
                fontSize = normalFontSize,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
    }
    // Keyed on pagerState, so a single collector lives as long as the pager state; snapshotFlow
    // emits only when the settled page actually changes.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { page ->
            currentPage = page
        }
    }
    // Restarts whenever pressed changes; when it is true it waits 2000 ms and then clears the
    // flag, which brings the Connect label back. A second tap while it is still true leaves the
    // value unchanged, so the timer does not restart.
    LaunchedEffect(pressed) {
        if (pressed) {
            delay(2000)
            pressed = false
        }
    }
}

/**
 * Stacks the device name above its picture, with 40dp between them.
 */
@Composable
private fun ScooterCard(
    modifier: Modifier = Modifier,
    found: DeviceFound,
) {
    Column(
        modifier = modifier
            .wrapContentHeight(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(40.dp)
    ) {
        // Names are cut to 20 characters, so a 25-character name shows only its first 20; the
        // ellipsis covers anything that still overflows one line.
        Text(
            text = found.name.take(20),
            color = primaryFontColor,
            fontSize = largeFontSize,
            fontWeight = FontWeight.W600,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // found.type is a numeric id that getPicById resolves to a picture.
        val painter = getPicById(found.type)
        Image(
            painter = painter,
            contentDescription = null,
            contentScale = ContentScale.FillHeight
        )
    }
}

/**
 * Uses the same 400dp height as the pager, so the layout below keeps its position whether or not
 * any devices have been found.
 */
@Composable
private fun LoadingView() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(400.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(64.dp),
            color = Color.LightGray
        )
    }
}

/**
 * Draws a fixed 220x50dp green rounded box whose content is either the Connect label or a small
 * spinner while pressed is true; clicks are ignored when enabled is false.
 */
@Composable
private fun ConnectButton(
    pressed: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .wrapContentSize()
            .clickable(enabled = enabled, onClick = onClick)
            .background(greenIndicator, RoundedCornerShape(12.dp))
            .size(220.dp, 50.dp),
        contentAlignment = Alignment.Center
    ) {
        if (!pressed) {
            Text(
                text = stringResource(R.string.svConnect),
                color = Color.White,
                fontSize = midFontSize
            )
        } else {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        }
    }
}

/**
 * Converts a numeric device id to a DeviceType through ResourceProvider.getTypeById and then
 * chooses the picture by type.
 */
@Composable
fun getPicById(id: Int): Painter {
    return getPicByType(ResourceProvider.getTypeById(id))
}

@Composable
fun getPicByType(type: DeviceType): Painter {
    // Several related types share one drawable, and any type not listed falls back to the g30
    // picture.
    return when (type) {
        DeviceType.GT -> painterResource(R.drawable.gt2)
        DeviceType.Z10 -> painterResource(R.drawable.z10)
        DeviceType.PRO, DeviceType.PRO2 -> painterResource(R.drawable.pro)
        DeviceType.F2, DeviceType.F -> painterResource(R.drawable.f)
        DeviceType.S2 -> painterResource(R.drawable.s2)
        DeviceType.M365, DeviceType.M365_1S, DeviceType.ESSENTIAL -> painterResource(R.drawable.m365)
        DeviceType.G30 -> painterResource(R.drawable.g30)
        DeviceType.AIR -> painterResource(R.drawable.t15)
        DeviceType.ES2, DeviceType.ES -> painterResource(R.drawable.es2)
        DeviceType.G2 -> painterResource(R.drawable.g2)
        DeviceType.F65 -> painterResource(R.drawable.f65)
        DeviceType.P100 -> painterResource(R.drawable.p100)
        else -> painterResource(R.drawable.g30)
    }
}

/**
 * Shows the populated mock state in two preview configurations.
 */
@Preview(name = "Day Mode Preview",
    showBackground = true,
    uiMode = Configuration.UI_MODE_TYPE_NORMAL)
@Preview(name = "Night DayMode Preview",
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    device = Devices.PIXEL_4,)
@Composable
private fun PreviewScreen() {
    SearchScreenView(mockSearchState(), { })
}

/**
 * Shows the empty-list case, which renders LoadingView in place of the pager.
 */
@Preview(name = "Day Mode Preview",
    showBackground = true,
    uiMode = Configuration.UI_MODE_TYPE_NORMAL)
@Preview(name = "Night DayMode Preview",
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    device = Devices.PIXEL_4,)
@Composable
private fun PreviewEmptyScreen() {
    SearchScreenView(UiState.Search(true, false, emptyList()), { })
}

/**
 * Builds six sample devices; only the first sets an explicit type of 119, and the rest use
 * DeviceFound's default type.
 */
fun mockSearchState(): UiState.Search {
    val list = listOf(
        DeviceFound("NBScooter0228", "", type = 119),
        DeviceFound("Segway GT2", ""),
        DeviceFound("MIScooter235", ""),
        DeviceFound("MIScooter631", ""),
        DeviceFound("Valevo", ""),
        DeviceFound("NBScooter256", "")
    )
    return UiState.Search(false, false, list)
}
