/*
 * Abstract connectable stream whose subclasses implement connect; the other methods wrap it as
 * plain Observable2 streams, each passed through an RxHooks assembly hook. autoConnect and
 * autoConnectCount go through autoConnectWithConsumer. refCount goes through
 * autoConnectWithTimeout, and share and autoConnectWithTimeout build a ReplayStream over
 * toReplayable's result.
 */
package app.rx;

import app.disposables.Disposable;
import app.function.ThrowingConsumer;
import app.reactive.Observable2;
import app.reactive.Scheduler;
import app.rxplugins.RxHooks;
import app.rxutil.Checks;
import app.rxutil.Functions;
import app.schedulers.Schedulers;

import app.operators.ConnectableSource;
import app.operators.FusedSource;
import rx.operators.RefCountObservable;
import app.operators.ReplayStream;

import java.util.concurrent.TimeUnit;

public abstract class ConnectableStream<T> extends Observable2<T> {

    /**
     * A FusedSource is replaced by a new ConnectableSource built around its getSource(), passed
     * through the connectable hook. Any other instance is returned unchanged.
     */
    private ConnectableStream<T> toReplayable() {
        ConnectableStream o;
        if (this instanceof FusedSource) {
            // a fused source is rewrapped around its underlying source
            o = RxHooks.onConnectableAssembly(new ConnectableSource<T>(((FusedSource) this).getSource()));
        } else {
            o = this;
        }

        return o;
    }

    /**
     * A count of zero or less connects at once with the given consumer and returns this stream
     * through the connectable hook. A positive count, for example 2, wraps it in a
     * RefCountObservable holding that count and consumer.
     */
    public Observable2<T> autoConnectWithConsumer(int numberOfSubscribers, ThrowingConsumer<? super Disposable> connection) {
        if (numberOfSubscribers <= 0) {
            this.connect(connection);
            return RxHooks.onConnectableAssembly(this);
        } else {
            return RxHooks.onObservableAssembly(new RefCountObservable<T>(this, numberOfSubscribers, connection));
        }
    }

    public final Observable2<T> autoConnectWithTimeout(int numberOfSubscribers, long timeout, TimeUnit timeUnit, Scheduler scheduler) {
        Checks.checkPositive(numberOfSubscribers, "subscriberCount");
        Checks.checkNotNull(timeUnit, "unit is null");
        Checks.checkNotNull(scheduler, "scheduler is null");

        return RxHooks.onObservableAssembly(new ReplayStream<T>(toReplayable(), numberOfSubscribers, timeout, timeUnit, scheduler));
    }

    public Observable2<T> autoConnect() {
        return autoConnectCount(1);
    }

    public Observable2<T> autoConnectCount(int count) {
        return autoConnectWithConsumer(count, Functions.emptyConsumer());
    }

    public abstract void connect(ThrowingConsumer<? super Disposable> disposables);

    public Observable2<T> share() {
        return RxHooks.onObservableAssembly(new ReplayStream<T>(toReplayable()));
    }

    public final Observable2<T> refCount(int subscriberCount) {
        // A zero-nanosecond timeout on the trampoline scheduler reuses the timeout path, so
        // subscriberCount also goes through its Checks.
        return autoConnectWithTimeout(subscriberCount, 0, TimeUnit.NANOSECONDS, Schedulers.trampoline());
    }
}
