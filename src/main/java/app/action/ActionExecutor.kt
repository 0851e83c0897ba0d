/*
 * Executes an action of type T, with results emitted through an RxJava Observable of T.
 */
package app.action

import io.reactivex.Observable

interface ActionExecutor<T : Action> {
    fun execute(action: T): Observable<T>
}
