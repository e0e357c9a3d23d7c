/*
 * Renders a battery's per-cell voltages as a two-column grid of tiles, followed by a row showing
 * the spread between the highest and lowest cell. CellView finds the extremes once and passes
 * per-tile flags to SingleCellView. It formats the spread with threeDigits, which every voltage
 * label also uses. Each tile layers a right-edge indicator bar under its text, colored by
 * balancing state or by extreme. The previews feed sample data to both the grid and single tiles.
 */
package `fun`.valsaro.bmsconfigurator.ui.main.compose.bms

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.ui.ext.boxed
import `fun`.valsaro.bmsconfigurator.ui.theme.fragmentBackground
import `fun`.valsaro.bmsconfigurator.ui.theme.greenIndicator
import `fun`.valsaro.bmsconfigurator.ui.theme.midFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor
import `fun`.valsaro.bmsconfigurator.ui.theme.redIndicator
import `fun`.valsaro.bmsconfigurator.ui.theme.secondaryFontColor

@Composable
fun CellView(cells: List<Float>, balanceMap: List<Boolean>) {
	// max() and min() throw on an empty list, so cells needs at least one value; balanceMap is
	// indexed by the same positions, so it must be at least as long as cells.
	val maxCell = cells.max()
	val minCell = cells.min()
	val cellDiff = maxCell - minCell
	
	Column(
		modifier = Modifier.boxed(),
		horizontalAlignment = Alignment.Start,
		verticalArrangement = Arrangement.spacedBy(8.dp),
	) {
		Text(
			text = stringResource(R.string.cvCells),
			color = primaryFontColor,
			fontSize = midFontSize,
			fontWeight = FontWeight.W500
		)
		// Grid is sized to hold every row, since scrolling is disabled
		val cellHeight = 38.dp
		// Each row takes 38dp, a 30dp tile plus 8dp spacing, and an odd count adds one more row:
		// 12 cells give 6 rows = 228dp, while 5 cells give 2*38 + 38 = 114dp.
		val cellsHeight = (cells.size / 2).run { cellHeight * this }
		val remainHeight = if (cells.size % 2 == 1) cellHeight else 0.dp
		val gridHeight = cellsHeight + remainHeight
		LazyVerticalGrid(
			columns = GridCells.Fixed(2),
			modifier = Modifier.height(gridHeight),
			verticalArrangement = Arrangement.spacedBy(8.dp),
			horizontalArrangement = Arrangement.spacedBy(8.dp),
			userScrollEnabled = false,
		) {
			items(cells.size) { index ->
				SingleCellView(
					index = index,
					voltage = cells[index],
					isBalanced = balanceMap[index],
					isMin = cells[index] == minCell,
					isMax = cells[index] == maxCell,
				)
			}
		}
		InfoRow("${cellDiff.threeDigits()}v", stringResource(R.string.cvDelta))
	}
}

@Composable
internal fun SingleCellView(
	modifier: Modifier = Modifier,
	index: Int,
	voltage: Float?,
	isBalanced: Boolean = false,
	isMin: Boolean = false,
	isMax: Boolean = false,
) {
	// The transition runs in every tile, even when isBalanced is false; the color fades from
	// transparent to gray over 1000ms and back, a 2s cycle.
	val infiniteTransition = rememberInfiniteTransition("inf")
	val animColor by infiniteTransition.animateColor(
		initialValue = Color.Transparent,
		targetValue = Color.Gray,
		animationSpec = infiniteRepeatable(
			animation = tween(1000),
			repeatMode = RepeatMode.Reverse
		), "inf"
	)
	// Two Rows are stacked in this Box: the first draws only the indicator bar, and the second
	// draws the labels over it.
	Box(
		modifier = modifier
			.clip(RoundedCornerShape(12.dp))
			.background(fragmentBackground)
			.height(30.dp),
		contentAlignment = Alignment.Center
	) {
		Row(
			horizontalArrangement = Arrangement.Start,
			verticalAlignment = Alignment.CenterVertically
		) {
			// Branch order sets priority: balancing beats max and max beats min, so a tile flagged
			// both max and min shows green.
			val indicatorColor = when {
				isBalanced -> animColor
				isMax -> greenIndicator
				isMin -> redIndicator
				else -> Color.Transparent
			}
			// The spacer takes all free width, pushing the 3dp bar to the tile's right edge.
			Spacer(modifier = Modifier.weight(1f))
			Box(
				modifier = Modifier
					.background(indicatorColor)
					.width(3.dp)
					.height(30.dp)
			)
		}
		Row(
			modifier = Modifier.padding(horizontal = 8.dp),
			horizontalArrangement = Arrangement.SpaceBetween,
			verticalAlignment = Alignment.CenterVertically,
		) {
			Text(
				text = "${stringResource(R.string.cvCell)}#${index + 1}",
				modifier = Modifier.wrapContentWidth(),
				color = primaryFontColor,
				fontSize = normalFontSize,
			)
			
			// A null voltage shows a placeholder, although CellView always passes a value.
			val cellText = if (voltage != null) "${voltage.threeDigits()} v" else "---"
			Text(
				text = cellText,
				modifier = Modifier.weight(1f),
				color = secondaryFontColor,
				fontSize = normalFontSize,
				textAlign = TextAlign.End
			)
		}
	}
}

@Composable
private fun InfoRow(value: String, description: String) {
	// The description sits at the left edge and the value at the right edge.
	Row(
		horizontalArrangement = Arrangement.SpaceBetween,
		verticalAlignment = Alignment.Top,
		modifier = Modifier
			.fillMaxWidth()
			.wrapContentHeight()
	) {
		Text(
			text = description,
			color = primaryFontColor,
			fontSize = normalFontSize
		)
		Text(
			text = value,
			color = secondaryFontColor,
			fontSize = normalFontSize,
		)
	}
}

@Preview
@Composable
private fun PreviewCells() {
	// In this sample of twelve cells, the max is 3.850 (#5) and the min is 3.450 (#9), so the
	// delta reads 0.400v; cells #3, #7 and #11 animate as balancing.
	CellView(
		listOf(3.650f, 3.630f, 3.680f, 3.640f, 3.850f, 3.650f, 3.750f, 3.650f, 3.450f, 3.650f, 3.650f, 3.650f),
		listOf(false, false, true, false, false, false, true, false, false, false, true, false)
	)
}

@Preview
@Composable
private fun PreviewCell1() {
	SingleCellView(
		index = 0, voltage = 3.650f, isMax = true
	)
}

@Preview
@Composable
private fun PreviewCell2() {
	SingleCellView(
		index = 0, voltage = 3.650f, isMin = true
	)
}

@Preview
@Composable
private fun PreviewCell3() {
	SingleCellView(
		index = 0, voltage = 3.650f, isBalanced = true
	)
}

/**
 * Rounds to three decimals using the default locale, so 3.65f becomes "3.650", and the separator
 * becomes a comma in locales that use one.
 */
fun Float.threeDigits(): String {
	return String.format("%.3f", this)
}
