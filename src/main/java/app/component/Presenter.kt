/*
 * Routes the initializer step to the protected onBind, which receives the component as its view.
 */
package app.component

/**
 * A component's lazy initializer that binds itself to the component when it first runs.
 */
abstract class Presenter<T : Component> : ComponentInitializer<T>() {

    override fun initialize(component: T) = onBind(component)

    protected abstract fun onBind(view: T)
}
