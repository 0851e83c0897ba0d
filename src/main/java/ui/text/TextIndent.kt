/*
 * Describes a paragraph's first-line and remaining-line indents as TextUnit values, compared by
 * value through equals and hashCode.
 */
package ui.text

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * 用于为段落的首行和剩余行指定缩进的配方。
 *
 * 默认情况下缩进为 0。
 */
class TextIndent(
    /**
     * 段落第一行的缩进量。
     */
    val firstLine: TextUnit = 0.sp,

    /**
     * 段落其余行的缩进量。
     */
    val restLine: TextUnit = 0.sp,
) {
    /**
     * [firstLine] 和 [restLine] 都为 0 的 TextIndent 实例。
     */
    companion object {
        /**
         * Shared instance equal to any TextIndent built with both indents left at 0.sp.
         */
        val None: TextIndent = TextIndent()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextIndent) return false
        // TextUnit equality includes the unit type, so 2.sp and 2.em indents are not equal.
        if (firstLine != other.firstLine) return false
        if (restLine != other.restLine) return false
        return true
    }

    override fun hashCode(): Int {
        var result = firstLine.hashCode()
        result = 31 * result + restLine.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextIndent(firstLine=$firstLine, restLine=$restLine)"
    }
}
