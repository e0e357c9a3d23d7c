/*
 * Fixed ARGB colors shared by the UI; the same green serves indicators, draggables and curve
 * points.
 */
package `fun`.valsaro.bmsconfigurator.ui.theme

import androidx.compose.ui.graphics.Color

val fragmentBackground = Color(0xFFF5F5F5)

val cardBackground = Color(0xFFE0E0E0)

val promptBorder = Color(0xff000000)

val primaryFontColor = Color(0xff000000)
/**
 * Alpha 0x8f makes secondary text partly transparent black.
 */
val secondaryFontColor = Color(0x8f000000)

val greenIndicator = Color(0xff7cb342)
val redIndicator = Color(0xffce0000)

val dragableColor = Color(0xff7cb342)
val dragableInactive = Color(0xff707070)

val curvesBackground = Color(0xff546442)

val curvePointBackground = Color(0xff7cb342)
