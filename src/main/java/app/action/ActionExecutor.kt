package app.action

import io.reactivex.Observable as r_2

/**
 * Runs an action and emits it through the reactive type.
 */
interface ActionExecutor<T : Action> {
    fun execute(action: T): r_2<T>
}
