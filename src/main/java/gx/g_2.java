/*
 * Observer callbacks for each item, for completion, and for an error.
 */
package gx;

public interface g_2<T> {
    void onNext(T item);

    void onComplete();

    void onError(Throwable error);
}
