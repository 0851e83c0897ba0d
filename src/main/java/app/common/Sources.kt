/*
 * Small RxJava and SQLite helpers: a buffered Flowable factory, and conversions between Int flags
 * and Boolean.
 */
package app.common

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe

/**
 * A stream fed by [source] when subscribed; items are buffered until requested.
 */
fun <T> createSource(source: FlowableOnSubscribe<T>): Flowable<T> = Flowable.create(source, BackpressureStrategy.BUFFER)

/**
 * SQLite keeps booleans as 0 and 1.
 */
fun fromInt(value: Int): Boolean = value != 0

/**
 * Any non-zero value reads as true, so 2 or -1 also count. toInt writes back only 0 or 1.
 */
fun Int.toBoolean(): Boolean = fromInt(this)

fun Boolean.toInt(): Int = if (this) 1 else 0
