package app.schedule

import veltaria.DefaultVeltaRia

internal object ModuleFactory : () -> DefaultVeltaRia {

    override fun invoke(): DefaultVeltaRia {
        // A new style on each invocation; the lazy delegate calls it only once.
        return DefaultVeltaRia()
    }
}
