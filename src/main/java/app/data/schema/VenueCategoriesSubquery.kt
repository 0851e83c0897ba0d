package app.data.schema

object VenueCategoriesSubquery {
    /**
     * return Cursor has a String value - the list of venue categories separated by a ",".
     */
    val subquery: String
        get() = "(SELECT Group_concat(venue_venue_category_links.venue_category, \",\") FROM venue_venue_category_links WHERE event.venue = venue_venue_category_links.venue) AS venue_categories"
}
