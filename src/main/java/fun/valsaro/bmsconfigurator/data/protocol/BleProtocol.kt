/*
 * Base protocol whose methods do nothing: encrypt and decrypt return their input, and unwrap,
 * command and connect return null or empty. Only getCRC computes anything, e.g. bytes 55 aa 03 22
 * 01 sum to 0x26 after the header, invert to 0xffd9 and give d9 ff.
 */
package `fun`.valsaro.bmsconfigurator.data.protocol

import `fun`.valsaro.bmsconfigurator.data.model.BleCommand

open class BleProtocol {
    open fun encrypt(data: List<UByte>): List<UByte> = data

    open fun unwrap(packet: List<UByte>): BleCommand? = null

    open fun command(address: Int, command: Int, argument: Int, payload: List<UByte>): List<UByte> = emptyList()

    open fun connect(): Pair<List<UByte>, Boolean>? = null

    open fun decrypt(data: List<UByte>): List<UByte> = data

    // inverted 16-bit sum of all bytes after the two header bytes, low byte first
    open fun getCRC(packet: List<UByte>): List<UByte> =  packet
        .slice(2..<packet.size)
        .fold(0) { sum, it -> sum + it.toInt() }
        .xor(0xffff)
        .and(0xffff)
        .let { listOf((it and 0xff).toUByte(), (it shr 8).toUByte()) }
}
