/*
 * Checks that Velocity keeps dx and dy apart through copy and subtraction: (-3.5, 2) minus (0.5,
 * -1) gives (-4, 3).
 */
package app.motion

import org.junit.Assert.assertEquals
import org.junit.Test

class VelocityTest {
    @Test
    fun halvesStayApartThroughCopyAndArithmetic() {
        val v = Velocity.zero.copy(dx = -3.5f, dy = 2f)
        assertEquals(listOf(-3.5f, 2f), listOf(v.dx, v.dy))
        assertEquals(listOf(1f, 2f), listOf(v.copy(dx = 1f).dx, v.copy(dx = 1f).dy))
        val d = v - Velocity.zero.copy(dx = 0.5f, dy = -1f)
        assertEquals(listOf(-4f, 3f), listOf(d.dx, d.dy))
    }
}
