/*
 * A composable that shows a title beside a switch bound to one register's integer value, held in
 * local state derived from the configurator. The switch treats any positive value as on and writes
 * back only 0 or 1. Each toggle updates the local state first, then shows the optional prompt as a
 * toast when switched on, then reports the configurator's reg and the new value through onChanged.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.primitives

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.theme.greenIndicator
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor

@Composable
fun ToggleConfigurator(
    title: String,
    configurator: Configurator,
    prompt: String? = null,
    onChanged: (reg: Int, value: Int) -> Unit
) {
    // The state is seeded from the configurator and clamped to min..max, again whenever
    // configurator.value changes. With min 0 and max 1, a stored 5 shows as 1 (on).
    var value by remember(configurator.value) { mutableIntStateOf(configurator.value.coerceIn(configurator.min..configurator.max)) }
    // The context is read here because LocalContext is only readable during composition, not
    // inside the click callback that shows the toast.
    val context = LocalContext.current

    Row(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(title, fontSize = normalFontSize, color = primaryFontColor)
        Switch(
            checked = value > 0,
            onCheckedChange = {
                // The register value is 1 when switched on, 0 when switched off
                value = if (it) 1 else 0
                if (it && prompt != null) Toast.makeText(context, prompt, Toast.LENGTH_LONG).show()
                onChanged(configurator.reg, value)
            },
            colors = SwitchDefaults.colors(
                checkedThumbColor = greenIndicator,
                checkedTrackColor = Color.LightGray,
                checkedBorderColor = Color.LightGray,
                uncheckedThumbColor = Color.Gray,
                uncheckedTrackColor = Color.LightGray,
                uncheckedBorderColor = Color.LightGray
            )
        )
    }
}

@Preview
@Composable
private fun Preview() {
    // No prompt is passed, so toggling here shows no toast.
    ToggleConfigurator(
        title = "Test",
        configurator = Configurator(0x22, 0, 0, 1, 1),
        onChanged = { _, _ -> }
    )
}
