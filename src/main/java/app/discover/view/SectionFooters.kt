/*
 * Renders a full-width tappable footer line below a section. A tap hands the footer's deeplink Uri
 * to onShowMore and leaves the navigation to the caller.
 */
package app.discover.view

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.TextUnit
import app.schedule.R

@Composable
fun SectionFooter(
    text: String,
    color: Color,
    fontSize: TextUnit,
    deeplink: Uri,
    onShowMore: (Uri) -> Unit,
    modifier: Modifier = Modifier,
) {
    // clickable comes before padding, so the padded area above and below the text is part of the
    // touch target.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onShowMore(deeplink) }
            .padding(
                top = dimensionResource(R.dimen.screen_padding),
                bottom = dimensionResource(R.dimen.section_padding),
            ),
        horizontalAlignment = Alignment.Start,
    ) {
        // Its own CenterHorizontally alignment overrides the column's Start alignment, so the text
        // sits centred.
        Text(
            text = text,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = color,
            fontSize = fontSize,
        )
    }
}
