/*
 * Renders a borderless single-line numeric field for one register and reports the parsed value
 * through onChanged only when the text is an integer within the configurator's min..max. The text
 * lives in local state seeded from configurator.value, and the field widens as the text grows. A
 * value is submitted on any keyboard action or when the field loses focus, both gated by inLimits.
 * Text that is out of range or not a number stays on screen and nothing is reported.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.primitives

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

import `fun`.valsaro.bmsconfigurator.domain.Configurator

@Composable
fun NumericTextConfigurator(
    configurator: Configurator,
    onChanged: (reg: Int, value: Int) -> Unit
) {
    // Remembered without a key, so the text is not reset if configurator.value later changes while
    // this composable stays in the composition.
    val textValue = remember { mutableStateOf(configurator.value.toString()) }
    val interactionSource = remember { MutableInteractionSource() }
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    BasicTextField(
        value = textValue.value,
        onValueChange = {
            textValue.value = it
        },
        modifier = Modifier.width(32.dp + (textValue.value.length) * 9.dp),
        textStyle = TextStyle.Default.copy(
            textAlign = TextAlign.Justify
        ),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        keyboardActions = KeyboardActions(onAny = {
            if (inLimits(textValue.value, configurator.max, configurator.min)) {
                focusManager.clearFocus()
                softwareKeyboardController?.hide()
                // toInt cannot throw here because inLimits has just confirmed that the text
                // parses.
                onChanged(configurator.reg, textValue.value.toInt())
            }
        }),
        singleLine = true,
        maxLines = 1,
        interactionSource = interactionSource,
        decorationBox = { innerTextField -> innerTextField() }
    )

    // Keyed on Unit, so one collector runs for the composable's lifetime and watches the same
    // interactionSource given to the field.
    LaunchedEffect(key1 = Unit) {
        interactionSource.interactions.collect { interaction ->
            when (interaction) {
                is FocusInteraction.Unfocus -> {
                    if (inLimits(textValue.value, configurator.max, configurator.min)) {
                        focusManager.clearFocus()
                        softwareKeyboardController?.hide()
                        onChanged(configurator.reg, textValue.value.toInt())
                    }
                }
            }
        }
    }
}

// True when the text is a number within min..max
internal fun inLimits(text: String, max: Int, min: Int): Boolean {
    // Empty text, a minus sign alone, digits beyond the Int range or any non-digit character give
    // null and are rejected; with min 0 and max 10, "12" returns false and "7" returns true.
    val parsed = text.toIntOrNull() ?: return false
    return min <= parsed && parsed <= max
}
