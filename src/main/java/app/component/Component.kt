package app.component

interface Component {
    /**
     * Called once by ProductCore.startup, after every component and screen is registered.
     */
    fun initialize() {
    }

    /**
     * Default does nothing, so implementers without resources need not override it.
     */
    fun dispose() {
        // no op
    }
}
