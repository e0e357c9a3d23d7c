package `fun`.valsaro.bmsconfigurator.ui.configurator

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Placeholder content: a 200dp red square
internal val lambda1: @Composable () -> Unit = {
    Box(Modifier
        .size(200.dp)
        .background(color = Color.Red))
}
