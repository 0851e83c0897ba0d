/*
 * Sealed filter description whose Config variant holds an optional label and sets of object and
 * detail-display types.
 */
package app.matches

import app.recommendations.ObjectTypeDTO as ObjectTypeDto

sealed class FilterSpec {
    class Config(
        val label: String?,
        val objectTypes: Set<ObjectTypeDto>,
        val detailDisplayTypes: Set<String>,
    ): FilterSpec()
}
