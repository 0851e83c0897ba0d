/*
 * Backs a read-only property whose factory-built value is held only weakly and rebuilt after
 * collection.
 */
package app.lazy

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class WeakLazyValue<T : Any?>(
    private val factory: () -> T
) : ReadOnlyProperty<Any, T> {
  private val SELF = this

  @Volatile private var cachedRef = WeakReference<T?>(null)

  override fun getValue(thisRef: Any, property: KProperty<*>): T = synchronized(SELF) {
    // The lock prevents duplicate builds across threads; a null factory result is never cached, so
    // the factory reruns on each read.
    cachedRef.get() ?: factory().also { cachedRef = WeakReference(it) }
  }
}
