package app.view

/** The listener that ViewListeners.kt keeps per view: AndroidX's pooling-container release listener. */
typealias ViewListener = androidx.customview.poolingcontainer.PoolingContainerListener
