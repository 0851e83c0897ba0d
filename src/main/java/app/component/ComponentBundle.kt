/*
 * Pairs a component with its class key and optional lazy initializer.
 */
package app.component

import kotlin.reflect.KClass

data class ComponentBundle<T: Component>(
    val kClass: KClass<T>,
    val component: T,
    val lazyInitializer: ComponentInitializer<T>? = null,
)
