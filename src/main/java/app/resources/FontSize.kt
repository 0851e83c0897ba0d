package app.resources

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.TextUnit

/**
 * A dimension resource as a font size.
 */
@Composable
fun fontSizeResource(id: Int): TextUnit = with(LocalDensity.current) { dimensionResource(id).toSp() }
