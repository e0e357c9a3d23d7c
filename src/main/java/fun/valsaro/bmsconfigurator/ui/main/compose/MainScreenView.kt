/*
 * Draws the main battery screen for a connected device: a scrollable column with a header, one
 * battery info page or a two-page pager, and the app version, with loading and push-button
 * overlays on top. MainScreenView reads everything from a UiState.Main and forwards user actions
 * through onEvent, so it holds no state of its own beyond pager and scroll positions. The pager's
 * page is copied into a separate int state that drives PageIndicator. The mock builders at the end
 * supply a complete state for previews.
 */
package `fun`.valsaro.bmsconfigurator.ui.main.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.domain.DeviceType
import `fun`.valsaro.bmsconfigurator.ui.BalancingConfigurators
import `fun`.valsaro.bmsconfigurator.ui.BatteryInfo
import `fun`.valsaro.bmsconfigurator.ui.BatteryState
import `fun`.valsaro.bmsconfigurator.ui.CurrentConfigurators
import `fun`.valsaro.bmsconfigurator.ui.DeviceInfo
import `fun`.valsaro.bmsconfigurator.ui.GeneralConfigurators
import `fun`.valsaro.bmsconfigurator.ui.SocConfigurators
import `fun`.valsaro.bmsconfigurator.ui.TempConfigurators
import `fun`.valsaro.bmsconfigurator.ui.UiEvent
import `fun`.valsaro.bmsconfigurator.ui.UiState
import `fun`.valsaro.bmsconfigurator.ui.VoltageConfigurators
import `fun`.valsaro.bmsconfigurator.ui.main.compose.bms.HeaderView
import `fun`.valsaro.bmsconfigurator.ui.main.compose.bms.InfoPage
import `fun`.valsaro.bmsconfigurator.ui.search.compose.getPicByType
import `fun`.valsaro.bmsconfigurator.ui.theme.cardBackground
import `fun`.valsaro.bmsconfigurator.ui.theme.fragmentBackground
import `fun`.valsaro.bmsconfigurator.ui.theme.greenIndicator
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor

@Composable
fun MainScreenView(target: Int, etarget: Int, state: UiState.Main, onEvent: (UiEvent) -> Unit) {
  val int = state.int
  val ext = state.ext

  // The page count follows ext on every read, giving 1 without ext and 2 with it. The pager is
  // only composed when ext is non-null, so in practice it runs with two pages.
  val pagerState =
    rememberPagerState(pageCount = {
      if (ext == null) {
        1
      } else {
        2
      }
    })
  // Starts at 0 to match the pager's first page, so the indicator is correct before the effect
  // below emits.
  val currentPage = remember { mutableIntStateOf(0) }
  val scrollState = rememberScrollState()

  Box(
    modifier = Modifier.fillMaxSize().background(fragmentBackground),
    contentAlignment = Alignment.TopStart,
  ) {
    Column(
      modifier =
        Modifier.fillMaxWidth()
          .verticalScroll(scrollState)
          .blur(if (state.buttonPrompt) 12.dp else 0.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.Top,
    ) {
      HeaderView(
        name = state.deviceInfo.name,
        model = state.deviceInfo.model,
        pic = getPicByType(state.deviceInfo.type),
        onButton = remember(onEvent) { { onEvent(UiEvent.onDisconnect) } },
      )
      if (ext == null) {
        InfoPage(int, target, onEvent)
      } else {
        // Shown only in the two-battery layout, because the indicator always draws exactly two
        // segments.
        PageIndicator(currentPage.intValue)
        HorizontalPager(
          state = pagerState,
          modifier = Modifier,
          contentPadding = PaddingValues(0.dp),
          pageSize = PageSize.Fill,
          beyondViewportPageCount = 0,
          pageSpacing = 0.dp,
          flingBehavior = PagerDefaults.flingBehavior(state = pagerState),
          pageNestedScrollConnection = PagerDefaults.pageNestedScrollConnection(pagerState, Orientation.Horizontal),
          pageContent = { page ->
            if (page == 0) {
              InfoPage(int, target, onEvent)
            } else {
              InfoPage(ext, etarget, onEvent)
            }
          },
        )
      }
      AppVersionView(state.appVersion)
    }
    // Overlays are composed after the Column, so the Box draws them above it. Both can show at the
    // same time.
    if (state.loading) {
      LoadingView()
    }
    if (state.buttonPrompt) {
      PushButtonView()
    }
  }

  // Mirror the pager's current page into the indicator state
  LaunchedEffect(pagerState) {
    // snapshotFlow emits each time the pager settles on a new page. Writing into the int state
    // recomposes PageIndicator. Keying on pagerState restarts collection only if a new pager state
    // is created.
    snapshotFlow { pagerState.currentPage }.collect { page -> currentPage.intValue = page }
  }
}

@Composable
private fun AppVersionView(ver: String) {
  Text(
    modifier = Modifier.alpha(0.2f).padding(bottom = 16.dp),
    text = "v$ver",
    color = primaryFontColor,
  )
}

@Composable
fun LoadingView() {
  Box(modifier = Modifier.fillMaxSize().alpha(0.4f), contentAlignment = Alignment.TopEnd) {
    CircularProgressIndicator(
      modifier =
        Modifier.padding(20.dp)
          .size(30.dp)
          .clip(CircleShape)
          .background(color = Color.LightGray),
      color = Color.Gray,
    )
  }
}

@Composable
private fun ScrollButton(onClick: () -> Unit) {
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomEnd) {
    Image(
      painter = painterResource(id = R.drawable.ic_chevron),
      contentDescription = null,
      modifier =
        Modifier.padding(20.dp)
          .size(60.dp)
          .clip(CircleShape)
          .background(color = fragmentBackground)
          .border(width = 1.dp, color = cardBackground, shape = CircleShape)
          .clickable(onClick = onClick),
      colorFilter = ColorFilter.tint(color = cardBackground),
    )
  }
}

