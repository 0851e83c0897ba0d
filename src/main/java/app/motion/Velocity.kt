package app.motion

/**
 * Used to represent 2D velocity in pixels per second.
 */
@JvmInline
value class Velocity (val packedValue: Long) {
    // dx sits in the high 32 bits, dy in the low 32 bits
    val dx: Float get() = Float.fromBits((packedValue shr 32).toInt())
    /**
     * Masking to the low 32 bits before toInt keeps dy's raw float bits intact regardless of dx's
     * sign bit.
     */
    val dy: Float get() = Float.fromBits((packedValue and 0xffffffffL).toInt())

    /**
     * Both defaults read the current halves, so copy(dx = 1f) keeps dy unchanged.
     */
    fun copy(dx: Float = this.dx, dy: Float = this.dy): Velocity = pack(dx, dy)

    operator fun minus(other: Velocity): Velocity = pack(dx - other.dx, dy - other.dy)

    operator fun plus(other: Velocity): Velocity = pack(dx + other.dx, dy + other.dy)

    override fun toString(): String = "($dx, $dy) px/sec"

    companion object {
        val zero: Velocity = pack(0f, 0f)

        private fun pack(dx: Float, dy: Float): Velocity =
            Velocity((dx.toRawBits().toLong() shl 32) or (dy.toRawBits().toLong() and 0xffffffffL))
    }
}
