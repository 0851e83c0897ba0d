package app.detail

import android.database.Cursor
import app.adapter.CardHost
import app.adapter.DetailsItem
import app.content.DataObject

/**
 * Registry mapping a loader name to a factory that builds a details item from a cursor row.
 */
internal interface LoaderContract {
    val projection: List<String>

    /** The style names this loader serves (its projection), under the name DetailsDisplayQuery calls. */
    fun getStyleNames(): List<String> = projection

    /**
     * Register a loader for a specific feature.
     *
     * @param name a string value representing the name of the loader.
     * @param creator a variable that represents the creator.
     */
    fun registerLoader(name: String, creator: (Cursor, CardHost, DataObject) -> DetailsItem)

    /**
     * This method is used to create a loader with the specified name.
     *
     * @param name the name of the loader.
     * @return a function that takes a cursor, a card host, and a data object and returns a details item.
     */
    fun createLoader(name: String): ((Cursor, CardHost, DataObject) -> DetailsItem)?
}
