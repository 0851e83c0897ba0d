package app.today

import app.action.Action
import app.action.ActionType
import com.pritelor.core.model.ObjectIdentifier

/**
 * Carousel card for a session; its event page is built from id when tapped.
 */
data class SessionCarouselCardVM(
    override val id: ObjectIdentifier,
    // Display text paired with its content description
    val time: Pair<String, String>,
    val body: String,
    val actions: Map<ActionType, Action>?,
) : CarouselCard
