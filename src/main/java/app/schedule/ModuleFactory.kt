/*
 * Lazy initializer that creates a new DefaultScheduleStyle on each call.
 */
package app.schedule

import veltaria.DefaultScheduleStyle

internal object ModuleFactory : () -> DefaultScheduleStyle {

    override fun invoke(): DefaultScheduleStyle {
        return DefaultScheduleStyle()
    }
}
