/*
 * Pairs an object identifier with an optional status that defaults to null.
 */
package app.interests2

import com.pritelor.core.model.ObjectIdentifier

data class Interest(
        val objectIdentifier: ObjectIdentifier,
        val status: InterestStatus? = null
)
