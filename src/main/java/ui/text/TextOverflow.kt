/*
 * Wraps an Int as an inline overflow mode whose internal constructor limits who can create values.
 */
package ui.text

/**
 * 如何处理溢出文本框的文本。
 */
@kotlin.jvm.JvmInline
value class TextOverflow internal constructor(val value: Int) {
    companion object {
        /**
         * 裁剪溢出的文本。
         */
        val Clip = TextOverflow(1)

        /**
         * 使用省略号（…）表示文本溢出。
         */
        val Ellipsis = TextOverflow(2)

        /**
         * 不处理溢出，文本保持可见。
         */
        val Visible = TextOverflow(3)
    }

    /**
     * Only 1, 2 and 3 have names, and any other wrapped value prints as Invalid.
     */
    override fun toString(): String {
        return when (this) {
            Clip -> "Clip"
            Ellipsis -> "Ellipsis"
            Visible -> "Visible"
            else -> "Invalid"
        }
    }
}
