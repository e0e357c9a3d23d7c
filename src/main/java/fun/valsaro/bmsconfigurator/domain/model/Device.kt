/*
 * Keeps the known state of one addressed device by copying incoming BleCommand payloads into two
 * Storage buffers, one for registers and one for config, plus a uuid.
 */
package `fun`.valsaro.bmsconfigurator.domain.model

import `fun`.valsaro.bmsconfigurator.data.model.BleCommand
import `fun`.valsaro.bmsconfigurator.data.protocol.Storage

open class Device(val address: Int) {

    var version: Int = 0

    var configurable: Boolean = false
        private set

    private val regs: Storage = Storage()
    private val config: Storage = Storage()

    /**
     * Returns null when the command is handled, ignored or meant for another address, and returns
     * the command code only when the code is unrecognised, so the caller can handle it itself.
     */
    fun updateRegs(command: BleCommand): Int? {
        if (command.address != this.address)
            return null
        when (command.command) {
            0xa0 -> {
                this.configurable = true
                // Reads the first payload byte as 0 to 255, or 0 when the payload is empty.
                this.version = command.payload.getOrNull(0)?.toInt()?.and(0xff) ?: 0
            }
            0xa1, 0x01, 0x04 -> {
                // Each register spans two bytes, so argument 3 with a 4-byte payload fills bytes 6
                // to 9.
                var offset = command.argument * 2
                var counter = 0
                for (chr in command.payload) {
                    val index = counter++ + offset
                    if (command.command == 0xa1) {
                        // Bytes that fall outside the buffer are dropped without error.
                        if (index >= 0 && index < this.config.regs.size)
                            this.config.regs[index] = chr
                    } else if (index >= 0 && index < this.regs.regs.size)
                        this.regs.regs[index] = chr
                }
            }
            0xa9 -> {
                var counter = 0
                for (chr in command.payload) {
                    if (counter >= this.config.uuid.size)
                        break
                    this.config.uuid[counter++] = chr
                }
            }
            // Accepted but changes nothing, so it is not reported as unknown.
            0xa2 -> {
            }
            else -> {
                return command.command
            }
        }
        return null
    }
}
