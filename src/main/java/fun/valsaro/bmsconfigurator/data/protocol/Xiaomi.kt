/*
 * Builds and parses frames that start with 0x55 0xAA. Each frame has a length byte, address,
 * command and argument, then the payload and a CRC computed by getCRC over all preceding bytes.
 */
package `fun`.valsaro.bmsconfigurator.data.protocol

import `fun`.valsaro.bmsconfigurator.data.model.BleCommand

class Xiaomi: BleProtocol() {
    override fun unwrap(packet: List<UByte>): BleCommand {
        return BleCommand(
            address = packet[3].toInt() and 0xFF,
            command = packet[4].toInt() and 0xFF,
            argument = packet[5].toInt() and 0xFF,
            payload = packet.subList(6, (packet[2].toInt() and 0xFF) + 4)
        )
    }

    override fun command(address: Int, command: Int, argument: Int, payload: List<UByte>): List<UByte> {
        val result = mutableListOf<UByte>()
        result.add(0x55u)
        result.add(0xAAu)
        result.add((payload.size + 2).toUByte())
        result.add(address.toUByte())
        result.add(command.toUByte())
        result.add(argument.toUByte())
        result.addAll(payload)
        result.addAll(getCRC(result))
        return result
    }
}