@Composable
private fun PageIndicator(currentPage: Int) {
  Row(
    modifier = Modifier.padding(horizontal = 16.dp).height(20.dp).fillMaxWidth(),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    repeat(2) { index ->
      val isCurrentPage = currentPage == index
      val color =
        if (isCurrentPage) {
          greenIndicator
        } else {
          Color.LightGray
        }
      Box(
        modifier =
          Modifier.padding(4.dp)
            .clip(CircleShape)
            .background(color = color)
            .weight(1f)
            .height(3.dp)
      )
    }
  }
}

@Composable
fun PreviewMainScreenView() {
  MainScreenView(34, 35, mockMainState(), {})
}

fun mockMainState(): UiState.Main {
  // Uses a fixed device name, model string and type, which feed the header's name, model and
  // picture.
  val info = DeviceInfo("NBScooter0228", "Valsaro G30", DeviceType.G30)
  // Builds the state from one DeviceInfo, two independently built battery states and two false
  // flags, in that positional order.
  return UiState.Main(info, mockInfoItem(), mockInfoItem(), false, false)
}

fun mockInfoItem(): BatteryState {
  // Both lists hold twelve entries, so each voltage position has a matching balancing flag.
  val cellVoltages = listOf(3.65f, 3.63f, 3.68f, 3.64f, 3.85f, 3.65f, 3.75f, 3.65f, 3.45f, 3.65f, 3.65f, 3.65f)
  val balancing = listOf(false, false, true, false, false, false, true, false, false, false, true, false)
  val info =
    BatteryInfo(
      "3JAGX23A5543",
      1809,
      50,
      12800,
      9600,
      null,
      73,
      17,
      53.0f,
      null,
      null,
      12.4f,
      32,
      23,
      null,
      null,
      null,
      52,
      62,
      null,
      cellVoltages,
      balancing,
    )
  // Every configurator is default-constructed, so only the BatteryInfo values above differ from
  // defaults in the preview. The SOC group takes a one-element list.
  return BatteryState(
    info,
    GeneralConfigurators(Configurator(), Configurator()),
    VoltageConfigurators(
      Configurator(),
      Configurator(),
      Configurator(),
      Configurator(),
      Configurator(),
      Configurator(),
    ),
    CurrentConfigurators(Configurator(), Configurator(), Configurator(), Configurator(), Configurator()),
    TempConfigurators(Configurator(), Configurator(), Configurator(), Configurator()),
    SocConfigurators(Configurator(), listOf(Configurator())),
    BalancingConfigurators(Configurator(), Configurator(), Configurator()),
  )
}
