/*
 * Observer with subscribe, completion and error callbacks, and no value callback.
 */
package gx;

public interface d_2 {
    void onSubscribe(kx.b_2 disposable);

    void onComplete();

    void onError(Throwable throwable);
}
