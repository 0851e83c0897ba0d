/*
 * Sets a view's content description from the private or public string resource, with the given
 * name inserted.
 */
package app.utils

import android.view.View
import app.schedule.R

fun View.setContentDescriptionWithName(isPrivate: Boolean, name: String) {
    contentDescription = if (isPrivate) {
        context.getString(R.string.content_description_private, name)
    } else {
        context.getString(R.string.content_description_public, name)
    }
}
