package schedule

import com.pritelor.core.model.ObjectIdentifier

/**
 * Extra data that is associated with a schedule item.
 */
data class ExtraData(
    val id: ObjectIdentifier,
    val key: String,
    val value: Any?,
)
