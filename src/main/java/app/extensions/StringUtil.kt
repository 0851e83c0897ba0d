package app.extensions

/**
 * Text helpers for Java callers.
 */
object StringUtil {
    /** How many times [part] occurs in [text], without overlaps. */
    @JvmStatic
    fun countOccurrences(text: String, part: String): Int {
        if (part.isEmpty()) {
            return 0
        }
        var count = 0
        var index = text.indexOf(part)
        while (index >= 0) {
            count++
            index = text.indexOf(part, index + part.length)
        }
        return count
    }
}
