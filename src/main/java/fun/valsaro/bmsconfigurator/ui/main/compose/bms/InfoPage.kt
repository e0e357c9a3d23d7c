/*
 * Renders the battery screen as one centered column: a summary, detailed readings and per-cell
 * data taken from state.batteryInfo, followed by up to six titled configurator sections. Each
 * section appears only when its group in BatteryState is non-null, so a group that is absent
 * leaves no section at all rather than an empty one. Every configurator edit reaches the caller
 * the same way: the view's reg, value and name are wrapped with this page's target into
 * UiEvent.onConfiguratorChanged and handed to onEvent. The page keeps no state of its own and
 * redraws from whatever state it receives.
 */
package `fun`.valsaro.bmsconfigurator.ui.main.compose.bms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.ui.BatteryState
import `fun`.valsaro.bmsconfigurator.ui.UiEvent
import `fun`.valsaro.bmsconfigurator.ui.configurator.ConfiguratorView
import `fun`.valsaro.bmsconfigurator.ui.configurator.bms.BalancingConfiguratorView
import `fun`.valsaro.bmsconfigurator.ui.configurator.bms.CurrentConfiguratorView
import `fun`.valsaro.bmsconfigurator.ui.configurator.bms.GeneralConfiguratorView
import `fun`.valsaro.bmsconfigurator.ui.configurator.bms.SocConfiguratorView
import `fun`.valsaro.bmsconfigurator.ui.configurator.bms.TempConfiguratorView
import `fun`.valsaro.bmsconfigurator.ui.configurator.bms.VoltageConfiguratorView

/**
 * Stateless entry point; target is never read here except to be forwarded unchanged in every
 * configurator event, so all edits from one page carry the same target.
 */
@Composable
fun InfoPage(state: BatteryState, target: Int, onEvent: (UiEvent) -> Unit) {
    // spacedBy(8.dp) inserts the gap only between children that are actually emitted, so skipped
    // configurator groups leave no extra spacing; wrapContentHeight lets the column grow with
    // however many sections are present.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The summary and the detailed view below read the same batteryInfo object, so both
        // reflect one snapshot of the readings.
        BriefView(
            percent = state.batteryInfo.percent,
            capacity = state.batteryInfo.remaining,
            voltage = state.batteryInfo.voltage
        )
        DetailedView(batteryInfo = state.batteryInfo)
        // cells and balanceMap are passed together from the same batteryInfo so the cell list and
        // its balance data stay in step.
        CellView(cells = state.batteryInfo.cells, balanceMap = state.batteryInfo.balanceMap)
        // let runs its block only for a non-null group, which is what hides a section; inside,
        // config is the non-null group.
        state.generalConfigurators?.let { config ->
            ConfiguratorView(title = stringResource(R.string.dvGeneral)) {
                // The value shown as the maximum charging setting is read from braking_voltage.
                // Edits still go out with the register and value that the view itself supplies.
                GeneralConfiguratorView(
                    capacity = config.capacity,
                    braking_voltage = config.braking_voltage,
                    onChanged = { reg, value, name ->
                        onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                    }
                )
            }
        }
        state.voltageConfigurators?.let { config ->
            ConfiguratorView(title = stringResource(R.string.dvVoltages)) {
                // Same pattern as the general section: the callback passes reg, value and name
                // straight through and inserts target as the third argument of the event.
                VoltageConfiguratorView(
                    uv_threshold = config.uv_threshold,
                    uv_delay = config.uv_delay,
                    uv_recovery = config.uv_recovery,
                    ov_threshold = config.ov_threshold,
                    ov_delay = config.ov_delay,
                    ov_recovery = config.ov_recovery,
                    onChanged = { reg, value, name ->
                        onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                    }
                )
            }
        }
        // Sections appear in the column in the order written here, so reordering these blocks
        // reorders the screen.
        state.currentConfigurators?.let { config ->
            ConfiguratorView(title = stringResource(R.string.dvCurrents)) {
                CurrentConfiguratorView(
                    scd_threshold = config.scd_threshold,
                    scd_delay = config.scd_delay,
                    scd_recovery = config.scd_recovery,
                    occ_threshold = config.occ_threshold,
                    occ_delay = config.occ_delay,
                    onChanged = { reg, value, name ->
                        onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                    }
                )
            }
        }
        state.tempConfigurators?.let { config ->
            ConfiguratorView(title = stringResource(R.string.dvTemperatures)) {
                TempConfiguratorView(
                    otc_threshold = config.otc_threshold,
                    otd_threshold = config.otd_threshold,
                    utc_threshold = config.utc_threshold,
                    utd_threshold = config.utd_threshold,
                    onChanged = { reg, value, name ->
                        onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                    }
                )
            }
        }
        state.socConfigurators?.let { config ->
            ConfiguratorView(title = stringResource(R.string.dvChargeEstimation)) {
                // The charge estimation section gets two values from its group, impedance and
                // curve.
                SocConfiguratorView(
                    impedance = config.impedance,
                    curve = config.curve,
                    onChanged = { reg, value, name ->
                        onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                    }
                )
            }
        }
        // The balancing section is the last child of the column and follows the same null check
        // and event wrapping as the others.
        state.balancingConfigurators?.let { config ->
            ConfiguratorView(title = stringResource(R.string.dvBalancing)) {
                // cell_count is a configurable value, separate from the live per-cell voltages
                // shown by CellView.
                BalancingConfiguratorView(
                    min_voltage = config.min_voltage,
                    threshold = config.threshold,
                    cell_count = config.cell_count,
                    onChanged = { reg, value, name ->
                        onEvent(UiEvent.onConfiguratorChanged(reg, value, target, name))
                    }
                )
            }
        }
    }
}
