/*
 * Shows a full-screen prompt asking the user to tap the power button: a full-screen backdrop with
 * a rounded, bordered card anchored to its bottom centre, holding a tinted icon above centred
 * text. It takes no parameters and holds no state, so whoever shows it decides when it appears and
 * when it goes away.
 */
package `fun`.valsaro.bmsconfigurator.ui.main.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.R
import `fun`.valsaro.bmsconfigurator.ui.theme.fragmentBackground
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.promptBorder

@Composable
fun PushButtonView() {
    // Fills the whole screen behind the card, and the 10dp horizontal padding keeps the card off
    // the side edges.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xa8000000))
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Modifier order matters: the first padding is an outer 10dp gap outside the card, then
        // background and border draw the same 20dp rounded shape, and the last padding insets the
        // content by 20dp at the sides and 30dp at the top and bottom.
        Column(
            modifier = Modifier
                .padding(vertical = 10.dp)
                .wrapContentWidth()
                .wrapContentHeight()
                .background(
                    color = fragmentBackground,
                    shape = RoundedCornerShape(20.dp)
                )
                .border(
                    width = 1.dp,
                    color = promptBorder,
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(horizontal = 20.dp, vertical = 30.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription leaves the icon out of accessibility; the text below
            // carries the message.
            Image(
                painter = painterResource(id = R.drawable.alert),
                contentDescription = null,
                modifier = Modifier
                    .size(150.dp)
                    .alpha(0.6f),
                colorFilter = ColorFilter.tint(Color(0xff4caf50)),
            )

            // The text is centred and fills the card's width, so longer translations wrap onto
            // more lines.
            Text(
                text = stringResource(id = R.string.tapPowerButton),
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth(),
                fontSize = normalFontSize,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * With showBackground false, the preview shows only what the composable draws itself.
 */
@Preview(showBackground = false)
@Composable
private fun Preview() {
    PushButtonView()
}
