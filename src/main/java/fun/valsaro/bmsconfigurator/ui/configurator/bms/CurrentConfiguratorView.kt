/*
 * Builds a vertical settings panel of five controls, each bound to one Configurator passed in by
 * the caller. The first uses a fixed lookup list and the other four use sliders. Every control
 * reports a change as a register and value pair, which is forwarded to onChanged together with
 * that control's label. This lets one callback tell the five sources apart.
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
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.LookupConfigurator
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.SliderConfigurator

@Composable
fun CurrentConfiguratorView(
    scd_threshold: Configurator,
    scd_delay: Configurator,
    scd_recovery: Configurator,
    occ_threshold: Configurator,
    occ_delay: Configurator,
    onChanged: (reg: Int, value: Int, name: String) -> Unit,
) {
    // Labels are resolved once per composition, and the same strings are both displayed and passed
    // to onChanged. Each index must therefore stay matched to its control below.
    val names = listOf(
        stringResource(id = R.string.ccvShortCircuit),
        stringResource(id = R.string.ccvDelay),
        stringResource(id = R.string.ccvShortRecover),
        stringResource(id = R.string.ccvChargeCurrent),
        stringResource(id = R.string.ccvChargeDelay)
    )
    Column(Modifier.fillMaxWidth().wrapContentHeight(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The threshold is chosen from a fixed list of sixteen labels shown with the amp unit, not
        // from a slider.
        LookupConfigurator(names[0], stringResource(id = R.string.unitA), scd_threshold,
            listOf("10", "20", "40", "60", "80", "100", "125", "150", "175", "200",
                "250", "300", "350", "400", "450", "500")
        ) { reg, value -> onChanged(reg, value, names[0]) }
        SliderConfigurator(names[1], stringResource(id = R.string.unitUs), false, scd_delay)
        { reg, value -> onChanged(reg, value, names[1]) }
        SliderConfigurator(names[2], stringResource(id = R.string.unitS), false, scd_recovery)
        { reg, value -> onChanged(reg, value, names[2]) }
        // This 32dp spacer adds to the column's 16dp spacing, visually separating the first three
        // controls from the last two.
        Spacer(Modifier.height(32.dp))
        SliderConfigurator(names[3], stringResource(id = R.string.unitA), false, occ_threshold)
        { reg, value -> onChanged(reg, value, names[3]) }
        // This is the only slider that passes true as its third argument.
        SliderConfigurator(names[4], stringResource(id = R.string.unitMs), true, occ_delay)
        { reg, value -> onChanged(reg, value, names[4]) }
    }
}

@Preview(showBackground = true)
@Composable
private fun Preview() {
    // Only the threshold gets explicit constructor arguments; the others use defaults, and the
    // preview callback discards all changes.
    CurrentConfiguratorView(
        scd_threshold = Configurator(0, 0, 0, 7, 6, 0F, 0F),
        scd_delay = Configurator(), scd_recovery = Configurator(),
        occ_threshold = Configurator(), occ_delay = Configurator()
    ) { _, _, _ -> }
}
