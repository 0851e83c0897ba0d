/*
 * Shows a session date heading across the full width in upper case, and gives accessibility
 * services a separate description instead of the upper-cased title.
 */
package app.discover.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.TextUnit

@Composable
internal fun SessionDate(
    title: String,
    contentDescription: String,
    color: Color,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // String.uppercase() uses locale-independent rules, and the semantics block replaces what
        // screen readers announce, so the spoken text need not match the visible text.
        Text(
            text = title.uppercase(),
            modifier = Modifier.semantics { this.contentDescription = contentDescription },
            color = color,
            fontSize = fontSize,
        )
    }
}
