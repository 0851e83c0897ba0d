package rx.operators;

import java.util.concurrent.atomic.AtomicInteger;

import app.disposables.DisposableHandle;
import app.reactive.Observable2;
import app.reactive.StreamObserver;
import app.rx.ConnectableStream;
import app.function.ThrowingConsumer;

/**
 * Connects the source once the given number of observers have subscribed to it.
 *
 * @param <T> the type of items emitted by the source
 */
public final class RefCountObservable<T> extends Observable2<T> {
    /**
     * Connects the source once the given number of observers have subscribed.
     */
    final ConnectableStream<? extends T> source;
    final int subscriberCount;
    final ThrowingConsumer<? super DisposableHandle> connectionConsumer;
    final AtomicInteger connectCount;

    public RefCountObservable(ConnectableStream<? extends T> source, int subscriberCount, ThrowingConsumer<? super DisposableHandle> connectionConsumer) {
       this.source = source;
       this.subscriberCount = subscriberCount;
       this.connectionConsumer = connectionConsumer;
       this.connectCount = new AtomicInteger();
    }

    @Override
    public void subscribeActual(StreamObserver<? super T> dest) {
       // Subscribed before any connect so dest misses nothing emitted on connection.
       source.subscribe(dest);
       // Connects exactly once: with subscriberCount 2, the second subscriber triggers it, later
       // ones never do. The count never drops, and a count of 0 or less never connects.
       if (connectCount.incrementAndGet() == subscriberCount) {
           source.connect(connectionConsumer);
       }
    }
}
