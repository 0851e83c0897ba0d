/*
 * An observable that emits one fixed value to each subscriber. It also exposes that value through
 * call, so it can be read without subscribing.
 */
package rx.operators;

import app.fusion.ConstantSupplier;
import app.reactive.Observable2;
import app.reactive.StreamObserver;

/**
 * An observable for a single, fixed value.
 */
public final class JustObservable<T> extends Observable2<T> implements ConstantSupplier<T> {

    private final T value;

    public JustObservable(final T value) {
        this.value = value;
    }

    @Override
    protected void subscribeActual(final StreamObserver<? super T> child) {
        // The emitter is handed to the observer before run is called, so the observer already
        // holds it when emission starts.
        final SingleValueOperators.ValueEmitter<T> producer = new SingleValueOperators.ValueEmitter<T>(child, value);
        child.onSubscribe(producer);
        producer.run();
    }

    @Override
    public T call() {
        return value;
    }
}
