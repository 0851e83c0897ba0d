/*
 * Returns a FilterView for a type, or null if none.
 */
package app.filter2

import android.content.Context
import app.tracking.EventSinks

interface FilterViewFactory2
{
    fun createView(type: EventSinks, context: Context): FilterView?
}
