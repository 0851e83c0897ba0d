/*
 * Forwards every argument unchanged, nulls included, to the EmptyView's own bindEmptyView and
 * returns its result.
 */
package app.emptyview

import android.graphics.drawable.Drawable
import android.view.View
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * EmptyViewHelper.bindEmptyView(emptyView, ...) as the web surveys screens call it.
 */
object EmptyViewHelper {

    fun bindEmptyView(emptyView: EmptyView, drawable: Drawable?, title: String?, message: String?, buttonText: String?, listener: View.OnClickListener?) =
        emptyView.bindEmptyView(drawable, title, message, buttonText, listener)
}
