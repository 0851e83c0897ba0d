/*
 * Describes an event row's data; the default image getters turn the optional Uris into strings, or
 * return null when a Uri is absent.
 */
package app.listitem

import android.net.Uri

/**
 * An event row of the event list; the list row shows the thumbnail, the tile the background image.
 */
interface EventItem : ListItem {
    val id: String
    val title: String?
    val subtitle: String?
    val thumbImage: Uri?
    val backgroundImage: Uri?

    fun getImage(): String? = thumbImage?.toString()

    fun getTileImage(): String? = backgroundImage?.toString()
}
