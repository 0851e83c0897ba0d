/*
 * Category sort key from rank; a missing rank sorts as Int.MAX_VALUE.
 */
package app.schedule3

import model.Category

internal object RankKeySelector : (Category) -> Comparable<*> {
    override fun invoke(it: Category): Comparable<*> {
        return it.rank ?: Int.MAX_VALUE
    }
}
