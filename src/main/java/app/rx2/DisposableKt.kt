/*
 * Lets the `+=` operator hand a b_2 to the receiver's c method.
 */
package app.rx2

import kx.a_2
import kx.b_2

operator fun a_2.plusAssign(disposable: b_2) {
    c(disposable)
}
