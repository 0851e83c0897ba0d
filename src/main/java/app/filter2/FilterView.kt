/*
 * One filter row: bind fills it once from data and style, setSelection pushes values in, and the
 * output streams report user changes.
 */
package app.filter2

import android.view.View
import app.ui.theme.FilterStyle
import schedule2.FilterConfig
import semantics.FilterSemantics
import io.reactivex.Observable

interface FilterView
{
    val view: View

    val selectionOutput: Observable<Any>
    val stateOutput: Observable<Any>?
        get() = null


    fun setSelection(value: Any)

    fun bind(title: String,
             semantics: FilterSemantics,
             style: FilterStyle,
             source: Any,
             state: Any?,
             config: FilterConfig)
}
