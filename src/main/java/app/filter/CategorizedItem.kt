package app.filter

import com.pritelor.core.model.ObjectIdentifier
import timing.CountItem

/**
 * Data model interface that provides sub-item relationships for categorization
*/
interface CategorizedItem : CountItem {
    /**
     * Sub-items are matched against the category type by FilterCategory.
     */
    fun getSubItems(): List<ObjectIdentifier>
}
