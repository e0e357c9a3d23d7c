/*
 * BleDevice subclass that keeps every default address and behaviour.
 */
package `fun`.valsaro.bmsconfigurator.data.protocol

class G30 : BleDevice()
