/*
 * Event list projection: qualified event and venue columns, plus two subquery columns giving
 * comma-separated category lists.
 */
package app.data.schema

object EventColumns {
    val columns = arrayOf(
        "event.serial",
        "event.name",
        "event.time_start",
        "event.time_stop",
        "venue.name",
        "event.picture_url",
        "event.subtitle",
        EventProjections.getCategoriesSubquery(),
        EventProjections.getVenueCategoriesSubquery(),
        "event.time_display"
    )
}
