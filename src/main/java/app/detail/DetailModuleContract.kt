package app.detail

import app.adapter.CardHost
import app.adapter.DetailsViewHolder
import app.content.DataObject
import app.content.DetailsDisplayQuery
import feature.Screen
import app.listing.CursorRowBuilder

/**
 * Screen that also supplies the presenters, view holders, styles and loaders used by the detail
 * view.
 */
internal interface DetailModuleContract : Screen {
    /**
     * This method is used to create an item presenter.
     *
     * @param dataObject the data object to present.
     * @param view the detail view.
     * @return the instance of CursorRowBuilder.
     */
    fun createItemPresenter(dataObject: DataObject, view: CardHost): CursorRowBuilder

    /**
     * This method is used to create a view holder.
     *
     * @param view the detail view.
     * @return an instance of [DetailsViewHolder]
     *
     * */
    fun createViewHolder(view: CardHost): DetailsViewHolder?

    /**
     * This method is used to create a style.
     *
     * @param style a string value representing the style.
     * @return an instance of DetailStyle.
     */
    fun createStyle(style: String): DetailsDisplayQuery.DetailStyle

    /**
     * Returns the loader of this module.
     *
     *@return an instance of LoaderContract.
     */
    fun createPresenter(): LoaderContract
}
