/*
 * Category sort key from detail order; a missing order sorts as Int.MAX_VALUE.
 */
package app.schedule3

import model.Category

internal object OrderKeySelector : (Category) -> Comparable<*> {
    override fun invoke(it: Category): Comparable<*> {
        return it.detail?.order ?: Int.MAX_VALUE
    }
}
