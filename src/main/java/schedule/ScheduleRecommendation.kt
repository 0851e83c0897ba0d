/*
 * Links an object identifier to a recommendation phrase, keeping the type and ID list private.
 */
package schedule

import com.pritelor.core.model.ObjectIdentifier

data class ScheduleRecommendation(
    val objectIdentifier: ObjectIdentifier,
    private val recommendationType: String?,
    val recommendationPhrase: String?,
    private val recommendationIds: List<String>,
)
