/*
 * Turns coroutine Flows into RxJava 2 Observables with asObservable, using EmptyCoroutineContext
 * unless a context is given. The Optional variants wrap each value, so a null emission arrives as
 * Optional.empty(), because RxJava 2 does not allow null items.
 */
@file:JvmName("FlowExtensionKt")

package app.extensions

import io.reactivex.Observable
import java.util.Optional
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asObservable

fun <T : Any> Flow<T>.observable(): Observable<T> {
    return observableOn(context = EmptyCoroutineContext)
}

fun <T : Any> Flow<T>.observableOn(context: CoroutineContext = EmptyCoroutineContext): Observable<T> {
    return asObservable(context)
}

fun <T> Flow<T>.observableOfOptional(): Observable<Optional<T?>> {
    return observableOfOptionalOn(context = EmptyCoroutineContext)
}

fun <T> Flow<T>.observableOfOptionalOn(context: CoroutineContext = EmptyCoroutineContext): Observable<Optional<T?>> {
    // Example: emitting null yields Optional.empty(), and "a" yields Optional.of("a").
    return map<T, Optional<T?>> { value -> Optional.ofNullable(value) as Optional<T?> }.asObservable(context)
}
