/*
 * Small stateless Compose pieces for discover cards: a full-width coloured column that holds the
 * card body, bold and plain text lines in a colour and alignment the caller picks, and a text
 * button that hands its fixed deep link back to the caller. The caller owns the colours, the Uri
 * and what a click does.
 */
package app.discover.view

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit

/** A discover card: its content in a column on the container colour. */
@Composable
fun CardContainer(
    containerColor: Color,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first, so any padding it carries lies outside the coloured,
    // full-width area.
    Column(modifier = modifier.fillMaxWidth().background(containerColor), content = content)
}

/** The bold title line of a card. */
@Composable
fun titleText(text: String, textColor: Color, textAlign: TextAlign = TextAlign.Start, modifier: Modifier = Modifier) {
    Text(text = text, color = textColor, textAlign = textAlign, fontWeight = FontWeight.Bold, modifier = modifier)
}

/** The plain subtitle line of a card. */
@Composable
fun subtitleText(text: String, textColor: Color, textAlign: TextAlign = TextAlign.Start, modifier: Modifier = Modifier) {
    Text(text = text, color = textColor, textAlign = textAlign, modifier = modifier)
}

/** A text button that hands [deeplink] to [onClick]. */
@Composable
fun actionButton(
    buttonText: String,
    buttonTextColor: Color,
    deeplink: Uri,
    onClick: (Uri) -> Unit,
    modifier: Modifier = Modifier,
    textSize: TextUnit = TextUnit.Unspecified,
) {
    // The lambda passes on the deeplink this button was last composed with. A textSize of
    // TextUnit.Unspecified leaves the size to the surrounding text style.
    TextButton(onClick = { onClick(deeplink) }, modifier = modifier) {
        Text(text = buttonText, color = buttonTextColor, fontSize = textSize)
    }
}
