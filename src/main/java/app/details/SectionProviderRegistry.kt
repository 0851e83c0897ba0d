package app.details

import android.database.Cursor
import app.adapter.CardHost
import app.adapter.DetailsItem
import app.content.DataObject
import app.content.DetailsDisplayQuery.DetailStyleType
import app.detail.LoaderContract

/** Builds the details item of one section style from a cursor row. */
typealias DetailsSectionProvider = (Cursor, CardHost, DataObject) -> DetailsItem

/**
 * An implementation of the loader contract that allows registering new objects.
 */
internal class SectionProviderRegistry : LoaderContract {
    private val providers = mutableMapOf<String, DetailsSectionProvider>()

    override val projection: List<String>
        get() {
            // The built-in styles come first and registered styles follow, so a style that is both
            // built in and registered appears twice.
            return DetailStyleType.getAllStyles().apply {
                addAll(providers.keys)
            }
        }

    override fun createLoader(style: String): DetailsSectionProvider? {
        return providers[style]
    }

    override fun registerLoader(
        style: String,
        detailsSectionProvider: DetailsSectionProvider,
    ) {
        // Registering a style again replaces the earlier provider.
        providers[style] = detailsSectionProvider
    }
}
