/*
 * Draws an editable-looking area chart for six configurator values inside a fixed-height box. Each
 * value is turned once into a vertical fraction of the canvas height, relative to the last value,
 * and the draw pass joins those fractions into a filled polygon with a circle at each point. Drag
 * gestures on the canvas are only logged and do not change the points. A small text label shows
 * the size of one pixel in dp once the launched effect runs. A separate private composable renders
 * a vertically draggable round handle.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.primitives

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.domain.Configurator
import `fun`.valsaro.bmsconfigurator.ui.theme.greenIndicator
import kotlin.math.roundToInt

@Composable
fun CurvesConfigurator(
    title: String,
    curve: List<Configurator>,
    onChanged: (Int, Int) -> Unit
) {
    // Starts as "S" and is overwritten by the launched effect below.
    val text = remember { mutableStateOf("S") }
    val density = LocalDensity.current
    // Converts one pixel to dp, so on a density of 2.0 this is 0.5 dp.
    val ratio = remember {
        with(density) { 1.toDp() }
    }
    // Vertical position of each point as a fraction of the canvas height, relative to the last
    // point; recomputed when the curve changes
    val offset = remember(curve) { mutableStateOf(
        arrayOf(
            1f - (curve[0].value.toFloat() / curve[5].value),
            1f - (curve[1].value.toFloat() / curve[5].value),
            1f - (curve[2].value.toFloat() / curve[5].value),
            1f - (curve[3].value.toFloat() / curve[5].value),
            1f - (curve[4].value.toFloat() / curve[5].value),
            1f - (curve[5].value.toFloat() / curve[5].value)
    )
    ) }

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .height(200.dp)
            .fillMaxWidth(1f)) {
        Text(text.value)
        // The pointer key is constant, so the gesture handler is set up once and not restarted on
        // recomposition.
        Canvas(
            modifier = Modifier
                .fillMaxSize(1f)
                .pointerInput(true) {
                    detectDragGestures(
                        onDragStart = {
                            Log.i("Tag", "Start of the interaction is $it")
                        },
                        onDrag = { change, dragAmount ->
                            Log.i("Tag", "Dragged $dragAmount; Result $change")
                        }
                    )
                },
            onDraw = {
                val w = (size.width / 5.0f)
                var path = Path().apply {
                    // Starting at the bottom-left corner lets the closed path fill the area under
                    // the line.
                    moveTo(0f, size.height)

                    // Indexes the offset array by curve position, so a curve longer than six
                    // entries would go past its end. The circles are drawn while the path is
                    // built, so the translucent fill is painted over them.
                    curve.forEachIndexed { index, configurator ->
                        lineTo(w*index, offset.value[index] * size.height)
                        drawCircle(
                            color = greenIndicator,
                            radius = 10.dp.toPx(),
                            center = Offset(w*index, offset.value[index] * size.height)
                        )
                    }
                    // Dropping to the bottom-right corner before closing completes the filled
                    // shape.
                    lineTo(w * 5, size.height)
                    close()
                }

                drawPath(
                    path,
                    color = greenIndicator,
                    alpha = 0.6f
                )
            })
    }

    // Keyed on the dp value, so the label is set once and only updated again if that value
    // changes.
    LaunchedEffect(
        key1 = ratio.value,
        block = {
            text.value = "${ratio.value}"
        })
}

@Composable
private fun DragablePoint(position: Float = 0f, onDragStopped: (Int) -> Unit) {
    val pos = remember { mutableStateOf(position) }
    // Drag deltas arrive in pixels and accumulate into pos.
    val dragState = rememberDraggableState { delta ->
        pos.value += delta
    }
    val modifier = Modifier
        .offset{IntOffset(0, position.roundToInt() + pos.value.roundToInt())}
    Box(modifier = modifier
        .draggable(
            state = dragState,
            orientation = Orientation.Vertical,
            onDragStopped = {
                onDragStopped(pos.value.toInt())
            },
        )
        .size(20.dp)
        .clip(RoundedCornerShape(50))
        .background(greenIndicator, RoundedCornerShape(50))
    )
}

@Composable
@Preview
private fun Preview() {
    // Six entries match the fixed size of the offset array.
    CurvesConfigurator(
        title = "",
        curve = listOf(
            Configurator(value = 3200, min = 2500, max = 4300, step = 5),
            Configurator(value = 3400, min = 2500, max = 4300, step = 5),
            Configurator(value = 3550, min = 2500, max = 4300, step = 5),
            Configurator(value = 3700, min = 2500, max = 4300, step = 5),
            Configurator(value = 3900, min = 2500, max = 4300, step = 5),
            Configurator(value = 4100, min = 2500, max = 4300, step = 5),
        ),
        onChanged = {_, _ ->})
}
