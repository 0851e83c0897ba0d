/*
 * Draws a tinted icon button, by default a close icon with a close label, that calls the supplied
 * dismiss callback when tapped.
 */
package app.discover.view

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.schedule.R

@Composable
fun ScreenCloseButton(
    tint: Color,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    @DrawableRes iconRes: Int = R.drawable.ic_close,
    @StringRes contentDescriptionRes: Int = R.string.close,
) {
    // remember keyed on onDismiss keeps the same click lambda across recompositions until a new
    // callback arrives. Padding is applied only at the start and top.
    IconButton(
        onClick = remember(onDismiss) { { onDismiss() } },
        modifier = modifier.padding(
            start = dimensionResource(R.dimen.screen_padding),
            top = dimensionResource(R.dimen.section_padding),
        ),
    ) {
        // contentDescription is resolved from the string resource, so screen readers announce the
        // button's purpose.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = stringResource(contentDescriptionRes),
            tint = tint,
        )
    }
}
