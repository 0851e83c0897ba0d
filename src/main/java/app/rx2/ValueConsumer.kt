/*
 * Adapts a lambda taking a nullable value to g_2, calling it from accept.
 */
package app.rx2

import app.function.g_2

private class ValueConsumer(private val handler: (Any?) -> Unit) :
    g_2<Any?> {
    override fun accept(t: Any?) {
        handler(t)
    }
}
