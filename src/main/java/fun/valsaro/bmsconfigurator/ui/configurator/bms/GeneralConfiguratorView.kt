/*
 * Shows two battery settings, a capacity entered as a number with an mAh unit label and a braking
 * voltage set on a slider with an mV unit. Each control reports edits through onChanged as the
 * register and value it hands back, plus the label shown beside it.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.bms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.NumericTextConfigurator
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.SliderConfigurator
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor

@Composable
fun GeneralConfiguratorView(
    capacity: Configurator,
    braking_voltage: Configurator,
    onChanged: (reg: Int, value: Int, name: String) -> Unit
) {
    // Labels are resolved once and read by position: index 0 is capacity and index 1 is braking
    // voltage. The same string is both displayed and passed to onChanged, so reordering this list
    // changes which label each callback reports.
    val names = listOf(
        stringResource(R.string.gcvCapacity),
        stringResource(R.string.gcvBrakingVoltage)
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A weight of 1f takes all leftover row width, which pushes the numeric field and its
            // unit to the row's end.
            Text(
                names[0],
                modifier = Modifier.weight(1f),
                color = primaryFontColor,
                fontSize = normalFontSize,
            )
            // The primitive supplies reg and value, and the capacity label is added here before
            // forwarding.
            NumericTextConfigurator(capacity) { reg, value ->
                onChanged(reg, value, names[0])
            }
            Spacer(Modifier.width(10.dp))
            Text(
                stringResource(R.string.unitMah),
                color = primaryFontColor,
                fontSize = normalFontSize,
            )
        }

        // The slider takes its label and unit text directly, so it needs no Row of its own.
        SliderConfigurator(
            names[1],
            stringResource(R.string.unitMv),
            configurator = braking_voltage
        ) { reg, value ->
            onChanged(reg, value, names[1])
        }
    }
}

@Preview
@Composable
private fun Preview() {
    // The sample capacity of 12800 lies inside its 2000 to 65536 range, braking voltage uses the
    // Configurator defaults, and the callback does nothing.
    GeneralConfiguratorView(
        Configurator(value = 12800, min = 2000, max = 65536),
        Configurator(),
        { _, _, _ -> }
    )
}
