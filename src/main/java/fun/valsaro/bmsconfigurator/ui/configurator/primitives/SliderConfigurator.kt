/*
 * Renders a labelled slider for one Configurator register, with the projected minimum, current and
 * maximum values shown beneath it. The slider position lives in local Compose state, so dragging
 * updates the labels at once. The new raw value goes out through onChanged only when a drag ends.
 * A LaunchedEffect keeps that local state in step whenever the configurator's value changes from
 * outside.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.primitives

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.tooling.preview.Preview
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.theme.dragableColor
import `fun`.valsaro.bmsconfigurator.ui.theme.dragableInactive
import `fun`.valsaro.bmsconfigurator.ui.theme.greenIndicator
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor
import kotlin.math.roundToInt

@Composable
fun SliderConfigurator(
    title: String,
    unit: String,
    asFloat: Boolean = false,
    configurator: Configurator,
    onChanged: (Int, Int) -> Unit
) {
    // Holds the raw, unprojected register value. At first composition it is clamped to min..max,
    // so the thumb starts inside the slider range.
    var currentValue by remember {
        mutableStateOf(
            configurator.value.coerceIn(configurator.min..configurator.max).toFloat()
        )
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            color = primaryFontColor,
            fontSize = normalFontSize
        )
        // steps counts the ticks between the endpoints. With min -10, max 10 and step 1 it is 20 /
        // 1 - 1 = 19, which gives 21 positions from -10 to 10. onValueChangeFinished passes the
        // register number and the position rounded to Int, as a step may land just below it.
        Slider(
            value = currentValue,
            onValueChange = { currentValue = it },
            valueRange = configurator.min.toFloat()..configurator.max.toFloat(),
            steps = (configurator.max - configurator.min) / configurator.step - 1,
            onValueChangeFinished = { onChanged(configurator.reg, currentValue.roundToInt()) },
            colors = SliderDefaults.colors(
                thumbColor = dragableColor,
                activeTickColor = greenIndicator,
                activeTrackColor = greenIndicator,
                inactiveTickColor = dragableInactive,
                inactiveTrackColor = dragableInactive
            )
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Turns the raw position into the displayed quantity. It is recomputed on every
            // recomposition, so it follows the thumb while dragging.
            val projectedValue = currentValue.roundToInt() * configurator.multiplier + configurator.offset
            Text(
                text = "${projected(configurator, configurator.min)} $unit",
                color = primaryFontColor,
                fontSize = normalFontSize,
                modifier = Modifier.alpha(0.3f)
            )
            // With asFloat the value shows three decimals; otherwise toInt drops the fraction
            // toward zero.
            Text(
                text = if (asFloat) "${"%4.3f".format(projectedValue)} $unit" else "${projectedValue.toInt()} $unit",
                color = primaryFontColor,
                fontSize = normalFontSize,
            )
            Text(
                text = "${projected(configurator, configurator.max)} $unit",
                color = primaryFontColor,
                fontSize = normalFontSize,
                modifier = Modifier.alpha(0.3f)
            )
        }
    }
    // remember has no key, so without this effect a new configurator.value would not move the
    // thumb. The effect also runs on first composition, and clamps the same way.
    LaunchedEffect(configurator.value) {
        currentValue = configurator.value.coerceIn(configurator.min..configurator.max).toFloat()
    }
}

/**
 * The edge labels are cut toward zero, so a projection of -2.7 shows as "-2".
 */
private fun projected(configurator: Configurator, value: Int) : String =
    (value * configurator.multiplier.toFloat() + configurator.offset.toFloat()).toInt().toString()

/**
 * Float variant of the projection, formatted to three decimals.
 */
private fun projected(configurator: Configurator, value: Float) : String =
    "%.3f".format(value * configurator.multiplier + configurator.offset)


/**
 * The value equals min, so the preview shows the thumb at the left end.
 */
@Preview(name="SLider")
@Composable
private fun Preview() =
    SliderConfigurator(
        title = "Test",
        unit = "c",
        configurator = Configurator(reg = 34, value = -10, min = -10, max = 10, step = 1),
        onChanged = { _, _ -> }
    )
