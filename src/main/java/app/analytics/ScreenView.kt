/*
 * Describes a screen to track: id, path, title, optional properties.
 */
package app.analytics

interface ScreenView {

    fun getScreenId(): String

    fun getPath(): String

    fun getTitle(): String

    fun getProperties(): Map<String, Any?>?

}
