/*
 * Callback contract for a success value or an error, with cancellation registration.
 */
package gx;

import app.function.ThrowingCancellable;

/**
 * Disposal can be checked with isDisposed, and a(Throwable) reports back a boolean.
 */
public interface a0_2<T> {
    void onSuccess(T value);

    void onError(Throwable error);

    void b(ThrowingCancellable cancellable);

    boolean isDisposed();

    boolean a(Throwable throwable);
}
