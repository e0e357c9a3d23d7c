/*
 * Renders a header row for a device screen, with a text column on the left and a device picture on
 * the right. The left column shows the name and model and a tappable back pill whose only effect
 * is to call onButton. The right side stacks an overlay drawable on top of the supplied picture
 * when bridge is true. All content comes straight from the parameters, and no state is held. Two
 * previews render the header without and with the overlay.
 */
package `fun`.valsaro.bmsconfigurator.ui.main.compose.bms

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.ui.ext.header
import `fun`.valsaro.bmsconfigurator.ui.theme.cardBackground
import `fun`.valsaro.bmsconfigurator.ui.theme.largeFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.midFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor

/**
 * The caller supplies the main picture as a Painter, while the chevron and overlay are loaded from
 * resources here. Because bridge defaults to false, callers that omit it get no overlay.
 */
@Composable
fun HeaderView(
    name : String,
    model : String,
    pic : Painter,
    bridge : Boolean = false,
    onButton : () -> Unit
) {
    // The fixed 180dp height is what fillMaxHeight on the images resolves against. SpaceAround
    // divides the leftover width evenly around the text column and the picture box.
    Row(
        modifier = Modifier
            .header()
            .height(180.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically,
    ){
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.wrapContentWidth()){
            // The name is shown in the larger font above the model, which uses the normal font.
            Text(
                text = name,
                color = primaryFontColor,

                fontSize = largeFontSize
            )
            Text(

                text = model,
                color = primaryFontColor,
                fontSize = normalFontSize
            )
            // A 20dp gap separates the labels from the back pill.
            Spacer(modifier = Modifier.height(20.dp))
            // Modifier order matters here. Because clickable comes before clip, its press
            // indication covers the full rectangular bounds. Because background comes after clip,
            // the fill is rounded, and because padding comes after background, the fill extends
            // under the padding.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier
                    .clickable { onButton.invoke() }
                    .wrapContentHeight()
                    .clip(shape = RoundedCornerShape(15.dp))
                    .background(cardBackground)
                    .padding(vertical = 8.dp, horizontal = 16.dp)
            ) {

                // The chevron is tinted red and turned a quarter turn counterclockwise. Its
                // description is null, so the text beside it carries the meaning.
                Image(
                    painterResource(id = R.drawable.ic_chevron),
                    contentDescription = null,
                    contentScale = ContentScale.FillWidth,
                    colorFilter = ColorFilter.tint(Color.Red),
                    modifier = Modifier
                        .size(24.dp)
                        .rotate(-90f)

                )
                Text(text = stringResource(id = R.string.dvBack), fontSize = midFontSize, color = primaryFontColor)

            }
        }
        // The Box draws its children in order, so the overlay paints over the base picture. Both
        // images are anchored top-start and scaled to the same height.
        Box(contentAlignment = Alignment.TopStart) {
            Image(
                pic,
                contentDescription = null,

                contentScale = ContentScale.FillHeight,
                modifier = Modifier.fillMaxHeight()
            )
            // When bridge is false, only the base picture is drawn.
            if (bridge)
                Image(
                    painterResource(id = R.drawable.bridge_overlay),
                    contentDescription = null,

                    contentScale = ContentScale.FillHeight,
                    modifier = Modifier.fillMaxHeight()
                )
        }
    }
}


/**
 * The empty trailing lambda means tapping the back pill does nothing in the preview.
 */
@Preview
@Composable
private fun PreviewHeaderView() {
    HeaderView(
        name = "NBScooter0228",
        model = "Segway Superscooter GT2",
        pic = painterResource(id = R.drawable.gt2),
    ){}
}

/**
 * This preview is identical to the previous one except that bridge is true, so the overlay layer
 * is shown.
 */
@Preview
@Composable
private fun PreviewBridgeView() {
    HeaderView(
        name = "NBScooter0228",
        model = "Segway Superscooter GT2",
        pic = painterResource(id = R.drawable.gt2),
        bridge = true,
    ){}
}
