/*
 * Type tag that makes updateInfo read its extra GT-only registers.
 */
package `fun`.valsaro.bmsconfigurator.data.protocol

class GT : BleDevice()
