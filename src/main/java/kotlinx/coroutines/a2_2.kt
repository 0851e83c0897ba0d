/*
 * Adapts the lambda z to i2_2 by forwarding each invoke cause.
 */
package kotlinx.coroutines

private class a2_2(
    private val z: (Throwable?) -> Unit
) : i2_2() {
    override fun invoke(cause: Throwable) = z(cause)

}
