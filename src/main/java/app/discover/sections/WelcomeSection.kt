/*
 * Renders a welcome banner: an image cropped across the top of a coloured box, with an optional
 * title, subtitle and action button laid over it. The first WelcomeSection overload turns a
 * WelcomeUiState and a WelcomeSectionState into plain colours, strings and a click lambda. It also
 * starts the async image load, then passes everything to the second overload, which only lays
 * things out. A button click reports the action's deep link through onTrack first and then
 * navigates to it through onActionClick.
 */
package app.discover.sections

import android.net.Uri
import analytics.Nav
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.discover.R
import app.discover.state.WelcomeSectionState
import app.discover.state2.backgroundGradient
import app.discover.state2.fontDimensionResource
import app.discover.view.welcomeText
import app.welcome.WelcomeUiState
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import draveNor.loadMediumFont

@Composable
fun WelcomeSection(
    welcomeUiState: WelcomeUiState,
    welcomeSectionState: WelcomeSectionState,
    onActionClick: (nav: Nav) -> Unit,
    onTrack: (link: String) -> Unit,
    modifier: Modifier = Modifier
) {
    val action = welcomeUiState.action
    // The lambda is rebuilt only when action or one of the callbacks changes. When action or its
    // deepLink is null, a click does nothing: there is no tracking and no navigation.
    val onClick: () -> Unit? = remember(action, onTrack, onActionClick) {
        {
            action?.deepLink?.let { deepLink ->
                onTrack(deepLink)
                // The deep link is wrapped as a Uri for Nav only after onTrack has been called, so
                // tracking always comes before navigation.
                onActionClick(Nav(Uri.parse(deepLink)))
            }
        }
    }
    val context = LocalContext.current
    val image = welcomeUiState.image
    // Coil loads image?.url with a crossfade. A null image gives the request null data, but the
    // painter is still created for the Image below.
    val painter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(context)
            .data(image?.url)
            .crossfade(true)
            .build()
    )
    // The image height is read as dp and falls back to 468 when there is no image, so an image
    // with height 300 gets a 300.dp area. The button label is action?.text, so with no action no
    // button is drawn.
    WelcomeSection(
        backgroundColor = welcomeSectionState.parseHexColor(welcomeUiState.bgColor),
        height = image?.height ?: 468,
        title = welcomeUiState.title,
        titleColor = welcomeSectionState.titleTextColor,
        subtitle = welcomeUiState.subtitle,
        subtitleColor = welcomeSectionState.subtitleTextColor,
        text = action?.text,
        buttonBackgroundColor = welcomeSectionState.buttonBackgroundColor,
        buttonTextColor = welcomeSectionState.buttonTextColor,
        onButtonClick = remember(onClick) { { onClick() } },
        painter = painter,
        transparencyEnabled = welcomeSectionState.transparencyLayerEnabled,
        gradientColors = welcomeSectionState.gradientColors,
        modifier = modifier
    )


}

@Composable
fun WelcomeSection(
    backgroundColor: Color,
    height: Int,
    title: String?,
    titleColor: Color,
    subtitle: String?,
    subtitleColor: Color,
    text: String?,
    buttonTextColor: Color,
    buttonBackgroundColor: Color,
    onButtonClick: () -> Unit,
    painter: AsyncImagePainter,
    transparencyEnabled: Boolean,
    gradientColors: List<Color>,
    modifier: Modifier = Modifier
) {
    // With IntrinsicSize.Min the box is as tall as its tallest child's minimum height. It matches
    // the image height but grows when the text column needs more room.
    Box(
        modifier = modifier
            .height(IntrinsicSize.Min)
            .fillMaxWidth()
            .background(backgroundColor)
    ) {
        // A null contentDescription marks the image as decorative. Crop fills the full width at
        // the fixed height and trims the overflow around the centre.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .height(height.dp)
                .fillMaxWidth(),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )

        // The column is declared after the image, so it draws on top of it. The gradient scrim is
        // added only when transparencyEnabled is set.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (transparencyEnabled) Modifier.backgroundGradient(gradientColors)
                    else Modifier
                )
                .padding(
                    start = dimensionResource(R.dimen.welcome_section_spacing),
                    end = dimensionResource(R.dimen.welcome_section_spacing),
                    bottom = dimensionResource(R.dimen.welcome_section_spacing)
                )
                // Keeps the content clear of the window insets on the start, top and end edges
                .composed {
                    padding(
                        rememberInsetsPaddingValues(
                            LocalWindowInsets.current.systemBars,
                            applyStart = true,
                            applyTop = true,
                            applyEnd = true,
                            applyBottom = false
                        )
                    )
                }
        ) {

            // Title and subtitle each get a trailing spacer only when they are non-null. An empty
            // string is still drawn along with its spacer.
            title?.also {
                welcomeText(
                    text = it,
                    fontSize = fontDimensionResource(R.dimen.welcome_title_text_size),
                    color = titleColor,
                    lineHeight = 36.sp,
                    maxLines = 3,
                    fontFamily = loadMediumFont()
                )

                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.welcome_section_spacing)))
            }

            subtitle?.also {
                welcomeText(
                    text = it,
                    fontSize = fontDimensionResource(R.dimen.welcome_subtitle_text_size),
                    color = subtitleColor,
                    lineHeight = 24.sp,
                    maxLines = 6
                )
                Spacer(modifier = Modifier.height(dimensionResource(R.dimen.welcome_section_spacing)))
            }


            // The button is shown only for a non-empty label, and this check also smart-casts text
            // to String for Text below.
            if (!text.isNullOrEmpty()) {
                Button(
                    onClick = onButtonClick,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = buttonBackgroundColor
                    )
                ) {
                    Text(
                        text = text,
                        color = buttonTextColor
                    )
                }
            }

        }
    }

}
