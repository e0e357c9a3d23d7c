/*
 * Renders a settings panel in which each Configurator drives one control and every user change is
 * reported upward. Seven sliders come first, then up to three toggles that appear only when their
 * Configurator is non-null. Each control's callback passes on its register and value, plus that
 * control's localized title, through the single onChanged lambda. The caller owns the
 * Configurators and reacts to changes, while this view keeps no state of its own.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.bridge

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.SliderConfigurator
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.ToggleConfigurator

/**
 * The third onChanged argument is the title of the control that changed. This lets one handler
 * tell the controls apart, or log which one was touched.
 */
@Composable
fun BridgeParamsView(
    boost_motor: Configurator,
    light_ebrake: Configurator,
    hard_ebrake: Configurator,
    light_regen: Configurator,
    hard_regen: Configurator,
    parking_current: Configurator,
    steady_current: Configurator,
    blink_rear: Configurator? = null,
    boot_in_2wd: Configurator? = null,
    german_manuever: Configurator? = null,
    onChanged : (Int, Int, String) -> Unit
) {
    // The titles are picked by position below, so the order of this list must match the indices 0
    // to 9 used by the controls. Inserting or reordering an entry would attach the wrong label to
    // a control and to its onChanged reports.
    val titles = listOf(
        stringResource(id = R.string.bcvBoostMotorMultiplier),
        stringResource(id = R.string.bcvLightBrakeCurrent),
        stringResource(id = R.string.bcvHardBrakeCurrent),
        stringResource(id = R.string.bcvLightRegenCurrent),
        stringResource(id = R.string.bcvHardRegenCurrent),
        stringResource(id = R.string.bcvParkingCurrent),
        stringResource(id = R.string.bcvSteadyCurrent),
        stringResource(id = R.string.bcvBlinkRear),
        stringResource(id = R.string.bcvBootIn2WD),
        stringResource(id = R.string.bcvGM),
    )
    // The spacing is 4.dp times 2, which puts 8dp between consecutive controls.
    Column(modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(4.dp.times(2))) {
            // The boost slider shows a "%" unit, while the current sliders that follow use the
            // unitA string resource.
            SliderConfigurator(titles[0], "%", false, boost_motor) {
                reg, value ->
                onChanged(reg, value, titles[0])
            }
            SliderConfigurator(titles[1], stringResource(id = R.string.unitA), false, light_ebrake) {
                    reg, value ->
                onChanged(reg, value, titles[1])
            }
            SliderConfigurator(titles[2], stringResource(id = R.string.unitA), false, hard_ebrake) {
                    reg, value ->
                onChanged(reg, value, titles[2])
            }
            SliderConfigurator(titles[3], stringResource(id = R.string.unitA), false, light_regen) {
                    reg, value ->
                onChanged(reg, value, titles[3])
            }
            SliderConfigurator(titles[4], stringResource(id = R.string.unitA), false, hard_regen) {
                    reg, value ->
                onChanged(reg, value, titles[4])
            }
            SliderConfigurator(titles[5], stringResource(id = R.string.unitA), false, parking_current) {
                    reg, value ->
                onChanged(reg, value, titles[5])
            }
            // The steady current is the only slider whose unit comes from unitMa instead of unitA.
            SliderConfigurator(titles[6], stringResource(id = R.string.unitMa), false, steady_current) {
                    reg, value ->
                onChanged(reg, value, titles[6])
            }
            // This adds a 16dp gap (4.dp times 4) on top of the column spacing, separating the
            // sliders from the toggles.
            Spacer(modifier = Modifier.height(4.dp.times(4)))
            // When blink_rear is null, no toggle is emitted at all, but titles[7] is still
            // resolved above.
            blink_rear  ?.let {
                ToggleConfigurator(title = titles[7], configurator = it, onChanged = {
                        reg, value ->
                    onChanged(reg, value, titles[7])
                })
            }
            boot_in_2wd?.let {
                ToggleConfigurator(title = titles[8], configurator = it) {
                        reg, value -> onChanged(reg, value, titles[8])
                }
            }
            german_manuever?.let {
                // This toggle alone passes a prompt, taken from the bcvGMRevert string resource.
                ToggleConfigurator(title = titles[9], configurator = it, prompt = stringResource(id =
                R.string.bcvGMRevert)) { reg, value ->
                    onChanged(reg, value, titles[9])
                }
            }
    }
}

@ResPreview
@Composable
private fun Preview()
{
    // All parameters get a default Configurator except german_manuever, so the preview shows nine
    // controls.
    BridgeParamsView(Configurator(),
        Configurator(),
        Configurator(),
        Configurator(),
        Configurator(),
        Configurator(),
        Configurator(),
        Configurator(),
        Configurator(),
        null,) {
            // The preview discards every change.
            _, _, _ ->

    }
}
