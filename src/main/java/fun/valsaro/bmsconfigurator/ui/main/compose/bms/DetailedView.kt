/*
 * Renders a read-only panel of battery readings from one BatteryInfo value, with one labelled row
 * per reading stacked in a centred column. Every row goes through InfoRow, which places the
 * localized label on the left and the formatted value on the right. Readings that are null are
 * skipped, so the number of rows depends on what the data carries. Integer flags are shown as a
 * localized yes or no through textByInt.
 */
package `fun`.valsaro.bmsconfigurator.ui.main.compose.bms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.ui.BatteryInfo
import `fun`.valsaro.bmsconfigurator.ui.ext.boxed
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor
import `fun`.valsaro.bmsconfigurator.ui.theme.secondaryFontColor

@Composable
fun DetailedView(batteryInfo: BatteryInfo) {
    // Rows are 6 dp apart. Rows appear in the order they are written below, mandatory and optional
    // ones mixed.
    Column(
        modifier = Modifier.boxed(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        InfoRow(
            batteryInfo.serial,
            stringResource(R.string.dvSerial)
        )
        // Formats the firmware value as uppercase hex, left-padded with spaces to at least three
        // characters; for example 26 becomes " 1A" and 4660 becomes "1234".
        InfoRow(
            "%3X".format(batteryInfo.firmware),
            stringResource(R.string.dvVersion)
        )
        // Each `?.let` block adds its row only when the value is non-null. When the value is null,
        // the row is left out entirely rather than shown empty.
        batteryInfo.accumulatedCharge?.let {
            InfoRow(
                "$it mAh",
                stringResource(R.string.dvCapacity)
            )
        }
        InfoRow(
            "${batteryInfo.charges}",
            stringResource(R.string.dvCharges)
        )
        InfoRow(
            "${batteryInfo.cycles}",
            stringResource(R.string.dvCycles)
        )
        InfoRow(
            "${batteryInfo.current} a",
            stringResource(R.string.dvCurrent)
        )
        // The voltage is rounded to two decimals with no space before the unit, so 36.456 shows as
        // "36.46v". String.format uses the device's default locale, so the decimal separator
        // follows that locale.
        InfoRow(
            "%.2f".format(batteryInfo.voltage) + "v",
            stringResource(R.string.dvVoltage)
        )
        batteryInfo.chargeVoltage?.let {
            InfoRow(
                "$it v",
                stringResource(R.string.dvChargerVoltage)
            )
        }
        batteryInfo.dischargeVoltage?.let {
            InfoRow(
                "$it v",
                stringResource(R.string.dvPowerVoltage)
            )
        }
        InfoRow(
            "${batteryInfo.temp1} c",
            stringResource(R.string.dvTemp1)
        )
        InfoRow(
            "${batteryInfo.temp2} c",
            stringResource(R.string.dvTemp2)
        )
        batteryInfo.temp3?.let {
            InfoRow(
                "$it c",
                stringResource(R.string.dvTemp3)
            )
        }
        batteryInfo.temp4?.let {
            InfoRow(
                "$it c",
                stringResource(R.string.dvTemp4)
            )
        }
        batteryInfo.chargeTemp?.let {
            InfoRow(
                "$it c",
                stringResource(R.string.dvChargeTemp)
            )
        }
        batteryInfo.dischargeTemp?.let {
            InfoRow(
                "$it c",
                stringResource(R.string.dvDischargeTemp)
            )
        }
        batteryInfo.frontendTemp?.let {
            InfoRow(
                "$it c",
                stringResource(R.string.dvAfeTemp)
            )
        }
        // The cell count is shown with an "s" suffix, so 10 shows as "10s".
        batteryInfo.cellsDetected?.let {
            InfoRow(
                "${it}s",
                stringResource(R.string.dvCellsDetected)
            )
        }
        // This and the next two flags go through textByInt, so any value above zero reads as yes
        // and zero or a negative value reads as no.
        batteryInfo.efuse_1?.let {
            InfoRow(
                it.textByInt(),
                stringResource(R.string.dv100a)
            )
        }
        batteryInfo.efuse_2?.let {
            InfoRow(
                it.textByInt(),
                stringResource(R.string.dv200a)
            )
        }
        batteryInfo.warrantyTripped?.let {
            InfoRow(
                it.textByInt(),
                stringResource(R.string.dvEfuse)
            )
        }
    }
}

// Any positive flag value is shown as "yes", everything else as "no".
@Composable
private fun Int.textByInt() =
    stringResource(if (this > 0) R.string.dvYes else R.string.dvNo)


/**
 * Both values are shown as plain text, so each caller formats its own value and unit before
 * calling.
 */
@Composable
private fun InfoRow(value: String, description: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // With SpaceBetween across the full width, the label sits at the left edge and the value
        // at the right edge. Top alignment keeps both texts level at their first line if one of
        // them wraps.
        Text(description, color = primaryFontColor, fontSize = normalFontSize)
        Text(value, color = secondaryFontColor, fontSize = normalFontSize)
    }
}
