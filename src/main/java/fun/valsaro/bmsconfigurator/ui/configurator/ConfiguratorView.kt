/*
 * Builds a collapsible settings section: a tappable header row with a title and a chevron, and a
 * body that appears only while the section is open. Tapping the header flips a local expanded
 * flag, which drives both the chevron's rotation and whether the body is composed. The column's
 * height change is animated as the body enters or leaves.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.ui.ext.configurator
import `fun`.valsaro.bmsconfigurator.ui.theme.midFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor

/**
 * Starts collapsed, and the open or closed state lives only inside this composable, so callers
 * cannot open it or read its state.
 */
@Composable
fun ConfiguratorView(
    title: String,
    content: @Composable () -> Unit
) {
    // Kept with remember, so it survives recomposition but not a configuration change or leaving
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // Collapsed maps to 180 degrees and expanded to 0, so a tap on a closed section swings the
    // chevron from 180 to 0 over 250 ms.
    val rotation: Float by animateFloatAsState(
        targetValue = if (expanded) 0f else 180f,
        animationSpec = tween(
            durationMillis = 250 // длительность анимации
        ),
        label = ""
    )
    // The 300 ms size animation outlasts the 250 ms chevron turn, so the arrow settles before the
    // height finishes changing.
    Column(
        modifier = Modifier
            .configurator()
            .animateContentSize(
                animationSpec = tween(
                    durationMillis = 300,
                    easing = LinearOutSlowInEasing
                )
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The whole row is the tap target, not just the chevron.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .clickable { expanded = !expanded },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = primaryFontColor,
                fontSize = midFontSize,
                fontWeight = FontWeight.W400
            )
            Image(
                painter = painterResource(R.drawable.ic_chevron),
                contentDescription = null,
                modifier = Modifier
                    .size(25.dp)
                    .rotate(rotation)
            )
        }
        // Collapsing removes the content from composition, so any state it remembers is lost.
        if (expanded) {
            Spacer(modifier = Modifier.height(20.dp))
            content()
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

/**
 * Shows only the collapsed header, because expanded starts false and the content is empty.
 */
@Preview
@Composable
private fun PreviewConfiguratorView() {
    ConfiguratorView(
        title = "Sample",
        content = {}
    )
}

// Placeholder content: a 200dp red square
internal val placeholderContent: @Composable () -> Unit = {
    Box(Modifier
        .size(200.dp)
        .background(color = Color.Red))
}
