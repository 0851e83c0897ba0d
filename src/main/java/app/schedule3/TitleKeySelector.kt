/*
 * Category sort key: the detail label lowercased in the default locale, or empty when the detail
 * or label is missing.
 */
package app.schedule3

import model.Category
import java.util.Locale

internal object TitleKeySelector : (Category) -> Comparable<*> {
    override fun invoke(it: Category): Comparable<*> {
        return it.detail?.label?.lowercase(Locale.getDefault()).orEmpty()
    }
}
