/*
 * Property delegate operators that send a delegated property's reads to AtomicBoolean.get and its
 * writes to AtomicBoolean.set or AtomicReference.set.
 */
package collections

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KProperty

operator fun AtomicBoolean.getValue(thisRef: Any?, prop: KProperty<*>): Boolean = get()
operator fun AtomicBoolean.setValue(thisRef: Any?, prop: KProperty<*>, value: Boolean) = set(value)

operator fun <T> AtomicReference<T>.setValue(thisRef: Any?, prop: KProperty<*>, value: T) = set(value)
