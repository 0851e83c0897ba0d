/*
 * Table-qualified projection of event category columns plus the joined top filter's serial, name
 * and sort order.
 */
package app.data.schema

object EventCategoryColumns {
    val columns = arrayOf(
        "event_category.serial",
        "event_category.name",
        "event_category.sort_order",
        "event_category.parent_ref",
        "event_category.top_filter_ref",
        "top_filter.serial",
        "top_filter.name",
        "top_filter.sort_order"
    )
}
