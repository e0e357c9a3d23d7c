/*
 * Renders one row where the user types a serial and submits it with a Write button. Each keystroke
 * is normalized into local text state, so the field holds at most 14 uppercase letters and digits.
 * Pressing the button checks that state against a fixed pattern. A match drops focus, hides the
 * keyboard and passes the string to onChanged, while a mismatch only shows a short toast.
 */
package `fun`.valsaro.bmsconfigurator.ui.configurator.primitives

import android.widget.Toast
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import `fun`.valsaro.bmsconfigurator.ui.theme.dragableColor
import `fun`.valsaro.bmsconfigurator.ui.theme.normalFontSize
import `fun`.valsaro.bmsconfigurator.ui.theme.primaryFontColor
import java.util.Locale

/**
 * The caller gets the serial only through onChanged, and only after it passes isValid. Nothing is
 * reported while the user types.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SerialConfigurator(onChanged: (String)->Unit) {
    // Starts from a preset value held locally, not from anything the caller supplies.
    val text = remember { mutableStateOf("S1GCH2135C0001") }

    // The text field, the decoration box and the container all share this source, so they see the
    // same focus state when choosing the focused border colour.
    val interactionSource = remember { MutableInteractionSource() }
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val ctx = LocalContext.current
    Row (modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween){
        Text("Serial", color = primaryFontColor, fontSize = normalFontSize)
        // remember(text) keeps the same normalizing lambda across recompositions, because the
        // state holder it is keyed on is created once.
        BasicTextField(value = text.value,
            onValueChange = remember(text) {
                {
                    // Trimming runs first, then anything that is not a letter or digit is dropped,
                    // then the result is uppercased and cut to 14 characters, the exact length
                    // isValid accepts. For example, " s1g-ta1234c56789" becomes "S1GTA1234C5678".
                    // The cut comes after filtering, so longer pasted text keeps its first 14
                    // valid characters.
                    text.value = it
                        .trim()
                        .filter { it.isLetterOrDigit() }
                        .uppercase(Locale.getDefault())
                        .take(14)
                }
            },
            modifier = Modifier
                .width((15 * 9 + 8 * 4).dp)
                .height(40.dp),
            textStyle = TextStyle.Default.copy(textAlign = TextAlign.Center),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            singleLine = true,
            maxLines = 1,
            interactionSource = interactionSource,
            decorationBox = @Composable { innerTextField ->
                OutlinedTextFieldDefaults.DecorationBox(
                    value = text.value,
                    innerTextField = innerTextField,
                    singleLine = true,
                    enabled = false,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = interactionSource,
                    isError = false,
                    placeholder = {},
                    container = {
                        OutlinedTextFieldDefaults.ContainerBox(
                            enabled = true,
                            isError = false,
                            interactionSource = interactionSource,
                            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = dragableColor),
                            shape = RoundedCornerShape(10.dp),
                            unfocusedBorderThickness = 1.dp
                        )
                    },
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = dragableColor),
                    contentPadding = OutlinedTextFieldDefaults.contentPadding(
                        top = 0.dp,
                        bottom = 0.dp
                    ),
                )
            })
        Button(onClick = {
            if (isValid(text.value)){
                // Focus is cleared and the keyboard hidden before onChanged runs.
                focusManager.clearFocus()
                keyboard?.hide()
                onChanged(text.value)
            } else {
                // On a mismatch the text stays as typed so it can be corrected, and onChanged is
                // not called.
                Toast.makeText(ctx, "Wrong serial format", Toast.LENGTH_SHORT).show()
            }
        },
            modifier = Modifier
                .width(100.dp)
                .height(40.dp),
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = dragableColor,
                contentColor = Color.White,
                disabledContainerColor = Color.LightGray,
                disabledContentColor = Color.Black)
        ,
            content = {
                Text("Write", fontSize = normalFontSize)
            },
        )
    }
}

/**
 * The whole string must match: S1G, then T or C, then A, four digits, C and four more digits, 14
 * characters in all, for example "S1GCA0123C4567". Because of the anchors, any extra leading or
 * trailing character fails.
 */
private fun isValid(text: String): Boolean = Regex("^S1G[TC]A[0-9]{4}C[0-9]{4}$").matches(text)
