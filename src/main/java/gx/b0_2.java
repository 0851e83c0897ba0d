/*
 * Observer callbacks for a kx.b_2 on subscribe, a success value, or an error.
 */
package gx;

public interface b0_2<T> {
    void onSubscribe(kx.b_2 disposable);

    void onSuccess(T value);

    void onError(Throwable error);
}
