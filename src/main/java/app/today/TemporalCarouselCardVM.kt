/*
 * Holds a carousel card's time text and description, body, optional actions and an optional link
 * opened on tap.
 */
package app.today

import android.net.Uri
import app.action.Action
import app.action.ActionType
import com.pritelor.core.model.ObjectIdentifier

data class TemporalCarouselCardVM(
    override val id: ObjectIdentifier,
    // Display text paired with its content description
    val time: Pair<String, String>,
    val body: String,
    val actions: Map<ActionType, Action>?,
    val uri: Uri?,
) : CarouselCard
