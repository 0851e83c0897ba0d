/*
 * Renders a section title as one medium-weight Text inside a full-width Column, with the font
 * family and size defaulting to the app's medium font loader and the menu font dimension.
 * ExpandedSectionHeader forwards to SectionHeader with the caller's colour and size and keeps the
 * default font family.
 */
package app.discover.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import app.discover.state2.fontDimensionResource
import draveNor.loadMediumFont
import library.R

/**
 * Section header text that uses medium font.
 */
@Composable
public fun SectionHeader(
    modifier: Modifier = Modifier,
    title: String,
    color: Color,
    fontFamily: FontFamily = loadMediumFont(),
    fontSize: TextUnit = fontDimensionResource(R.dimen.menu),
) {
    // The caller's modifier goes on the Column, made full width, while the Text gets a fresh
    // modifier, so caller padding or click handling covers the whole row rather than only the
    // text.
    Column(modifier = modifier.fillMaxWidth()) {
        // Long titles wrap to at most three lines of 24sp each and end in an ellipsis, and the
        // weight stays Medium whatever fontFamily is passed; the top padding comes from
        // R.dimen.attr_key.
        Text(
            text = title,
            color = color,
            fontSize = fontSize,
            fontWeight = FontWeight.Medium,
            fontFamily = fontFamily,
            maxLines = 3,
            lineHeight = 24.sp,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.attr_key)),
        )
    }
}

/** The header of an expanded section: a [SectionHeader] in the title colour and size given. */
@Composable
fun ExpandedSectionHeader(title: String, titleTextColor: Color, fontSize: TextUnit, modifier: Modifier = Modifier) =
    SectionHeader(modifier = modifier, title = title, color = titleTextColor, fontSize = fontSize)
