/*
 * Source callback that drives a c_2 emitter and may throw any Exception.
 */
package gx;

public interface e_2 {
    void a(c_2 emitter) throws Exception;
}
