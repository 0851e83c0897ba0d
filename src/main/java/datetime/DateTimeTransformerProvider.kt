package datetime

/**
 * Builds the DateTimeTransformer of the event's time zone settings (app/provider/ServiceProvider's
 * planner).
 */
interface DateTimeTransformerProvider {
    fun createTransformer(): DateTimeTransformer
}
