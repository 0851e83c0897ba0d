/*
 * A pipeline step suspends to produce a Response from a Session that holds the request, the image
 * options and a process function.
 */
package app.pipeline

import app.options.ImageOptions
import app.request.Request
import app.request.Response

interface Stage {

    suspend fun run(session: Session): Response;

    interface Session {

        val settings: ImageOptions;

        val request: Request;

        suspend fun process(request: Request): Response;

    }

}
