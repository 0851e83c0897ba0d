/*
 * Renders an empty-state card for a discover section. EmptySection unpacks an EmptySectionState
 * into texts and colours and hands them to EmptySectionContent, which lays them out as a title, a
 * subtitle and an optional action button in a centred column. A button press goes back through the
 * lambda built in EmptySection, which wraps the state's route in a Nav and passes it to the
 * caller's onActionClick.
 */
package app.discover.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import app.discover.R
import app.discover.view.emptyViewSubtitle
import app.discover.view.emptyViewTitle
import analytics.Nav
import app.discover.state.EmptySectionState

@Composable
public fun EmptySection(
    emptySectionState: EmptySectionState,
    onActionClick: Function1<Nav, Unit>,
    modifier: Modifier = Modifier,
) {
    // Apart from passing fields straight through, the only behaviour added here is the click
    // lambda, which builds a new Nav from the route on every press.
    EmptySectionContent(
        modifier = modifier,
        title = emptySectionState.title,
        titleColor = emptySectionState.titleTextColor,
        subtitle = emptySectionState.subtitle,
        subtitleColor = emptySectionState.subtitleTextColor,
        buttonTitle = emptySectionState.buttonTitle,
        buttonTextColor = emptySectionState.buttonTextColor,
        buttonBackgroundColor = emptySectionState.buttonBackgroundColor,
        onButtonClick = {
            onActionClick(Nav(emptySectionState.route))
        },
        backgroundColor = emptySectionState.containerBackgroundColor
    )
}


@Composable
public fun EmptySectionContent(
    modifier: Modifier = Modifier,
    title: String,
    titleColor: Color,
    subtitle: String,
    subtitleColor: Color,
    buttonTitle: String?,
    buttonTextColor: Color,
    buttonBackgroundColor: Color,
    onButtonClick: Function0<Unit>,
    backgroundColor: Color,
) {
    // Elevation, corner radius and spacing all come from dimension resources, so the card's look
    // follows those resource values.
    val elevation: Dp = dimensionResource(id = R.dimen.card_elevation)
    val shape: RoundedCornerShape =
        RoundedCornerShape(dimensionResource(id = R.dimen.corner_radius))
    // The padding is on the Surface's own modifier, so it acts as a margin around the card;
    // wrapContentHeight with Top alignment keeps the card only as tall as its content.
    Surface(
        modifier = modifier.wrapContentHeight(Alignment.Top).padding(dimensionResource(id = R.dimen.spacing)),
        shape = shape,
        color = backgroundColor,
        elevation = elevation
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.spacing)))
            emptyViewTitle(
                text = title,
                color = titleColor
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.spacing)))
            emptyViewSubtitle(
                text = subtitle,
                color = subtitleColor
            )
            Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.spacing)))
            // The button is only shown when there is a title for it
            if (!buttonTitle.isNullOrEmpty()) {
                // An empty string counts as missing, so a buttonTitle of "" shows no button;
                // inside this branch buttonTitle is smart-cast to non-null for the Text.
                Button(
                    onClick = onButtonClick,
                    colors = ButtonDefaults.buttonColors(backgroundColor = buttonBackgroundColor),
                    modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.spacing)),
                    content = {
                        Text(
                            text = buttonTitle,
                            color = buttonTextColor
                        )
                    }
                )
                // This spacer appears only with a button; without one the column ends on the
                // spacer after the subtitle, so the bottom gap is the same either way.
                Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.spacing)))
            }
        }
    }
}
