/*
 * Source callback that drives an a0_2 emitter and may throw any Exception.
 */
package gx;

public interface c0_2<T> {
    void a(a0_2<T> emitter) throws Exception;
}
