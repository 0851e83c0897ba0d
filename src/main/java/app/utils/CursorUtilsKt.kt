package app.utils

import android.database.Cursor

/**
 * Checks isNull first because getInt on a null column returns 0, which would be indistinguishable
 * from a stored zero.
 */
fun Cursor.getIntOrNull(columnIndex: Int) = if (isNull(columnIndex)) null else getInt(columnIndex)

fun Cursor.getStringOrNull(columnIndex: Int) = if (isNull(columnIndex)) null else getString(columnIndex)

/** Get all rows in a [Cursor] as a sequence. */
fun Cursor.asSequence(): Sequence<Cursor> = generateSequence { if (moveToNext()) this else null }
