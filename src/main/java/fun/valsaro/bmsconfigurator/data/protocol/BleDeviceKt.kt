package `fun`.valsaro.bmsconfigurator.data.protocol

/**
 * Each byte becomes two lowercase hex digits, so [0x0a, 0xff] gives "0aff".
 */
fun ByteArray.toHexString(): String = fold("") { str, it -> str + "%02x".format(it) }
