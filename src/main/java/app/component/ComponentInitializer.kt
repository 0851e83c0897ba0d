/*
 * Adapts a setup step to Runnable. run passes the stored lateinit component to initialize, so
 * component must be assigned first or run throws.
 */
package app.component

/**
 * The setup step of a component: ProductCore hands it the component and runs it once, on the
 * computation executor (for a Screen, on its first lookup).
 */
abstract class ComponentInitializer<T : Component> : Runnable {

    lateinit var component: T

    override fun run() = initialize(component)

    abstract fun initialize(component: T)
}
