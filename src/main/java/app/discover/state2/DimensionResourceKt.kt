/*
 * Turns a dimension resource into a font size by reading its Dp value and reusing that number as
 * sp, so 16dp becomes 16.sp.
 */
package app.discover.state2

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun fontDimensionResource(@DimenRes id: Int): TextUnit = dimensionResource(id)
    .value.sp
