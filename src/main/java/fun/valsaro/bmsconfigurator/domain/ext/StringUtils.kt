/*
 * Joins each byte as two lowercase hex digits, so byte -1 becomes "ff".
 */
package `fun`.valsaro.bmsconfigurator.domain.ext

fun ByteArray.toHexString(): String {
    var res = ""
    for (item in this) {
        res += String.format("%02x", item)
    }
    return res
}
