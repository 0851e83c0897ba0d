package app.progress

data class Progress(
    val current: Long,
    private val total: Long
) {

    val unknown: Boolean
        get() = total == -1L

    /** unknown under the name the Java screens call. */
    fun isUnknown(): Boolean = unknown

    /**
     * Integer division truncates: 999 of 1000 gives 99, not 100; a total of 0 counts as
     * complete and gives 100.
     */
    val percent: Int
        get() = if (unknown) 0 else if (total == 0L) 100 else (current * 100 / total).toInt()

    override fun toString(): String =
        "Progress(current=$current, total=$total, percent=$percent)"
}
