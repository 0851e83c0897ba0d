package rx.operators;

import app.checks.NullChecks;
import app.errors.FatalErrors;
import app.plugins.ErrorHooks;
import app.reactive.StreamObserver;
import app.reactive.StreamOperator;
import app.reactive.StreamSource;

/**
 * Subscribes the source with the observer that an operator builds around each subscriber.
 *
 * @param <R> the type of items emitted by the resulting observable
 * @param <T> the type of items emitted by the source
 */
public final class LiftObservable<R, T> extends SourceOperator<T, R> {
    final StreamOperator<? extends R, ? super T> lifter;

    public LiftObservable(StreamSource<T> source, StreamOperator<? extends R, ? super T> lifter) {
        super(source);
        this.lifter = lifter;
    }

    @Override
    public void subscribeActual(StreamObserver<? super R> dest) {
        final StreamObserver<? super T> st;

        try {
            // A null observer from the operator becomes an NPE naming the operator.
            st = NullChecks.requireNonNull(lifter.apply(dest),
                    "Operator " + lifter + " returned a null Observer");
        } catch (NullPointerException e) { // NOPMD
            throw e;
        } catch (Throwable e) {
            // Fatal errors escape; others go to ErrorHooks, then wrap in an NPE, since subscribe
            // may only throw that.
            FatalErrors.throwIfFatal(e);
            ErrorHooks.onError(e);
            NullPointerException npe = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe.initCause(e);
            throw npe;
        }

        // The source is subscribed only once the wrapping observer was built.
        source.subscribe(st);
    }
}
