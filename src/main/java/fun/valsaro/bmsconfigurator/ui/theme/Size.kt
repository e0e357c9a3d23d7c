/*
 * Three font sizes in sp, so text follows the user's font scale.
 */
package `fun`.valsaro.bmsconfigurator.ui.theme

import androidx.compose.ui.unit.sp

val normalFontSize = 14.sp
val midFontSize = 18.sp
val largeFontSize = 20.sp
