/*
 * Implementations supply only createTransformer. get and getTransformer both call it, so each call
 * to either returns whatever createTransformer returns at that time.
 */
package datetime

/**
 * Builds the DateTimeTransformer of the event's time zone settings (app/provider/ServiceProvider's
 * planner).
 */
interface DateTimeTransformerProvider {
    fun createTransformer(): DateTimeTransformer

    /** createTransformer() under the names the Java list adapters and rows call. */
    fun get(): DateTimeTransformer = createTransformer()

    fun getTransformer(): DateTimeTransformer = createTransformer()
}
