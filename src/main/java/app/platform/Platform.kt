/*
 * current is one shared Platform. defaultIntSource returns a new ThreadLocalRandomSource on each
 * call unless a subclass overrides it.
 */
package app.platform

import app.random.IntSource
import app.random.ThreadLocalRandomSource

/**
 * The platform the code runs on, and its defaults.
 */
open class Platform {
    open fun defaultIntSource(): IntSource = ThreadLocalRandomSource()

    companion object {
        val current: Platform = Platform()
    }
}
