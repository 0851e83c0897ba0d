/*
 * Routes the initializer step to onAttach, so subclasses implement only onAttach and receive the
 * component.
 */
package app.component

/**
 * A component's lazy initializer that attaches to the component when it first runs.
 */
abstract class ComponentHolder<T : Component> : ComponentInitializer<T>() {

    override fun initialize(component: T) = onAttach(component)

    abstract fun onAttach(component: T)
}
