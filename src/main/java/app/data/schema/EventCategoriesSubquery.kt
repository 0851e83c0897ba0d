package app.data.schema

object EventCategoriesSubquery {
    /**
     * return Cursor has a String value - the list of event categories separated by a ",".
     */
    val subquery: String
        get() = "(SELECT Group_concat(event_event_category_links.event_category, \",\") FROM event_event_category_links WHERE event.serial = event_event_category_links.event) AS event_categories"
}
