/*
 * Turns ShareData into some rendered output, possibly null.
 */
package app.render

import app.share.ShareData

interface Renderer {
    public fun render(data: ShareData): Any?
}
