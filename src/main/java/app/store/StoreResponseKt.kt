/*
 * Rethrows a store failure: a message becomes a RuntimeException, an exception is thrown as
 * stored.
 */
package app.store

internal fun throwFailure(failure: StoreResponse.Failure): Nothing = when (failure) {
    is StoreResponse.Failure.Message -> throw RuntimeException(failure.message)
    is StoreResponse.Failure.Exception -> throw failure.error
}
