/*
 * Tracks render actions as a state machine: Idle has none, RenderReady holds a current action not
 * yet started, and Rendering holds a current action in progress plus pending ones. Adding to Idle
 * yields RenderReady. advance drops a finished action and picks the next one, while rerender and
 * addAction keep the current action and return Rendering.
 */
package app.state

import app.action.Action

sealed class RenderState {

    /**
     * Tags belong to one instance. Each transition builds a new state with an empty map, while
     * Idle, being a single object, keeps its tags across every use.
     */
    private val tags = mutableMapOf<Any, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any?> getTag(tag: Any): T? = tags[tag] as T?

    fun removeTag(tag: Any): RenderState = this.apply {
        tags.remove(tag)
    }

    fun putTag(tag: Any, value: Any): RenderState = this.apply {
        tags[tag] = value
    }

    abstract fun advance(action: Action): RenderState

    abstract fun rerender(): RenderState

    abstract fun addAction(action: Action): RenderState

    object Idle : RenderState() {
        override fun advance(action: Action) = this

        override fun rerender() = this

        override fun addAction(action: Action): RenderState = RenderReady(action)
    }

    data class RenderReady(
        override val current: Action,
        override val actions: Set<Action> = setOf(current)
    ) : ActiveState()

    data class Rendering(
        override val current: Action,
        override val actions: Set<Action>
    ) : ActiveState()

    abstract class ActiveState : RenderState() {

        abstract val actions: Set<Action>

        abstract val current: Action

        // Drops the given action; when it was the current one, the next pending action becomes ready
        override fun advance(action: Action): RenderState {
            // Example: current A, actions {A, B}. advance(A) gives RenderReady(B, {B}), and
            // advance(B) gives Rendering(A, {A}). The next action is the first one left in the
            // set's insertion order.
            val remainingActions: Set<Action> = this.actions - action
            val nextAction: Action? = remainingActions.firstOrNull()

            return when {
                action == current && nextAction == null -> {
                    Idle
                }
                action == current && nextAction != null -> {
                    RenderReady(nextAction, remainingActions)
                }
                else -> {
                    Rendering(current, remainingActions)
                }
            }
        }

        override fun rerender(): RenderState = Rendering(current, actions)

        override fun addAction(action: Action) = Rendering(current, this.actions.plus(action))
    }
}
