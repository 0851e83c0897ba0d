package app.cards2

import android.view.View

/**
 * Binds a card to its view first, then fills it from a keyed data map that may be null.
 */
interface CardBinder {
    fun bindView(view: View)
    fun bindData(data: Map<String, Any?>?)

    /** Binds the card to its views (the name the detail sections call). */
    fun attach(view: View) = bindView(view)
}
