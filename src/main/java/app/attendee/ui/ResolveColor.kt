package app.attendee.ui

import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import app.content.Theme

/**
 * The event theme's colour for a colour resource (the resource's own value when the theme has
 * none), for Compose.
 */
@Composable
fun resolveColor(@ColorRes colorRes: Int): Color = Color(Theme.getColor(LocalContext.current, colorRes))
