package model

import com.pritelor.core.model.ObjectIdentifier

/**
 * A featured session: its identifier and the value of the featured phrase extension, if any.
 */
data class Session(
    val id: ObjectIdentifier,
    val value: String?
)
