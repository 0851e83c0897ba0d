/*
 * Contract for the layout logic of an ActionViewRow: binding to a row, measuring and laying it
 * out, and filling it with actions through an ActionViewFactory.
 */
package actions.view

import android.util.Size
import app.action.Action
import app.action.ActionType
import com.pritelor.actions.integration.view.ActionViewRow

/** Measures and lays out the actions of an ActionViewRow. */
public interface ActionRowHost {
    fun setActionListener(listener: (Action) -> Unit)
    /**
     * Defaults to an empty list, so implementations that don't override it report no actions.
     */
    val actions: List<Action>
        get() = emptyList()
    fun bind(row: ActionViewRow)
    fun measure(row: ActionViewRow, widthSpec: Int, heightSpec: Int): Size
    fun layout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
    fun bindActions(
        factory: ActionViewFactory,
        visibleActions: Map<ActionType, Action>
    )

    enum class Orientation {
        Vertical,
        Horizontal
    }
}
