/*
 * Qualified venue_category columns for projections, including the parent reference.
 */
package app.data.schema

object VenueCategoryColumns {
    val columns = arrayOf(
        "venue_category.serial",
        "venue_category.name",
        "venue_category.sort_order",
        "venue_category.parent_ref"
    )
}
