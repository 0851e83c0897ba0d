/*
 * Emitter contract for completion, with a boolean-returning error offer and cancellation
 * registration.
 */
package gx;

import app.function.ThrowingCancellable;

public interface c_2 {
    boolean a(Throwable error);

    void onComplete();

    void b(ThrowingCancellable cancellable);
}
