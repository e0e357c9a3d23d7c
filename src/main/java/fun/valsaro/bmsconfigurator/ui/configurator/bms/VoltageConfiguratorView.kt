/*
 * Lays out six sliders in one column for the voltage protection settings: the ov_ threshold, delay
 * and recovery under the charge labels, a gap, then the uv_ ones under the discharge labels. Each
 * slider gets its Configurator and a label from names. When a slider reports a register and value,
 * the view passes both to onChanged along with that slider's label, so one callback can tell all
 * six settings apart.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.bms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.SliderConfigurator

@Composable
fun VoltageConfiguratorView(
    uv_threshold: Configurator,
    uv_delay: Configurator,
    uv_recovery: Configurator,
    ov_threshold: Configurator,
    ov_delay: Configurator,
    ov_recovery: Configurator,
    onChanged: (reg: Int, value: Int, name: String) -> Unit
) {
    // The list index is the key: names[i] is both the slider label and the name passed to
    // onChanged, so reordering this list changes what callers receive.
    val names = listOf(
        stringResource(R.string.vcvChargeVoltage),
        stringResource(R.string.vcvChargeDelay),
        stringResource(R.string.vcvChargeRecovery),
        stringResource(R.string.vcvDischargeVoltage),
        stringResource(R.string.vcvDischargeDelay),
        stringResource(R.string.vcvDischargeRecovery)
    )
    // spacedBy puts 16dp between every pair of children, including the Spacer further down.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The ov_ group is drawn first, but the parameters list uv_ first, so callers passing
        // arguments by position must follow the parameter order, not the order on screen.
        SliderConfigurator(
            title = names[0],
            unit = stringResource(R.string.unitMv),
            configurator = ov_threshold,
            onChanged = { reg, value -> onChanged(reg, value, names[0]) }
        )
        // asFloat shows the delay, scaled to seconds by its multiplier, with three decimals while
        // the unit shows seconds.
        SliderConfigurator(
            title = names[1],
            unit = stringResource(R.string.unitS),
            asFloat = true,
            configurator = ov_delay,
            onChanged = { reg, value -> onChanged(reg, value, names[1]) }
        )
        // The recovery value is in millivolts, like the threshold above it.
        SliderConfigurator(
            title = names[2],
            unit = stringResource(R.string.unitMv),
            configurator = ov_recovery,
            onChanged = { reg, value -> onChanged(reg, value, names[2]) }
        )
        // The Spacer is itself a child of the Column, so spacedBy adds 16dp on each side of it,
        // making the gap between the two groups 16 + 32 + 16 = 64dp.
        Spacer(modifier = Modifier.height(32.dp))
        SliderConfigurator(
            title = names[3],
            unit = stringResource(R.string.unitMv),
            configurator = uv_threshold,
            onChanged = { reg, value -> onChanged(reg, value, names[3]) }
        )
        // This slider shows seconds in the same way as the charge delay slider.
        SliderConfigurator(
            title = names[4],
            unit = stringResource(R.string.unitS),
            asFloat = true,
            configurator = uv_delay,
            onChanged = { reg, value -> onChanged(reg, value, names[4]) }
        )
        SliderConfigurator(
            title = names[5],
            unit = stringResource(R.string.unitMv),
            configurator = uv_recovery,
            onChanged = { reg, value -> onChanged(reg, value, names[5]) }
        )
    }
}
@Preview
@Composable
private fun Preview() {
    // Default Configurator instances and a callback that does nothing let the layout render in the
    // preview.
    VoltageConfiguratorView(Configurator(), Configurator(), Configurator(), Configurator(), Configurator(), Configurator(), { _,_,_ -> })
}
