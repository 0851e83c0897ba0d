/*
 * Supplies an integer by resolving the theme color attribute ResourceIdsOne.colorAttr against the
 * stored context.
 */
package app.resources2

import android.content.Context
import app.content.Theme
import app.resources.ResourceIdsOne

class ContextValueProvider( private val context: Context ) : ValueProvider {

  override fun resolveInt() : Int {
    return Theme.getColor( context, ResourceIdsOne.colorAttr )
  }

}
