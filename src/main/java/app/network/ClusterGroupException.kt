package app.network

import java.io.IOException

/**
 * Thrown when cluster group that is required for the API call haven't been found
 */
class ClusterGroupException internal constructor(message: String? = null, cause: Throwable? = null) :
    IOException(message, cause)
