package `fun`.valsaro.bmsconfigurator.domain.ext

/**
 * Empty class; the hex helpers live as top-level functions in StringUtilsKt.
 */
class StringUtils
