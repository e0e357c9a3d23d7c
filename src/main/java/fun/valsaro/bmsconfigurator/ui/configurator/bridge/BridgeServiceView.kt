package `fun`.valsaro.bmsconfigurator.ui.configurator.bridge

import androidx.compose.runtime.Composable
import `fun`.valsaro.bmsconfigurator.ui.configurator.primitives.SerialConfigurator

/**
 * Service functions of the bridge: a valid serial is written to the serial register (0x10) with
 * the write command 0x03, as its 14 ASCII bytes.
 */
@Composable
fun BridgeServiceView(onCommand: (command: Int, arg: Int, payload: List<UByte>) -> Unit) {
    SerialConfigurator { serial ->
        onCommand(0x03, 0x10, serial.toByteArray(Charsets.US_ASCII).map { it.toUByte() })
    }
}
