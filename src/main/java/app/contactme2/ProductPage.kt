/*
 * A Screen that also receives an onShown callback.
 */
package app.contactme2

import feature.Screen

interface ProductPage : Screen {
    fun onShown()
}
