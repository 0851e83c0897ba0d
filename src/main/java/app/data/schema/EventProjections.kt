/*
 * Caches the event and venue category subquery strings when the object initializes and returns
 * them through plain getters.
 */
package app.data.schema

object EventProjections {
    private val categoriesSubquery: String = EventCategoriesSubquery.subquery
    private val venueCategoriesSubquery: String = VenueCategoriesSubquery.subquery

    fun getCategoriesSubquery(): String {
        return categoriesSubquery
    }

    fun getVenueCategoriesSubquery(): String {
        return venueCategoriesSubquery
    }
}
