/*
 * Builds actions of type T, one at a time from an undoOf identifier (createSync may block and be
 * interrupted), or as Rx streams.
 */
package app.action

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable

interface ActionFactory<T : Action> {
    @Throws(InterruptedException::class)
    fun createSync(undoOf: ObjectIdentifier): T

    fun create(undoOf: ObjectIdentifier): T

    fun createObservable(): Observable<T>

    fun createAll(models: List<ObjectIdentifier>): Observable<List<T>>

}
