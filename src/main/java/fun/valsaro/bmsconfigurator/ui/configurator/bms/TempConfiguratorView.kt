/*
 * Lays out a temperature settings section in Jetpack Compose. Four Configurator values come in
 * from the caller, each drives one SliderConfigurator, and every slider change goes to the single
 * onChanged callback. Titles and callback names come from one resource-backed list, so the slider
 * order, the list order and the parameter order must stay aligned.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.bms

import android.content.res.Configuration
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

/**
 * Four temperature sliders in one column, all in degrees Celsius. Each one forwards its register
 * and value to onChanged together with its localized display name, so the receiver tells the
 * thresholds apart by that string alone.
 */
@Composable
fun TempConfiguratorView(
    otc_threshold: Configurator,
    otd_threshold: Configurator,
    utc_threshold: Configurator,
    utd_threshold: Configurator,
    onChanged: (reg: Int, value: Int, name: String) -> Unit
) {
    // Resolved on each composition. Indexes 0 to 3 match otc_threshold, otd_threshold,
    // utc_threshold and utd_threshold in that order, so reordering either the list or the sliders
    // would mislabel reported changes.
    val names = listOf(
        stringResource(R.string.tcvMaxChargeTemp),
        stringResource(R.string.tcvMaxDischargeTemp),
        stringResource(R.string.tcvMinChargeTemp),
        stringResource(R.string.tcvMinDischargeTemp)
    )

    // spacedBy puts 16 dp only between the sliders, not above the first or below the last.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {

        // The same names entry is both the title and the onChanged tag, so the shown text and the
        // callback label cannot drift apart.
        SliderConfigurator(
            title = names[0],
            unit = stringResource(id = R.string.unitC),
            configurator = otc_threshold
        ) { reg, value -> onChanged(reg, value, names[0]) }

        SliderConfigurator(
            title = names[1],
            unit = stringResource(id = R.string.unitC),
            configurator = otd_threshold
        ) { reg, value -> onChanged(reg, value, names[1]) }

        SliderConfigurator(
            title = names[2],
            unit = stringResource(id = R.string.unitC),
            configurator = utc_threshold
        ) { reg, value -> onChanged(reg, value, names[2]) }

        SliderConfigurator(
            title = names[3],
            unit = stringResource(id = R.string.unitC),
            configurator = utd_threshold
        ) { reg, value -> onChanged(reg, value, names[3]) }

    }
}


/**
 * Feeds four default Configurator instances and a no-op callback, so slider changes go nowhere in
 * the preview.
 */
@Preview(
    showBackground = true, showSystemUi = true, name = "temp",
    device = "spec:width=411dp,height=891dp", uiMode = Configuration.UI_MODE_NIGHT_NO
)
@Composable
private fun Preview() = TempConfiguratorView(
    Configurator(), Configurator(), Configurator(), Configurator(),
    onChanged = { _, _, _ -> }
)
