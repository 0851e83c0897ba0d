/*
 * Applies a mapper to each item from the source. subscribeActual wraps the downstream observer in
 * a MapSubscriber and subscribes that to the source. In normal mode onNext maps each item and
 * forwards it. In fused mode onNext only signals, and downstream pulls mapped values through poll.
 */
package rx.operators;

import app.checks.NullChecks;
import app.function.ThrowingFunction;
import app.observers.FusedObserverBase;
import app.reactive.StreamObserver;
import app.reactive.StreamSource;

/**
 * Maps each item emitted by the source through a function.
 *
 * @param <T> the type of items emitted by the source
 * @param <U> the type of items emitted by the resulting observable
 */
public final class MapObservable<T, U> extends SourceOperator<T, U> {

    final ThrowingFunction<? super T, ? extends U> mapper;

    public MapObservable(StreamSource<T> source, ThrowingFunction<? super T, ? extends U> mapper) {
            super(source);
            this.mapper = mapper;
        }

        @Override
        public void subscribeActual(StreamObserver<? super U> dest) {
            source.subscribe(new MapSubscriber<T, U>(dest, mapper));
        }

        static final class MapSubscriber<T, U> extends FusedObserverBase<T, U> {

            final ThrowingFunction<? super T, ? extends U> mapper;

            MapSubscriber(StreamObserver<? super U> actual,
                    ThrowingFunction<? super T, ? extends U> mapper) {
                super(actual);
                this.mapper = mapper;
            }

            @Override
            public void onNext(T t) {
                // Items that arrive after the subscriber has finished are ignored.
                if (done) {
                    return;
                }

                // in fused mode the items are pulled through poll()
                if (sourceMode != 0) {
                    downstream.onNext(null);
                    return;
                }

                U v;

                try {
                    // A null result counts as an error, just like a thrown exception. Either one
                    // goes to fail, and the item never reaches downstream.
                    v = NullChecks.requireNonNull(mapper.apply(t), "The mapper function returned a null value.");
                } catch (Throwable ex) {
                    fail(ex);
                    return;
                }

                downstream.onNext(v);
            }

            @Override
            public U poll() throws Exception {
                // A null from the queue means it is empty and is passed on as null. Exceptions
                // from the mapper propagate to the caller of poll.
                T t = queue.poll();
                return t != null ? NullChecks.requireNonNull(mapper.apply(t), "The mapper function returned a null value.") : null;
            }

            @Override
            public int requestFusion(int mode) {
                return fuseUpstream(mode);
            }
        }
}
