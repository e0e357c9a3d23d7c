/*
 * Translates numeric device ids into DeviceType values and DeviceType values into display names.
 */
package `fun`.valsaro.bmsconfigurator.domain

class ResourceProvider {
    companion object {
        /**
         * Ids 112 and 113 both give GT, and any unlisted id falls back to G30, so a caller cannot
         * tell an unknown id from id 36.
         */
        fun getTypeById(id: Int): DeviceType {
            return when (id) {
                32 -> DeviceType.M365
                33 -> DeviceType.ES
                34 -> DeviceType.PRO
                35 -> DeviceType.AIR
                36 -> DeviceType.G30
                39 -> DeviceType.ES2
                40 -> DeviceType.PRO2
                41 -> DeviceType.ESSENTIAL
                43 -> DeviceType.M365_1S
                44 -> DeviceType.F
                45 -> DeviceType.F65
                112 -> DeviceType.GT
                113 -> DeviceType.GT
                119 -> DeviceType.P100
                18 -> DeviceType.Z10
                19 -> DeviceType.S2
                129 -> DeviceType.F2
                131 -> DeviceType.G2
                else -> DeviceType.G30
            }
        }

        /**
         * The when has no else and covers every DeviceType constant, so adding a constant to the
         * enum stops compilation until a name is added here.
         */
        fun getModelByType(type: DeviceType): String {
            return when (type) {
                DeviceType.G30 -> "Valsaro G30"
                DeviceType.F -> "Valsaro F"
                DeviceType.GT -> "Segway SuperScooter GT"
                DeviceType.M365 -> "Xiaomi M365"
                DeviceType.PRO -> "Xiaomi PRO"
                DeviceType.S2 -> "Valsaro S"
                DeviceType.Z10 -> "Valsaro Z10"
                DeviceType.G2 -> "Valsaro G2"
                DeviceType.P100 -> "Segway P100"
                DeviceType.ES -> "Valsaro ES"
                DeviceType.AIR -> "Ninbot T15"
                DeviceType.ES2 -> "Valsaro E"
                DeviceType.ESSENTIAL -> "Xiaomi Essential"
                DeviceType.PRO2 -> "Xiaomi PRO 2"
                DeviceType.M365_1S -> "Xiaomi 1S"
                DeviceType.F2 -> "Valsaro F2"
                DeviceType.F65 -> "Valsaro F65"
            }
        }
    }
}
