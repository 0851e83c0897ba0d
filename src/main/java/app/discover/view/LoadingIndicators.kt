/*
 * Three loading placeholders for the discover screens, each a CircularProgressIndicator in a
 * different frame: a rounded card headed by a SectionHeader, a bare white full-screen box centred
 * inside the system bar insets, and a full-screen column with a header on a caller-chosen
 * background. None of them hold state, so each is drawn straight from its parameters.
 */
package app.discover.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import app.discover.sections.SectionHeader
import app.schedule.R
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

/**
 * Card-sized placeholder whose zero elevation keeps the Surface flat, so only containerColor and
 * the rounded corners mark its bounds.
 */
@Composable
fun ContainerLoadingIndicator(
    title: String,
    titleColor: Color,
    containerColor: Color,
    subtitleColor: Color,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.padding(dimensionResource(R.dimen.container_padding)),
        shape = RoundedCornerShape(dimensionResource(R.dimen.container_corner_radius)),
        color = containerColor,
        elevation = 0.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            SectionHeader(
                modifier = modifier,
                title = title,
                color = titleColor,
            )
            // The spinner keeps the theme's default colour and sits centred under the header with
            // container_padding around it.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(dimensionResource(R.dimen.container_padding)),
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    // Order matters here: the white background is drawn before the inset padding, so it also fills
    // the area behind the system bars. The two wrapContent calls then centre the spinner in the
    // space that is left.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
            // Keeps the indicator clear of the system bars.
            .composed {
                // composed lets this modifier read LocalWindowInsets and call the remembered inset
                // helper, because both need a composition; all four edges are applied.
                padding(
                    rememberInsetsPaddingValues(
                        insets = LocalWindowInsets.current.systemBars,
                        applyStart = true,
                        applyTop = true,
                        applyEnd = true,
                        applyBottom = true,
                    )
                )
            }
            .wrapContentHeight(Alignment.CenterVertically)
            .wrapContentWidth(Alignment.CenterHorizontally),
    ) {
        CircularProgressIndicator()
    }
}

/** A whole screen of one container while it loads: its title over a spinner in [indicatorColor]. */
@Composable
fun DiscoverMoreLoading(
    title: String,
    titleColor: Color,
    indicatorColor: Color,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
) {
    // background follows fillMaxSize, so backgroundColor covers the whole screen and not only the
    // header and spinner.
    Column(modifier = modifier.fillMaxSize().background(backgroundColor)) {
        SectionHeader(
            title = title,
            color = titleColor,
        )
        Box(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(dimensionResource(R.dimen.container_padding)),
        ) {
            CircularProgressIndicator(color = indicatorColor)
        }
    }
}
