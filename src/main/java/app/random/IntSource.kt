package app.random

import app.platform.Platform
import java.io.Serializable

abstract class IntSource {

    abstract fun nextInt(): Int

    companion object : IntSource(), Serializable {
        /**
         * Resolved once when the companion is first used; every companion nextInt call goes to it.
         */
        private val DEFAULT = Platform.current.defaultIntSource()

        override fun nextInt() = DEFAULT.nextInt()
    }
}
