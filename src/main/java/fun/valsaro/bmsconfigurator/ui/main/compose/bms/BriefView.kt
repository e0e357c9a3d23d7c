/*
 * Shows a compact battery summary as one boxed row of three evenly spaced columns: charge
 * percentage, capacity and voltage. A private helper draws each column as a large bold value over
 * a smaller localized caption. Two previews render the same sample values under English and
 * Russian locales.
 */
package `fun`.valsaro.bmsconfigurator.ui.main.compose.bms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.ui.ext.boxed
import `fun`.valsaro.bmsconfigurator.ui.theme.largeFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor

@Composable
fun BriefView(percent: Int, capacity: Int, voltage: Float) {
    Row(
        modifier = Modifier.boxed(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // The percentage is shown as passed, with no clamping, so 59 gives "59%".
        InfoColumn(
            "$percent%",
            stringResource(R.string.bvCharge),
        )
        // The capacity is printed without digit grouping, so 3447 gives "3447mAh".
        InfoColumn(
            "$capacity" + "mAh",
            stringResource(R.string.bvCapacity),
        )
        // The voltage is rounded to two decimals with the default locale, so 36.6f gives "36.60v",
        // or "36,60v" under a Russian locale.
        InfoColumn(
            "${"%.2f".format(voltage)}v",
            stringResource(R.string.bvVoltage),
        )
    }
}

@Composable
private fun InfoColumn(
    value: String,
    description: String,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = value,
            color = primaryFontColor,
            fontSize = largeFontSize,
            fontWeight = FontWeight.W600,
        )
        Text(
            text = description,
            color = primaryFontColor,
            fontSize = normalFontSize,
        )
    }
}

@Preview(showBackground = true, locale = "en")
@Composable
private fun PreviewHeaderEn() {
    BriefView(59, 3447, 36.6f)
}

@Preview(showBackground = true, locale = "ru")
@Composable
private fun PreviewHeaderRu() {
    BriefView(59, 3447, 36.6f)
}
