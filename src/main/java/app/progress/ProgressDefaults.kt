/*
 * Shared progress value whose total of -1 marks the size as unknown.
 */
@file:JvmName("ProgressDefaults")

package app.progress

@JvmField
val UNKNOWN = Progress(current = 0L, total = -1L)
