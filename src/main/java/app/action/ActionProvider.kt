/*
 * Bundles everything needed for one action type: handler, view factory, factory, executor and an
 * optional interceptor that defaults to null.
 */
package app.action

    interface ActionProvider<T : Action> {
        fun getType(): ActionType
        fun getHandlerFactory(): ActionHandler<T>?
        fun getModel(): ActionViewFactory<T>
        fun getFactory(): ActionFactory<T>
        fun getExecutor(): ActionExecutor<T>
        fun getInterceptor(): ActionEntry? = null
    }
