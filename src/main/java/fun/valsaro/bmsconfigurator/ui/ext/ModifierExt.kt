package `fun`.valsaro.bmsconfigurator.ui.ext

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.ui.theme.cardBackground

/**
 * Card of a reading (brief, details, cells): full width, rounded, on the card background.
 */
fun Modifier.boxed(): Modifier = this
    .fillMaxWidth()
    .padding(horizontal = 10.dp)
    .clip(RoundedCornerShape(20.dp))
    .background(cardBackground)
    .padding(horizontal = 20.dp, vertical = 16.dp)

/**
 * Card of a configurator group: the same card as the readings.
 */
fun Modifier.configurator(): Modifier = boxed()

/**
 * Device header: full width, with room around the name and the picture.
 */
fun Modifier.header(): Modifier = this
    .fillMaxWidth()
    .padding(horizontal = 10.dp, vertical = 16.dp)
