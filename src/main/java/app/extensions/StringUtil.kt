/*
 * Static helpers marked @JvmStatic, so Java calls them on StringUtil directly.
 */
package app.extensions

/**
 * Text helpers for Java callers.
 */
object StringUtil {
    /** How many times [part] occurs in [text], without overlaps. */
    @JvmStatic
    fun countOccurrences(text: String, part: String): Int {
        // With an empty part, indexOf would match at every index without moving on, so 0 is
        // returned first.
        if (part.isEmpty()) {
            return 0
        }
        var count = 0
        // Each search starts after the last match: "aaaa" with "aa" matches at 0 and 2, giving 2.
        var index = text.indexOf(part)
        while (index >= 0) {
            count++
            index = text.indexOf(part, index + part.length)
        }
        return count
    }

    /** "true"/"1" (any case) give true, "false"/"0" false, anything else (null, empty) [default]. */
    @JvmStatic
    fun parseBooleanOrDefault(text: String?, default: Boolean): Boolean = when (text?.lowercase()) {
        "true", "1" -> true
        "false", "0" -> false
        else -> default
    }
}
