package app.extensions

import android.database.Cursor

/**
 * Returns a sequence that iterates over the rows of this cursor following its current position.
 *
 * It does not call `moveToFirst()` or `moveToPosition(-1)`; each step calls `moveToNext()` and
 * yields the cursor itself for the caller to process (e.g., by calling `getString()`).
 *
 * @return A [Sequence] of [Cursor], ending when no further row is available.
 */
fun Cursor.cursorSequence(): Sequence<Cursor> {
    // Returning null ends generateSequence, so the sequence stops at the first failed moveToNext
    // and never restarts.
    class CursorNextProvider : () -> Cursor? {
        override operator fun invoke(): Cursor? {
            return if (moveToNext()) this@cursorSequence else null
        }
    }
    return generateSequence(CursorNextProvider())
}

/**
 * Null-safe and idempotent: a null or already closed cursor is left alone.
 */
fun Cursor?.closeIfOpen() {
    if (this != null && !isClosed) {
        close()
    }
}
