/*
 * Renders a labelled slider for one integer setting, showing each position as text taken from a
 * lookup list. While the user drags, the slider value lives in local Compose state and the middle
 * label follows it live. The chosen integer is sent to onChanged, together with configurator.reg,
 * only when the drag ends. The slider value is itself the index into the lookup list.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview

import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.theme.dragableColor
import `fun`.valsaro.bmsconfigurator.ui.theme.dragableInactive
import `fun`.valsaro.bmsconfigurator.ui.theme.greenIndicator
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor
import kotlin.math.roundToInt

/**
 * Precondition: lookup must hold an entry for every index from configurator.min to
 * configurator.max, because each label reads lookup at the raw slider value.
 */
@Composable
fun LookupConfigurator(
    title: String,
    unit: String,
    configurator: Configurator,
    lookup: List<String>,
    onChanged: (Int, Int) -> Unit,
) {
    // remember has no key, so the start position is read once from configurator.value, clamped to
    // min..max; later changes to the configurator do not move the thumb.
    val sliderPosition = remember { mutableStateOf(configurator.value.coerceIn(configurator.min..configurator.max).toFloat()) }

    // Slider steps exclude the two end points of the range
    val steps = ((configurator.max - configurator.min) / configurator.step ) - 1
    // Float range matching the integer bounds; with the steps above, min 0, max 10 and step 2 give
    // 10 / 2 - 1 = 4 inner stops, so the thumb snaps to 0, 2, 4, 6, 8 and 10.
    val range = configurator.min.toFloat()..configurator.max.toFloat()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = primaryFontColor,
            fontSize = normalFontSize
        )
        // Moving the thumb updates state on every change, but onChanged fires once when the drag
        // finishes; rounding turns a float such as 3.9999 into 4.
        Slider(
            value = sliderPosition.value,
            onValueChange = { sliderPosition.value = it },
            valueRange = range,
            steps = steps,
            onValueChangeFinished = {
                onChanged(configurator.reg, sliderPosition.value.roundToInt())
            },
            colors = SliderDefaults.colors(
                thumbColor = dragableColor,
                activeTrackColor = greenIndicator,
                activeTickColor = greenIndicator,
                inactiveTrackColor = dragableInactive,
                inactiveTickColor = dragableInactive
            )
        )
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // The min and max labels are dimmed to 30% opacity to set them apart from the current
            // value.
            Text(
                text = "${lookup[configurator.min]} $unit",
                modifier = Modifier.alpha(0.3F),
                color = primaryFontColor,
                fontSize = normalFontSize
            )
            // Rounds the same way as the reported value, so this bold label names the entry
            // onChanged will receive.
            Text(
                text = "${lookup[sliderPosition.value.roundToInt()]} $unit",
                color = primaryFontColor,
                fontSize = normalFontSize,
                fontWeight = FontWeight.W600
            )
            Text(
                text = "${lookup[configurator.max]} $unit",
                modifier = Modifier.alpha(0.3F),
                color = primaryFontColor,
                fontSize = normalFontSize
            )
        }
    }
}

/**
 * Sample for the design-time preview, with eleven lookup entries and a callback that does nothing.
 */
@Composable
@Preview
private fun Preview() {
    LookupConfigurator(
        title = "Test",
        unit = "",
        configurator = Configurator(
            0x22, 5, 0, 10, 2
        ),
        lookup = listOf<String>("one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", ),
        onChanged = { _, _ -> }

    )
}
