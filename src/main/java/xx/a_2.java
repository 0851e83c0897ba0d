/*
 * Wraps source so that each subscriber in the array passed to j receives only the items the
 * predicate accepts. j builds one filtering wrapper per slot and hands the new array to the
 * source, picking the conditional variant when the subscriber is a qx.a_2, so that its e result
 * can pass straight back. The shared base class requests one more item from upstream whenever an
 * item is dropped, so downstream demand is still met. A predicate that throws cancels that slot's
 * upstream and ends it with an error.
 */
package xx;

import cy.g_2;

import app.function.j_2;

public final class a_2<T> extends gy.a_2<T> {

    final gy.a_2<T> source;

    final j_2<? super T> predicate;

    public a_2(gy.a_2<T> source, j_2<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public void j(x00.b_2<? super T>[] s) {
        // If k rejects the array, nothing is subscribed to the source.
        if (!k(s)) {
            return;
        }

        int n = s.length;
        @SuppressWarnings("unchecked")
        x00.b_2<? super T>[] parents = new x00.b_2[n];

        for (int i = 0; i < n; i++) {
            x00.b_2<? super T> s0 = s[i];
            if (s0 instanceof qx.a_2) {
                parents[i] = new ConditionalFilterSubscriber<T>((qx.a_2<? super T>) s0, predicate);
            } else {
                parents[i] = new FilterSubscriber<T>(s0, predicate);
            }
        }

        // The wrappers take the place of the caller's subscribers, index for index.
        source.j(parents);
    }

    @Override
    public int e() {
        // Returns source.e() unchanged; j keeps one wrapper per slot, so the count of subscribers
        // does not change.
        return source.e();
    }

    static abstract class BaseFilterSubscriber<T> implements qx.a_2<T>, x00.c_2 {

        final j_2<? super T> predicate;

        x00.c_2 upstream;

        /**
         * Set once a terminal signal has gone downstream; after that, items are dropped and any
         * further error goes to hy.a_2.u instead of downstream.
         */
        boolean done;

        BaseFilterSubscriber(j_2<? super T> predicate) {
            this.predicate = predicate;
        }

        @Override
        public final void onNext(T t) {
            // When e reports that the item was not delivered, one replacement is requested so the
            // demand asked for downstream is still met; for example, after request(3) with one
            // item rejected, upstream is asked for a fourth.
            if (!e(t)) {
                if (!done) {
                    upstream.request(1);
                }
            }
        }

        @Override
        public final void cancel() {
            upstream.cancel();
        }

        /**
         * Demand and cancellation are forwarded unchanged; the wrapper keeps no count of its own.
         */
        @Override
        public final void request(long n) {
            upstream.request(n);
        }
    }

    static final class FilterSubscriber<T> extends BaseFilterSubscriber<T> {

        final x00.b_2<? super T> downstream;

        FilterSubscriber(x00.b_2<? super T> actual, j_2<? super T> predicate) {
            super(predicate);
            this.downstream = actual;
        }

        @Override
        public boolean e(T t) {
            if (!done) {
                boolean b;
                try {
                    // If the predicate throws, the error goes to lx.b_2.b, upstream is cancelled
                    // and the error is sent downstream; because onError sets done, the false
                    // returned here leads onNext to request no replacement.
                    b = predicate.a(t);
                } catch (Throwable e) {
                    lx.b_2.b(e);
                    cancel();
                    onError(e);
                    return false;
                }
                if (b) {
                    downstream.onNext(t);
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public void onSubscribe(x00.c_2 s) {
            // upstream is stored, and this wrapper handed downstream, only when g_2.validate
            // accepts s against the current upstream value.
            if (g_2.validate(upstream, s)) {
                upstream = s;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                hy.a_2.u(t);
            } else {
                done = true;
                downstream.onError(t);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                downstream.onComplete();
            }
        }
    }

    static final class ConditionalFilterSubscriber<T> extends BaseFilterSubscriber<T> {

        final qx.a_2<? super T> downstream;

        ConditionalFilterSubscriber(qx.a_2<? super T> actual, j_2<? super T> predicate) {
            super(predicate);
            this.downstream = actual;
        }

        @Override
        public boolean e(T t) {
            if (!done) {
                boolean b;
                try {
                    b = predicate.a(t);
                } catch (Throwable e) {
                    lx.b_2.b(e);
                    cancel();
                    onError(e);
                    return false;
                }
                if (b) {
                    // The downstream's own e result is returned, so an item it declines also
                    // triggers the base class's replacement request.
                    return downstream.e(t);
                }
                return false;
            }
            return false;
        }

        @Override
        public void onSubscribe(x00.c_2 s) {
            if (g_2.validate(upstream, s)) {
                upstream = s;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                hy.a_2.u(t);
            } else {
                done = true;
                downstream.onError(t);
            }
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                downstream.onComplete();
            }
        }
    }
}
