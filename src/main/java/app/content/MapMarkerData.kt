/*
 * Holds one map marker as a kind, an id and a nullable name, with equality and copies from the
 * data class; dataObject returns the id unchanged.
 */
package app.content

data class MapMarkerData(
    @JvmField val type: MarkerType,
    @JvmField val id: Long,
    @JvmField val name: String?
) {

    /**
     * Serial of the data object the marker stands for (a venue for VENUE markers).
     */
    val dataObject: Long get() = id

    /**
     * Kind of marker; each value can carry its own serial and optional icon.
     */
    enum class MarkerType {
        VENUE,
        USER_PIN;
    }

}
