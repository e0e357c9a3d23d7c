/*
 * Shows two percentage sliders stacked in a full-width column, each bound to its own Configurator.
 * Each slider's change callback goes to the single onChanged handler, tagged with that slider's
 * localized title so the caller can tell which setting changed.
 */
package `fun`.valsaro.bmsconfigurator.ui.main.compose.bridge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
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
fun BridgeConfigView(
    singleMotorMultiplier: Configurator,
    boostMotorMultiplier: Configurator,
    onChanged: (reg: Int, value: Int, name: String) -> Unit
) {
    // The titles are resolved once per composition and used both as slider labels and as the name
    // passed to onChanged, so indexes 0 and 1 must stay matched to the two sliders below.
    val keys = listOf(
        stringResource(R.string.bcvSingeMotorMultiplier),
        stringResource(R.string.bcvBoostMotorMultiplier)
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(), verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        SliderConfigurator(
            title = keys[0],
            unit = "%",
            configurator = singleMotorMultiplier
        ) { reg: Int, value: Int ->
            onChanged(reg, value, keys[0])
        }

        SliderConfigurator(
            title = keys[1],
            unit = "%",
            configurator = boostMotorMultiplier
        ) { reg: Int, value: Int ->
            onChanged(reg, value, keys[1])
        }
    }
}

@Composable
@Preview
private fun Preview() {
    // The preview uses default Configurator instances and ignores every change.
    BridgeConfigView(
        singleMotorMultiplier = Configurator(),
        boostMotorMultiplier = Configurator()
    ) { _, _, _ -> }
}
