/*
 * Single-method source that accepts any b0_2 observer of T or a supertype of T.
 */
package gx;

public interface d0_2<T> {
    void a(b0_2<? super T> observer);
}
