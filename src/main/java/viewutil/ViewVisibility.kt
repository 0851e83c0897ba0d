/*
 * Extension functions set a view's visibility to gone, invisible or visible.
 */
package viewutil

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}
