/*
 * Text composables for the discover screen: a date header, the title and subtitle of an empty
 * section, and a welcome text. Each wraps one Compose Text and fills unset styling from the
 * discover dimension resources and the two loaded font families, so callers usually pass only text
 * and colour. The empty-view title and subtitle share one horizontal padding resource, which keeps
 * their left and right edges aligned.
 */
package app.discover.view

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import app.agenda.ui.ScheduleTimeContext
import app.discover.res.DiscoverDimens
import app.discover.state2.fontDimensionResource
import draveNor.loadMediumFont
import draveNor.loadRegularFont
import java.time.ZonedDateTime

// Source form of the discover texts whose decompiled form (TextKt.kt) can't compile.

/**
 * The day of the discover screen. The visible day text and its spoken description are formatted
 * once per date and kept across recompositions.
 */
@Composable
fun DateHeader(
    modifier: Modifier = Modifier,
    scheduleDateFormatter: ScheduleTimeContext,
    date: ZonedDateTime?,
    color: Color,
    fontSize: TextUnit = fontDimensionResource(DiscoverDimens.dateHeaderFontSize),
    fontFamily: FontFamily = loadMediumFont(),
    fontWeight: FontWeight = FontWeight.Medium,
    textAlign: TextAlign = TextAlign.Start,
) {
    // formatSingleTime yields two values, the visible day and its spoken form. Keyed on date,
    // remember runs it again only when the date changes, not on every recomposition.
    val (day, description) = remember(date) { scheduleDateFormatter.formatSingleTime(date) }
    // The semantics modifier gives accessibility services the description in place of the shown
    // day text.
    Text(
        text = day,
        modifier = modifier.semantics { contentDescription = description },
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        textAlign = textAlign,
    )
}

/** The subtitle of an empty section, inset by the empty view's horizontal padding. */
@Composable
fun emptyViewSubtitle(
    modifier: Modifier = Modifier,
    text: String,
    color: Color,
    fontSize: TextUnit = fontDimensionResource(DiscoverDimens.emptyViewSubtitleFontSize),
    textAlign: TextAlign = TextAlign.Start,
) {
    // The caller's modifier is applied first and the padding after it, so the inset lies inside
    // any size or background the caller sets.
    Text(
        text = text,
        modifier = modifier.padding(horizontal = dimensionResource(DiscoverDimens.emptyViewHorizontalPadding)),
        color = color,
        fontSize = fontSize,
        textAlign = textAlign,
    )
}

/** The title of an empty section: at most three lines, ending in an ellipsis. */
@Composable
fun emptyViewTitle(
    modifier: Modifier = Modifier,
    text: String,
    color: Color,
    fontSize: TextUnit = fontDimensionResource(DiscoverDimens.emptyViewTitleFontSize),
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = 3,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    fontWeight: FontWeight = FontWeight.Medium,
    fontFamily: FontFamily = loadMediumFont(),
) {
    // With the defaults, a title that needs five lines shows three, the third cut off with an
    // ellipsis.
    Text(
        text = text,
        modifier = modifier.padding(horizontal = dimensionResource(DiscoverDimens.emptyViewHorizontalPadding)),
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        textAlign = textAlign,
        overflow = overflow,
        maxLines = maxLines,
    )
}

/** The title slot of the empty view while the screen has no content yet: blank. */
@Composable
fun EmptyViewTitle() = emptyViewTitle(text = "", color = Color.Unspecified)

/** A text of the welcome section, in the regular face unless told otherwise. */
@Composable
fun welcomeText(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit,
    color: Color,
    lineHeight: TextUnit,
    maxLines: Int,
    fontFamily: FontFamily = loadRegularFont(),
    fontWeight: FontWeight = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Start,
) {
    // No overflow is set, so text beyond maxLines is clipped, which is Text's default. lineHeight
    // has no default and must come from the caller.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        fontFamily = fontFamily,
        textAlign = textAlign,
        lineHeight = lineHeight,
        maxLines = maxLines,
    )
}
