/*
 * Renders a vertical stack of three slider controls, each bound to its own Configurator for one
 * balancing setting. The labels are resolved once per composition into a list. Each slider's
 * callback adds its matching label to the register and value it reports, then forwards all three
 * to the caller's onChanged.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.bms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.SliderConfigurator

/**
 * Shows three balancing sliders and reports each change through onChanged with the slider's
 * register and value plus its displayed label.
 */
@Composable
fun BalancingConfiguratorView(
    min_voltage: Configurator,
    threshold: Configurator,
    cell_count: Configurator,
    onChanged: (reg: Int, value: Int, name: String) -> Unit
){
    // The title shown and the name passed to onChanged both read the same index, so they always
    // match.
    val rawNames = listOf<String>(
        stringResource(R.string.bcvStartVoltage),
        stringResource(R.string.bcvDelta),
        stringResource(R.string.bcvSections),
    )
    // Sliders sit at the start edge, 16 dp apart, filling the width and only as tall as their
    // content.
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // The start-voltage slider shows millivolts.
        SliderConfigurator(
            title = rawNames[0],
            unit = stringResource(R.string.unitMv),
            configurator = min_voltage,
            onChanged = { reg,value -> onChanged (reg,value,rawNames[0])}
        )

        // The delta slider also shows millivolts.
        SliderConfigurator(
            title = rawNames[1],
            unit = stringResource(R.string.unitMv),
            configurator = threshold,
            onChanged = { reg,value -> onChanged (reg,value,rawNames[1])}
        )

        // Unlike the two voltage sliders, this one gets an empty unit string.
        SliderConfigurator(
            title = rawNames[2],
            unit = "",
            configurator = cell_count,
            onChanged = { reg,value -> onChanged (reg,value,rawNames[2])}
        )

    }
}
