package rx.operators;

import app.reactive.Observable2;
import app.reactive.StreamSource;

/**
 * Base for observables that read their items from an upstream source.
 *
 * @param <T> the type of items emitted by the source
 * @param <T2> the type of items emitted by this observable
 */
abstract class SourceOperator<T, T2> extends Observable2<T2> {
    /**
     * Shared by every subscription; each subscribeActual subscribes it again.
     */
    protected final StreamSource<T> source;

    SourceOperator(StreamSource<T> source) {
      this.source = source;
    }

}
