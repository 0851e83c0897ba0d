/*
 * Holds a time zone for subclasses; the property is open for overriding.
 */
package app.schedule3

import java.time.ZoneId

abstract class ZonedBase(
    open val zoneId: ZoneId,
) {
    companion object
}
