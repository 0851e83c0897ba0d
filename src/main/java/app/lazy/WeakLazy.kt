package app.lazy

import kotlin.properties.ReadOnlyProperty

/**
 * Similar to [lazy], but delegated property will hold only weak reference
 * to the value.
 */
fun <T : Any?> weakLazy(factory: () -> T): ReadOnlyProperty<Any, T> = WeakLazyValue(factory)
