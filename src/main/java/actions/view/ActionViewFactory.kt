package actions.view

import actions.R
import app.action.Action
import app.action.ActionRegistry
import app.action.IconSize
import app.action.ActionRegistries
import com.pritelor.actions.integration.view.ActionViewRow
import ui.element.ActionElementViewDefinition
import java.util.LinkedList

/**
 * Factory for creating and pooling ActionView instances
 * within a single row
 */
class ActionViewFactory(
    private val registry: ActionRegistry,
    private val pool: ViewPool = ViewPool()
) {
    @set:JvmName("assignStyleable") lateinit var styleable: ActionView.Style
    @set:JvmName("assignActionRowView") lateinit var actionRowView: ActionViewRow

    fun setStyleable(style: ActionView.Style) { styleable = style }
    fun setActionRowView(row: ActionViewRow) { actionRowView = row }

    /**
     * Pool of reusable ActionView instances
     */
    class ViewPool(private val maxSize: Int = 15) {
        /**
         * One queue per icon size, so a reused view was already set up for that size.
         */
        private val views = mutableMapOf<IconSize, LinkedList<ActionView>>()

        /**
         * Obtain a view from the pool or null if empty
         */
        fun acquire(style: IconSize): ActionView? {
            // Returns null when no view of this size has been released; the pool is never filled
            // here, so maxSize is not checked.
            return views[style]?.poll()
        }

    }

    /**
     * Obtain an ActionView from the pool or create a new one
     */
    fun obtainView(style: IconSize, action: Action): ActionView {
        // Pooled and new views are bound the same way, so callers always get a view for this style
        // and action.
        return pool.acquire(style)?.also { bindView(style, action, it) }
            ?: kotlin.run {
                ActionView(actionRowView.context).also {
                    bindView(style, action, it)
                }
            }
    }

    fun bindView(style: IconSize, action: Action, view: ActionView) {
        // styleable must be set before any view is bound, or this lateinit access throws.
        val definition: ActionElementViewDefinition = ActionRegistries.viewDefinition(registry, style, action)
        view.styleable = styleable
        // The size tag lets a view be returned to the matching pool queue.
        view.setTag(styleTagKey, style)
        view.viewDefinition = definition
    }

    companion object {
        private val styleTagKey = R.id.action_view_style
    }
}
