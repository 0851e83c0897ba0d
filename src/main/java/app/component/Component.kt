package app.component

interface Component {
    /**
     * Default does nothing, so implementers without resources need not override it.
     */
    fun dispose() {
        // no op
    }
}
