/*
 * Action value pairing a link type with an optional url and opening flag, exposing its object
 * identifier as the model.
 */
package linkaction2

import app.action.Action
import app.links.LinkActionType
import com.pritelor.core.model.ObjectIdentifier

data class LinkActionModel(
    private val objectIdentifier: ObjectIdentifier,
    override val type: LinkActionType,
    val url: String? = null,
    val isOpening: Boolean = false,
) : Action {

    override val model: ObjectIdentifier
        get() = objectIdentifier
}
