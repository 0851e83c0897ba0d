/*
 * Routes the initializer step to bindComponent. ComponentFeature is another name for this same
 * class.
 */
package app.component

/**
 * A component's lazy initializer that binds a feature's parts to the component when it first runs.
 */
abstract class ComponentModule<T : Component> : ComponentInitializer<T>() {

    override fun initialize(component: T) = bindComponent(component)

    abstract fun bindComponent(component: T)
}

typealias ComponentFeature<T> = ComponentModule<T>
