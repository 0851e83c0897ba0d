/*
 * Describes a map marker by its kind, a serial number and an optional icon string.
 */
package app.content

data class MarkerObject(
    val markerType: MarkerType,
    val markerSerial: Long,
    val markerIcon: String?
) {

    enum class MarkerType {
        VENUE,
        USER_PIN;
    }

}
