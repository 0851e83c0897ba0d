/*
 * Adapts a Kotlin lambda to a_2 by invoking it from run.
 */
package app.rx2

import app.function.a_2

private class ActionRunnable(private val action: () -> Unit) :
    a_2 {
    override fun run() {
        action()
    }
}
