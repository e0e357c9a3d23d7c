/*
 * Renders a vertical column of six labelled sliders for ride-mode settings, each bound to its own
 * Configurator and showing a localized title and unit. When a slider reports a change, the two
 * Ints it passes go to onChanged unchanged, with that row's title added as the third argument, so
 * the caller can tell the rows apart by name.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.bridge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.SliderConfigurator

@Composable
fun RideModeView(
    max_power: Configurator,
    max_speed: Configurator,
    battery_current: Configurator,
    rear_current: Configurator,
    front_current: Configurator,
    km_per_charge: Configurator,
    onChanged: (Int, Int, String) -> Unit
) {
    // Titles are resolved once so the same string is both shown and passed to onChanged; each
    // index must match the slider order below.
    val names = listOf(
        stringResource(R.string.rmvMaxPower),
        stringResource(R.string.rmvMaxSpeed),
        stringResource(R.string.rmvBatteryCurrent),
        stringResource(R.string.rmvRearModeCurrent),
        stringResource(R.string.rmvFrontModeCurrent),
        stringResource(R.string.rmvKmPerCharge)
    )

    // Full width, height fits the content, 16dp between sliders, all start-aligned.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // For example, a change in this slider calls onChanged(reg, value, names[0]), so the
        // caller receives the max-power title.
        SliderConfigurator(
            title = names[0], unit = stringResource(R.string.unitW), configurator = max_power
        ) { reg, value -> onChanged(reg, value, names[0]) }

        SliderConfigurator(
            title = names[1], unit = stringResource(R.string.unitKmh), configurator = max_speed,
        ) { reg, value -> onChanged(reg, value, names[1]) }

        // This slider and the next two all use the ampere unit string and differ only by title and
        // Configurator.
        SliderConfigurator(
            title = names[2], unit = stringResource(R.string.unitA), configurator = battery_current
        ) { reg, value -> onChanged(reg, value, names[2]) }

        SliderConfigurator(
            title = names[3], unit = stringResource(R.string.unitA), configurator = rear_current
        ) { reg, value -> onChanged(reg, value, names[3]) }

        SliderConfigurator(
            title = names[4], unit = stringResource(R.string.unitA), configurator = front_current
        ) { reg, value -> onChanged(reg, value, names[4]) }

        SliderConfigurator(
            title = names[5], unit = stringResource(R.string.unitKm), configurator = km_per_charge
        ) { reg, value -> onChanged(reg, value, names[5]) }
    }
}

@Preview
@Composable
private fun Preview() {
    // Uses default-constructed Configurators and a callback that ignores all changes, for the
    // design-time preview only.
    RideModeView(
        Configurator(), Configurator(), Configurator(),
        Configurator(), Configurator(), Configurator()
    ) { _, _, _ -> }
}
