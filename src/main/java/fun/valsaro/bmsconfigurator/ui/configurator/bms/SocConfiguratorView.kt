/*
 * Renders a state-of-charge settings panel: a full-width column with a slider for the average
 * impedance, shown in milliohms. Each slider edit goes to onChanged with the slider's register,
 * the new value and the localized label of that setting.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.bms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.SliderConfigurator

/**
 * onChanged receives (register, value, label), where the label comes from the names list below.
 */
@Composable
fun SocConfiguratorView(impedance: Configurator, curve: List<Configurator>,
                        onChanged: (Int, Int, String) -> Unit) {

    // These labels are built during composition because stringResource is composable. Their order
    // matters, since names[0] is the impedance label sent with each change.
    val names = listOf(
        stringResource(R.string.scvAverageImpedance),
        stringResource(R.string.scvCurve)
    )

    // Children are spaced 16 dp apart, and the column is only as tall as its content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {

        // The impedance slider's changes are reported under names[0], so the caller receives the
        // slider's register and value together with the average-impedance label.
        SliderConfigurator(names[0], stringResource(R.string.unitMohm), false, impedance) { reg, value ->
            onChanged(reg, value, names[0])
        }
    }
}
