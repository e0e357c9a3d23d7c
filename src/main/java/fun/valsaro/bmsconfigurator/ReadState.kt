/*
 * Lists the stages of reading device data, from INITIAL to FINISHED.
 */
package `fun`.valsaro.bmsconfigurator

enum class ReadState {
    INITIAL,
    HEADER,
    INFO,
    CELLS,
    CONFIGS,
    BRIDGEACTIVATION,
    BRIDGEPARAMS,
    PARSEBRIDGEPARAMS,
    FINISHED
}
