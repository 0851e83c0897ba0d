/*
 * Category sort key: the name lowercased in the default locale, or empty when the name is null.
 */
package app.schedule3

import model.Category
import java.util.Locale

internal object NameKeySelector : (Category) -> Comparable<*> {
    override fun invoke(it: Category): Comparable<*> {
        return it.name.orEmpty().lowercase(Locale.getDefault())
    }
}
