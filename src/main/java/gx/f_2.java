/*
 * Single-method contract that accepts a d_2 observer with no value type.
 */
package gx;

public interface f_2 {
    void c(d_2 observer);
}
