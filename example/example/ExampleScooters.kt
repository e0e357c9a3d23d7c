package example

import standin.Battery
import standin.Esc
import standin.Scooter

/** The start example's two scooters: a plain BMS scooter and one with a bridge. */
object ExampleScooters {

    /** Model 36 (G30), a 10-cell battery with the custom firmware, cell 4 balancing. */
    fun bms() = Scooter("BMS-Scooter-01", "0C:00:00:00:00:01", 36, listOf(battery(0x22, customFirmware = true)))

    /** Model 112 (GT), a plain battery and a bridge of version 19. */
    fun bridge() = Scooter(
        "Bridge-Scooter-02", "0C:00:00:00:00:02", 112, listOf(battery(0x22, customFirmware = false)),
        Esc(19, byteArrayOf(0x3a, 0x17, 0x52, 0x09, 0x11, 0x7f, 0x20, 0x04, 0x66, 0x05, 0x31, 0x4c)).apply {
            // walk, eco, sport, race: power (W), speed, battery, rear and front current, km per charge
            listOf(
                listOf(1000, 6, 10, 10, 10, 60),
                listOf(8000, 20, 25, 25, 20, 60),
                listOf(15000, 30, 40, 40, 35, 50),
                listOf(25000, 45, 60, 55, 50, 40),
            ).flatten().forEachIndexed { reg, value -> config[reg] = value }
            // params from register 24: 13 for version 19, the last three toggles
            listOf(100, 80, 40, 30, 5, 20, 10, 20, 300, 23, 1, 0, 0).forEachIndexed { i, value -> config[24 + i] = value }
        }
    )

    /** A battery at address with plausible readings and, for the custom firmware, configuration. */
    fun battery(address: Int, customFirmware: Boolean) = Battery(address, customFirmware).apply {
        regs.text(0x10, "3JAGX23A5543AB")
        regs[0x17] = 0x157         // firmware
        regs[0x18] = 15300         // capacity, mAh
        regs[0x1b] = 17            // cycles
        regs[0x1c] = 73            // charges
        regs[0x31] = 11475         // remaining, mAh
        regs[0x32] = 75            // percent
        regs[0x33] = -245          // current, 1/100 A
        regs[0x35] = (25 + 20) or ((23 + 20) shl 8) // temperatures, +20
        regs[0x36] = 1 shl 3       // cell 4 balancing
        val cells = listOf(3912, 3915, 3908, 3920, 3911, 3917, 3905, 3913, 3916, 3910)
        cells.forEachIndexed { i, mv -> regs[0x40 + i] = mv }
        regs[0x34] = cells.sum() / 10 // voltage, 1/100 V
        // configuration memory of the custom firmware, inside the configurators' ranges
        config[0x01] = cells.size  // cells detected
        config[3] = 56; config[4] = 300; config[5] = 4   // under-voltage
        config[6] = 80; config[7] = 300; config[8] = 4   // over-voltage
        config[9] = 3; config[10] = 50                   // over-current
        config[14] = 7; config[15] = 10; config[16] = 30 // short circuit
        config[17] = 60; config[20] = 65; config[23] = 2; config[26] = -5 // temperatures
        config[30] = 15300                               // capacity
        listOf(3300, 3500, 3650, 3800, 3950, 4100).forEachIndexed { i, mv -> config[35 + i] = mv }
        config[41] = 12                                  // impedance
        config[32] = 2; config[33] = 20; config[34] = 3900 // balancing
        config[42] = 4150                                // braking voltage
        config[0x2b] = 28                                // front-end temperature
        config[0x2d] = 4200; config[0x2e] = 3950         // charger and power voltage, 1/100 V
    }
}
