/*
 * Draws a Material snackbar with a rounded, translucent background, an optional tinted icon, a
 * one-line message and a right-aligned action label. The composable keeps no state of its own.
 * Each call renders the content from its arguments, and tapping the label reaches the callback
 * only when the label has text.
 */
package app.discover.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import design.R

/**
 * This must run inside composition because it reads dimension, color and painter resources.
 * Leaving icon null omits the icon box, so the text row takes the full width.
 */
@Composable
fun showSnackBar(
    message: String,
    actionLabel: String,
    @DrawableRes icon: Int? = null,
    actionClick: () -> Unit,
) {
    // Padding comes before clip, so the padding acts as an outer margin and the rounded clip and
    // the 0.85-alpha background cover only the inner area.
    Snackbar(
        modifier = Modifier
            .padding(
                end = dimensionResource(R.dimen.snackbar_padding_horizontal),
                top = dimensionResource(R.dimen.snackbar_padding),
                start = dimensionResource(R.dimen.snackbar_padding_horizontal),
                bottom = dimensionResource(R.dimen.snackbar_padding),
            )
            .clip(RoundedCornerShape(dimensionResource(R.dimen.snackbar_corner_radius)))
            .wrapContentHeight(),
        backgroundColor = colorResource(R.color.snackbar_background).copy(alpha = 0.85f),
    ) {
        // The Min intrinsic height gives the icon box and the text row one shared height, the
        // smallest that fits the taller of the two.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            icon?.let {
                Box(modifier = Modifier.padding(dimensionResource(R.dimen.snackbar_padding))) {
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = null,
                        tint = colorResource(R.color.snackbar_icon),
                    )
                }
            }
            Row(
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.snackbar_padding))
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weights split the row's inner width 3:1, so 400dp gives the message 300dp
                // and the label 100dp. The message is cut to one line with an ellipsis.
                Text(
                    text = message,
                    modifier = Modifier.weight(3.0f),
                    color = colorResource(R.color.snackbar_message),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Clickable follows weight, so the tap target is the label's whole quarter-width
                // cell, not just its glyphs.
                Text(
                    text = actionLabel,
                    modifier = Modifier
                        .weight(1.0f)
                        .clickable {
                            // An empty label means there is no action to trigger
                            if (actionLabel.length > 0) {
                                actionClick()
                            }
                        },
                    color = colorResource(R.color.snackbar_action),
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}
